/*
 * Shows the wallet login form: a phone field kept starting with "+", a password field and login
 * and register buttons. setupListeners, which needs the view fields already assigned, checks the
 * phone and password on the login click and then calls performLogin. performLogin sends a
 * LoginRequest built from the stored start page's client id. Fault codes 5001 and 5008 broadcast
 * OTP or SMS-code actions with the token, other faults go to the error handler, and a response
 * with no fault is broadcast under OnLoginReceiver. onResume reloads the start page and resets the
 * form to full login mode, and handleLoginResponse passes the client id, token and phone text to
 * the callback.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uz.api.client.PaymentApi;
import com.uz.api.request.LoginRequest;
import com.uz.api.response.payment.PaymentDataResponse;
import com.uz.api.response.params.PayResponse;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.exceptions.LocalizedException;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class MasterPassLoginFragment extends BaseMasterPassFragment {

    protected TextView welcomeText;
    protected TextView passwordHintText;
    protected TextView continueHintText;
    protected Button loginButton;
    protected Button registerButton;

    protected TextInputLayout passwordInputLayout;
    protected EditText phoneEditText;
    protected TextInputLayout phoneInputLayout;
    protected EditText passwordEditText;
    protected TextView subtitleText;

    /**
     * Reloaded in every onResume. While it is null, a valid login click shows no progress and
     * sends nothing.
     */
    PayResponse startPage;

    /**
     * Set through setListener(MasterPassLoginFragmentCallback), which also passes it to the base
     * class.
     */
    MasterPassLoginFragmentCallback callback;

    /**
     * Only onResume() calls this, and always with false. The true branch hides the password field and
     * makes DONE the phone IME action, because the phone is then the last input.
     */
    private void setContinueMode(boolean isContinueMode) {
        if (isContinueMode) {
            welcomeText.setVisibility(View.GONE);

            passwordInputLayout.setVisibility(View.GONE);
            phoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            subtitleText.setVisibility(View.GONE);

            passwordHintText.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);

            continueHintText.setVisibility(View.VISIBLE);
            loginButton.setText(getString(R.string.continueString));
        } else {
            welcomeText.setVisibility(View.VISIBLE);

            passwordInputLayout.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);

            passwordHintText.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);

            continueHintText.setVisibility(View.GONE);
            loginButton.setText(getString(R.string.loginButtonString));
        }

    }

    protected void setupListeners() {

        // The formatting watcher is added before the "+" is written, so it formats that text and
        // everything typed later.
        phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phoneEditText.setText("+");
        // Puts the cursor after the "+", so typing continues from there.
        Selection.setSelection(phoneEditText.getText(), phoneEditText.getText().length());
        // Keeps the leading "+" of the international number
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the "+" replaces the whole text with "+", not just the prefix, so "+380
                // 50" edited to "380 50" becomes "+". The setText call fires this watcher again,
                // but the text now starts with "+", so it stops there.
                if (!s.toString().startsWith("+")) {
                    phoneEditText.setText("+");
                    Selection.setSelection(phoneEditText.getText(), phoneEditText.getText().length());
                }
            }
        });

        phoneInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the layout clears its error and drops focus.
                phoneInputLayout.setError(null);
                phoneInputLayout.clearFocus();
            }
        });

        passwordInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordInputLayout.setError(null);
                passwordInputLayout.clearFocus();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks below run on what UtilHelper.extractDigits returns for the trimmed
                // phone text, not on the formatted text.
                final String phone = UtilHelper.extractDigits(phoneEditText.getText().toString().trim());
                // Checks run in this order and stop at the first failure, so only one field gets
                // an error per click. Earlier errors on other fields are not cleared here.
                if (TextUtils.isEmpty(phone)) {
                    phoneInputLayout.setError(getString(R.string.inputPhoneNumber));
                } else if (!Patterns.PHONE.matcher(phone).matches()) {
                    phoneInputLayout.setError(getString(R.string.wrongNumberMasterpassFormat));
                } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    passwordInputLayout.setError(getString(R.string.errorEmptyPassword));
                } else {
                    if (startPage != null) {
                        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                        // performLogin makes a blocking login call on the thread that calls it,
                        // which here is the click handler's thread.
                        performLogin(startPage, passwordEditText.getText().toString().trim(), phone);
                    }
                }
            }
        });

    }

    protected void handleLoginResponse(PaymentDataResponse response) {
        UtilHelper.clearHostState();
        // A null response skips the callback. The phone passed on is the raw field text with its
        // "+" and formatting, not the digits sent in the request.
        if (response != null)
            callback.onLoginSubmitted(startPage.getData().getF().getTypesParams().getEntry().getMpParams().getClientId(), response.getData().getToken(), phoneEditText.getText().toString());
    }

    protected void performLogin(PayResponse payResponse, String pass, String phone) {
        PaymentApi api = AppComponent.getInstance(getContext()).getPaymentApi();
        ErrorHandler errorHandler = ExceptionManagerInstance.getInstance(getContext());
        try {
            // The client id comes from the start page's nested params. The phone is the
            // digits-only value from the click handler.
            LoginRequest loginRequest = new LoginRequest(payResponse.getData().getF().getTypesParams().getEntry().getMpParams().getClientId(), phone, pass);

            PaymentDataResponse response = api.login(loginRequest);
            if (response != null) {
                Intent sendIntent = new Intent();
                if (response.getData().getFault() != null) {
                    UtilHelper.clearHostState();
                    // Codes 5001 and 5008 ask for a one-time password or an SMS code
                    if (response.getData().getFault().getCode().equals("5001")) {
                        sendIntent.setAction("OnLoginOTP");
                        sendIntent.putExtra("MasterPassLoginOTPSmsKey", response.getData().getToken());
                    } else if (response.getData().getFault().getCode().equals("5008")) {
                        sendIntent.setAction("OnLoginSmsCode");
                        sendIntent.putExtra("MasterPassLoginOTPSmsKey", response.getData().getToken());
                    } else {
                        // Other fault codes are reported with the server's message under the login
                        // request type.
                        errorHandler.reportError(ErrorHandler.RequestType.masterpassLogin,
                                new LocalizedException(response.getData().getFault().getMessage()));
                    }
                } else {
                    // With no fault, the whole response is broadcast under MasterPassLoginKey.
                    sendIntent.setAction("OnLoginReceiver");
                    sendIntent.putExtra("MasterPassLoginKey", response);
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendIntent);
            }
        } catch (Exception e) {
            // Exceptions from building or sending the request are reported under the same request
            // type.
            errorHandler.reportError(ErrorHandler.RequestType.masterpassLogin, e);
        }
    }

    public void setListener(MasterPassLoginFragmentCallback callback) {
        this.callback = callback;
        // The cast selects the base-class overload. Without it the call would resolve to this same
        // method and recurse without end.
        setListener((BaseMasterPassFragment.MasterPassListener) callback);
    }

    protected void openRegistrationSite() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.registerMasterpassWalletSiteString)));
        // The intent is passed to startActivity() only when UtilHelper.canHandleIntent accepts it. Otherwise
        // nothing happens.
        if (UtilHelper.canHandleIntent(browserIntent)) startActivity(browserIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start page is reloaded every time onResume() runs, so a login uses the latest session
        // value, or nothing if it is absent. The view is then reset to full login mode.
        startPage = (PayResponse) UtilHelper.getSessionValue("StoreMasterPassStartPage");
        setContinueMode(false);
    }

    /**
     * Extends the base listener, so one object can serve both setListener overloads.
     */
    public interface MasterPassLoginFragmentCallback extends BaseMasterPassFragment.MasterPassListener {
        void onLoginSubmitted(String queryId, String sessionToken, String phoneNumber);
    }
}
