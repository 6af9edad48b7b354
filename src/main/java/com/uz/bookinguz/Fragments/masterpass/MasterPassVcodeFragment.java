/*
 * Base code-entry fragment for MasterPass verification. initialize must be called first: it stores
 * the phone, session and listener and obtains the error reporter that verifyVcode needs.
 * setUpListeners, called once the views are assigned, makes confirm require exactly six characters
 * and then either pass the code to a presenter or call verifyVcode. verifyVcode sends the code
 * through PaymentApi and turns the response into a local broadcast, and onReceiveSignIn then
 * reports the stored client id to the listener.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.uz.api.client.PaymentApi;
import com.uz.api.request.VerifyRequest;
import com.uz.api.response.WrappedResponse;
import com.uz.api.response.params.PayResponse;
import com.uz.bookinguz.Fragments.callbacks.ValueCallback;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.exceptions.LocalizedException;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class MasterPassVcodeFragment
        extends BaseMasterPassFragment
{
    /**
     * Set by the subclass view lookup; they are null before it runs and after the view is
     * destroyed.
     */
    protected TextInputLayout inputLayout;
    protected EditText codeEdit;
    protected Button secondaryButton;
    protected Button confirmButton;

    /**
     * Assigned only in initialize, and verifyVcode reports every failure through it, so initialize
     * must come before any verification.
     */
    private ErrorHandler clientManager;
    /**
     * When non-null, confirm gives it the entered code instead of verifying it here.
     */
    private ValueCallback presenter;
    private MasterPassVcodeListener vcodeListener;

    /**
     * Stored by initialize; phoneNumber and sessionId are sent with each confirmed code.
     */
    private String phoneNumber;
    private String sessionId;
    private String otpToken;

    protected void setUpListeners() {
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears any previous validation error.
                inputLayout.setError(null);
                inputLayout.clearFocus();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is checked, but not the characters: "12345" shows the format error,
                // while any six characters pass on to the presenter or to verification.
                if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    inputLayout.setError(getString(R.string.emailIsEmptyString));
                } else if (codeEdit.getText().toString().length() != 6) {
                    inputLayout.setError(getString(R.string.wrongMasterPassCodeFormat));
                } else {
                    // When a presenter is set, it gets the code and the field is cleared.
                    // Otherwise the code is verified directly, but only while getView() reports VISIBLE.
                    if (presenter != null) {
                        presenter.onValueSelected(codeEdit.getText().toString());
                        codeEdit.setText("");
                    } else {
                        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                        if (getView().getVisibility() == View.VISIBLE)
                            verifyVcode(phoneNumber, codeEdit.getText().toString(), sessionId, getView().getVisibility());
                    }
                }
            }
        });
    }

    /**
     * Also passes the listener to the base class through setListener.
     */
    public void initialize(MasterPassVcodeListener listener, String phoneNumber, String session, String vToken) {
        this.vcodeListener = listener;
        this.phoneNumber = phoneNumber;
        this.sessionId = session;
        this.otpToken = vToken;
        clientManager = ExceptionManagerInstance.getInstance(getContext());
        setListener(listener);
    }

    protected void verifyVcode(String phone, String code, String session, int visibility) {
        // Runs on the calling thread; the subclass override moves it onto a background thread.
        PaymentApi api = AppComponent.getInstance(getContext()).getPaymentApi();
        try {
            VerifyRequest r = new VerifyRequest(phone, code, session);
            r.setSessionToken(api.getSessionToken());
            WrappedResponse res = api.verify(r);
            if (res != null) {
                Intent intent = new Intent();
                if (res.getData().getFault() != null) {
                    // A fault code of "5001" becomes an OnLoginOTP broadcast and "5008" an
                    // OnLoginSmsCode broadcast, each carrying the fault message under the shared
                    // key.
                    if (res.getData().getFault().getCode().equals("5001")) {
                        intent.setAction("OnLoginOTP");
                        intent.putExtra("MasterPassLoginOTPSmsKey", res.getData().getFault().getMessage());
                    } else if (res.getData().getFault().getCode().equals("5008")) {
                        intent.setAction("OnLoginSmsCode");
                        intent.putExtra("MasterPassLoginOTPSmsKey", res.getData().getFault().getMessage());
                    } else {
                        // Any other fault code is reported as a masterpassSingIn error with the
                        // fault message.
                        clientManager.reportError(ErrorHandler.RequestType.masterpassSingIn, new LocalizedException(res.getData().getFault().getMessage()));
                    }
                } else {
                    // A response with no fault counts as success, and its token is broadcast for
                    // onReceiveSignIn.
                    intent.setAction("OnReceiveSignInSuccess");
                    intent.putExtra("ReceiveSignInKey", res.getData().getToken());
                }
                // Uses the visibility taken when confirm was clicked, not the current one; a null
                // response sends nothing.
                if (visibility == View.VISIBLE)
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any exception from the request or response handling, such as missing response data,
            // is reported instead of being thrown.
            clientManager.reportError(ErrorHandler.RequestType.masterpassSingIn, e);
        }
    }

    protected void onReceiveSignIn(String signIn) {
        UtilHelper.clearHostState();
        // Reads the payment response kept in the session under "StoreMasterPassStartPage"; the
        // signIn token itself is not passed on.
        PayResponse response = (PayResponse) UtilHelper.getSessionValue("StoreMasterPassStartPage");
        if (vcodeListener != null) {
            // The MasterPass client id goes in as the session argument, and the customer and code
            // arguments are null. isProcessing is reset only when a listener is set.
            vcodeListener.onVerified(response.getData().getF().getTypesParams().getEntry().getMpParams().getClientId(), null, null);
            isProcessing = false;
        }
    }

    @Override
    protected void dispatchOtp(String codeSms) {
        UtilHelper.clearHostState();
        // Empties the field so the user can type the new code.
        codeEdit.setText("");
    }

    /**
     * Callback for a finished verification, extending the base MasterPass listener.
     */
    public interface MasterPassVcodeListener
            extends MasterPassListener
    {
        void onVerified(String session, String customer, String code);
    }
}
