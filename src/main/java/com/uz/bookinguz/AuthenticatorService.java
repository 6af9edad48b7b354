/*
 * Bound service that returns a new AccountAuthenticator's binder to the system account manager on
 * bind.
 */
package com.uz.bookinguz;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }

}
