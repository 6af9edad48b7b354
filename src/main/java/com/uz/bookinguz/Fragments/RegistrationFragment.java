package com.uz.bookinguz.Fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.uz.bookinguz.Models.StationInfo;
import com.uz.bookinguz.resources.AppStrings;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.exceptions.ServerErrorException;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.ValidationPatterns;

public class RegistrationFragment extends ActionBarFragment {

    private EditText emailEditText;

    private EditText passwordEditText;

    private EditText confirmPasswordEditText;

    private RegistrationListener registrationListener;

    protected TextView agreementText;

    private ApplicationController registrationClient;

    private StationInfo userCredentials;
    // Bound by the generated subclass once the view exists
    ToggleButton acceptContractToggle;
    TextInputLayout passwordLayout;
    TextInputLayout emailLayout;
    TextInputLayout confirmPasswordLayout;

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = layoutInflater.inflate(AppStrings.Layout.fragment_registration, viewGroup, false);
        emailEditText = (EditText) view.findViewById(AppStrings.Id.emailEditText);
        passwordEditText = (EditText) view.findViewById(AppStrings.Id.passwordEditText);
        confirmPasswordEditText = (EditText) view.findViewById(AppStrings.Id.confirmPasswordEditText);

        final Button registerButton = (Button) view.findViewById(AppStrings.Id.registrationButton);
        registerButton.setOnClickListener(new RegistrationClickListener());

        setTitleRes(AppStrings.StringIds.registerString);
        e(false);
        return view;
    }

    protected void initAgreementText() {
        String beginAgreementText = a(AppStrings.StringIds.agreementTextStringStart);
        String agreementTextLink = a(AppStrings.StringIds.agreementTextStringLink);
        String agreementTextLinkDescription = a(AppStrings.StringIds.agreementTextStringLinkDescription);
        String endAgreementText = a(AppStrings.StringIds.agreementTextStringEnd);

        acceptContractToggle.setClickable(true);
        String textWithLink = String.format("%s <a href=%s>%s</a> %s", beginAgreementText, agreementTextLink, agreementTextLinkDescription, endAgreementText);
        agreementText.setText(Html.fromHtml(textWithLink));
        agreementText.setClickable(true);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        l().invalidateOptionsMenu();

        LocalBroadcastManager.getInstance(k()).registerReceiver(registrationReceiver, new IntentFilter("RegistrationReceiveFilter"));

        AppComponent appComponent = AppComponent.getInstance(k());
        registrationClient = appComponent.getSessionService();

        userCredentials = new StationInfo();
    }

    public void setRegistrationListener(RegistrationListener registrationListener) {
        this.registrationListener = registrationListener;
    }

    protected void onClientManagerException(ErrorHandler.RequestType method, Exception exception) {
        if (method == ErrorHandler.RequestType.userRegistration) {
            if (exception instanceof NetworkErrorException) {
                UtilHelper.showToastRes(AppStrings.StringIds.networkErrorTryAgain);
            } else if (exception instanceof ServerErrorException) {
                Context context = UtilHelper.getContext();
                if (context == null) {
                    return;
                }
                // Error codes returned by the server
                switch (((ServerErrorException) exception).getErrorCode()) {
                    case 30040:
                        emailLayout.setError(context
                                .getString(AppStrings.StringIds.emailIsIncorrectString));
                        break;
                    case 30047:
                        passwordLayout.setError(context
                                .getString(AppStrings.StringIds.incorrectPassword));
                        break;
                    case 30041:
                        emailLayout.setError(context
                                .getString(AppStrings.StringIds.userExists));
                        break;
                    case 30046:
                        emailLayout.setError(context
                                .getString(AppStrings.StringIds.sendEmailError));
                        break;

                }
            }

        }

    }

    protected void registerUser() {
        boolean isRegister = registrationClient.canRefund(userCredentials);
        Intent intent = new Intent("RegistrationReceiveFilter");
        intent.putExtra("IsRegisterKey", isRegister);
        LocalBroadcastManager.getInstance(k()).a(intent);
    }

    private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isRegistered = intent.getBooleanExtra("IsRegisterKey", false);
            if (isRegistered) {
                if (context != null) {
                    AccountManager accountManager = AccountManager.get(k());
                    Account[] accounts = accountManager
                            .getAccountsByType(context.getString(AppStrings.StringIds.accountType));
                    for (Account account : accounts) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            accountManager.removeAccountExplicitly(account);
                        } else {
                            accountManager.removeAccount(account, null, null);
                        }
                    }
                    Bundle extraData = new Bundle();
                    Account account = new Account(userCredentials.getCode(), a(AppStrings.StringIds.accountType));

                    boolean isAddedAccount = accountManager.addAccountExplicitly(account, userCredentials.getName(), extraData);

                    if (isAddedAccount) {
                        UtilHelper.showProgress(a(AppStrings.StringIds.loginSuccess));
                    }
                    if (registrationListener != null) {
                        registrationListener.onRegistered();
                    }
                }
                UtilHelper.showToastRes(AppStrings.StringIds.registrationSuccess);
            }
        }
    };

    @Override
    public void x() {
        super.x();
        LocalBroadcastManager.getInstance(k()).unregisterReceiver(registrationReceiver);
    }

    public interface RegistrationListener {
        void onRegistered();
    }

    private class RegistrationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            passwordLayout.setError("");
            confirmPasswordLayout.setError("");
            emailLayout.setError("");
            acceptContractToggle.setError("");

            if (TextUtils.isEmpty(emailEditText.getText())) {
                emailLayout.setError(a(AppStrings.StringIds.errorEmptyEmail));
                emailLayout.requestFocus();
            } else if (!ValidationPatterns.EMAIL_PATTERN.matcher(emailEditText.getText()).matches()) {
                emailLayout.setError(a(AppStrings.StringIds.incorrectEmail));
                emailLayout.requestFocus();
            } else if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                passwordLayout.setError(a(AppStrings.StringIds.notSamePasswords));
                confirmPasswordLayout.setError(a(AppStrings.StringIds.notSamePasswords));
                passwordLayout.requestFocus();
            } else if (TextUtils.isEmpty(passwordEditText.getText())) {
                passwordLayout.setError(a(AppStrings.StringIds.errorEmptyPassword));
                passwordLayout.requestFocus();
            } else if (TextUtils.isEmpty(confirmPasswordEditText.getText())) {
                confirmPasswordLayout.setError(a(AppStrings.StringIds.errorEmptyPassword));
                confirmPasswordLayout.requestFocus();
            } else if (!TextUtils.isEmpty(emailEditText.getText()) && !TextUtils.isEmpty(passwordEditText.getText())
                    ) {
                if (passwordEditText.getText().length() < 8) {
                    passwordLayout.setError(a(AppStrings.StringIds.passwordShouldBeMoreThan));
                    passwordLayout.requestFocus();
                } else {
                    if (!acceptContractToggle.isChecked()) {
                        acceptContractToggle.setError(a(AppStrings.StringIds.youShouldAcceptContract));
                        UtilHelper.showProgress(a(AppStrings.StringIds.youShouldAcceptContract));
                        passwordLayout.requestFocus();
                    } else {
                        userCredentials.setCode(emailEditText.getText().toString());
                        userCredentials.setName(UtilHelper.md5Hex(passwordEditText.getText().toString()));
                        registerUser();
                    }
                }
            }

        }
    }
}
