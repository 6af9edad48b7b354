/*
 * Plugs the app into the Android account framework. Adding an account returns an Intent that opens
 * SplashScreenActivity_. Every other authenticator request returns null, so no token, label,
 * credential, property or feature data is produced here.
 */
package com.uz.bookinguz;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uz.bookinguz.Activities.SplashScreenActivity_;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used only to build the Intent in addAccount; the superclass is given the same context.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // A result Bundle holding KEY_INTENT asks the caller to launch that activity. The response
        // object, account type, token type, features and options are all ignored, so every add
        // request opens the same screen.
        final Intent intent = new Intent(context, SplashScreenActivity_.class);
        final Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // Null here and in the methods below means no Bundle or label is returned for these
        // requests.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
