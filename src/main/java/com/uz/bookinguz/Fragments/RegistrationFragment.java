/*
 * Registration screen: it inflates the layout, checks the email, password, confirmation and
 * contract toggle on each click, and fills userCredentials with the email and an MD5 hex of the
 * password. registerUser passes those credentials to the session service and broadcasts the
 * boolean result under "RegistrationReceiveFilter". The receiver then replaces every account of
 * the app's account type with one for the new email and notifies the listener.
 * onClientManagerException maps registration errors to toasts or field errors, and it and the
 * click handler need the layouts and toggle bound before they run.
 */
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
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.exceptions.ServerErrorException;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.ValidationPatterns;

public class RegistrationFragment extends ActionBarFragment {

    /**
     * Found in onCreateView; the three edit texts supply the raw input that the click handler
     * checks.
     */
    private EditText emailEditText;

    private EditText passwordEditText;

    private EditText confirmPasswordEditText;

    /**
     * Optional; it is checked for null before onRegistered is called.
     */
    private RegistrationListener registrationListener;

    protected TextView agreementText;

    /**
     * Obtained in onCreate and used by registerUser.
     */
    private ApplicationController registrationClient;

    /**
     * Code holds the email and name holds the MD5 hex of the password, filled by the click handler
     * and read by the receiver to build the account.
     */
    private StationInfo userCredentials;
    // Bound by the generated subclass once the view exists
    ToggleButton acceptContractToggle;
    TextInputLayout passwordLayout;
    TextInputLayout emailLayout;
    TextInputLayout confirmPasswordLayout;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View view = layoutInflater.inflate(R.layout.fragment_registration, viewGroup, false);
        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.confirmPasswordEditText);

        final Button registerButton = (Button) view.findViewById(R.id.registrationButton);
        registerButton.setOnClickListener(new RegistrationClickListener());

        setTitleRes(R.string.registerString);
        setHasOptionsMenu(false);
        return view;
    }

    /**
     * Needs acceptContractToggle and agreementText to be non-null, so it must run only after they
     * are bound.
     */
    protected void initAgreementText() {
        String beginAgreementText = getString(R.string.agreementTextStringStart);
        String agreementTextLink = getString(R.string.agreementTextStringLink);
        String agreementTextLinkDescription = getString(R.string.agreementTextStringLinkDescription);
        String endAgreementText = getString(R.string.agreementTextStringEnd);

        acceptContractToggle.setClickable(true);
        // Produces "start <a href=link>description</a> end", where fromHtml turns the anchor into
        // a link span and LinkMovementMethod makes taps on it open the link.
        String textWithLink = String.format("%s <a href=%s>%s</a> %s", beginAgreementText, agreementTextLink, agreementTextLinkDescription, endAgreementText);
        agreementText.setText(Html.fromHtml(textWithLink));
        agreementText.setClickable(true);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();

        // Registered for the fragment's whole life, not just its view's, and unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(registrationReceiver, new IntentFilter("RegistrationReceiveFilter"));

        AppComponent appComponent = AppComponent.getInstance(getContext());
        registrationClient = appComponent.getSessionService();

        // Each creation starts with empty credentials, which the click handler fills in before
        // registerUser.
        userCredentials = new StationInfo();
    }

    public void setRegistrationListener(RegistrationListener registrationListener) {
        this.registrationListener = registrationListener;
    }

    /**
     * Only userRegistration failures are handled, and any other exception type or request type is
     * ignored.
     */
    protected void onClientManagerException(ErrorHandler.RequestType method, Exception exception) {
        if (method == ErrorHandler.RequestType.userRegistration) {
            if (exception instanceof NetworkErrorException) {
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            } else if (exception instanceof ServerErrorException) {
                Context context = UtilHelper.getContext();
                // With no context available the messages cannot be loaded, so the error is
                // dropped.
                if (context == null) {
                    return;
                }
                // Error codes returned by the server
                switch (((ServerErrorException) exception).getCode()) {
                    case 30040:
                        emailLayout.setError(context
                                .getString(R.string.emailIsIncorrectString));
                        break;
                    case 30047:
                        passwordLayout.setError(context
                                .getString(R.string.incorrectPassword));
                        break;
                    case 30041:
                        emailLayout.setError(context
                                .getString(R.string.userExists));
                        break;
                    case 30046:
                        emailLayout.setError(context
                                .getString(R.string.sendEmailError));
                        break;

                }
            }

        }

    }

    /**
     * Blocks the calling thread while the session service runs, and the result is broadcast rather
     * than returned so registrationReceiver handles it.
     */
    protected void registerUser() {
        boolean isRegister = registrationClient.canRefund(userCredentials);
        Intent intent = new Intent("RegistrationReceiveFilter");
        intent.putExtra("IsRegisterKey", isRegister);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flag counts as false, and a false flag does nothing at all.
            boolean isRegistered = intent.getBooleanExtra("IsRegisterKey", false);
            if (isRegistered) {
                // With a null context the account steps and the listener are skipped, but the
                // success toast below still shows.
                if (context != null) {
                    AccountManager accountManager = AccountManager.get(getContext());
                    Account[] accounts = accountManager
                            .getAccountsByType(context.getString(R.string.accountType));
                    // Removes every existing account of this type so the new one is the only one
                    // left, using removeAccountExplicitly on API 22 and later and removeAccount
                    // with no callback on older releases.
                    for (Account account : accounts) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            accountManager.removeAccountExplicitly(account);
                        } else {
                            accountManager.removeAccount(account, null, null);
                        }
                    }
                    Bundle extraData = new Bundle();
                    // The account name is the email, and the stored password is the MD5 hex taken
                    // from userCredentials.name, not the raw input.
                    Account account = new Account(userCredentials.getCode(), getString(R.string.accountType));

                    boolean isAddedAccount = accountManager.addAccountExplicitly(account, userCredentials.getName(), extraData);

                    // addAccountExplicitly returns false if the account could not be added, and
                    // then the login toast is skipped.
                    if (isAddedAccount) {
                        UtilHelper.showToast(getString(R.string.loginSuccess));
                    }
                    // The listener is called whether or not the account was added.
                    if (registrationListener != null) {
                        registrationListener.onRegistered();
                    }
                }
                UtilHelper.showToastRes(R.string.registrationSuccess);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the broadcast registration made in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(registrationReceiver);
    }

    public interface RegistrationListener {
        void onRegistered();
    }

    private class RegistrationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears every earlier error so only this click's first failing check is marked.
            passwordLayout.setError("");
            confirmPasswordLayout.setError("");
            emailLayout.setError("");
            acceptContractToggle.setError(null);

            // The checks run in a fixed order: empty email, email format, mismatch, empty
            // password, empty confirmation, length, then the contract. Both fields "" pass the
            // mismatch check and are caught as an empty password, while "abc" and "abd" are marked
            // as not matching.
            if (TextUtils.isEmpty(emailEditText.getText())) {
                emailLayout.setError(getString(R.string.errorEmptyEmail));
                emailLayout.requestFocus();
            } else if (!ValidationPatterns.EMAIL_PATTERN.matcher(emailEditText.getText()).matches()) {
                emailLayout.setError(getString(R.string.incorrectEmail));
                emailLayout.requestFocus();
            } else if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                passwordLayout.setError(getString(R.string.notSamePasswords));
                confirmPasswordLayout.setError(getString(R.string.notSamePasswords));
                passwordLayout.requestFocus();
            } else if (TextUtils.isEmpty(passwordEditText.getText())) {
                passwordLayout.setError(getString(R.string.errorEmptyPassword));
                passwordLayout.requestFocus();
            } else if (TextUtils.isEmpty(confirmPasswordEditText.getText())) {
                confirmPasswordLayout.setError(getString(R.string.errorEmptyPassword));
                confirmPasswordLayout.requestFocus();
            } else if (!TextUtils.isEmpty(emailEditText.getText()) && !TextUtils.isEmpty(passwordEditText.getText())
                    ) {
                // A password of 7 characters fails this check and one of 8 passes, so "abc" typed
                // in both fields reaches here and is rejected.
                if (passwordEditText.getText().length() < 8) {
                    passwordLayout.setError(getString(R.string.passwordShouldBeMoreThan));
                    passwordLayout.requestFocus();
                } else {
                    // Even with valid fields, registration does not start until the toggle is
                    // checked.
                    if (!acceptContractToggle.isChecked()) {
                        acceptContractToggle.setError(getString(R.string.youShouldAcceptContract));
                        UtilHelper.showToast(getString(R.string.youShouldAcceptContract));
                        passwordLayout.requestFocus();
                    } else {
                        userCredentials.setCode(emailEditText.getText().toString());
                        // Only the hash is stored in the credentials, so the raw password never
                        // reaches the session service or the account.
                        userCredentials.setName(UtilHelper.md5Hex(passwordEditText.getText().toString()));
                        registerUser();
                    }
                }
            }

        }
    }
}
