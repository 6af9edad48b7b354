/*
 * Drives the screen where a MasterPass verification code is entered. setupListener supplies the
 * client id and token. The confirm button requires a six-character code and calls
 * confirmMasterPassCode, while the resend button calls resendCode with no input check. Both calls
 * run on the calling thread, attach the API session token, and report through local broadcasts
 * with the same fault routing as card registration: 5001 to OnLoginOTP, 5008 to OnLoginSmsCode,
 * other faults to the error manager, and otherwise a success action. notifyConfirmed hands a
 * confirmed id and token to the listener.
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
import com.uz.api.request.ResendRequest;
import com.uz.api.request.VerifyRequest;
import com.uz.api.response.WrappedResponse;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.exceptions.LocalizedException;
import com.uz.bookinguz.services.ErrorHandler.RequestType;

import static com.uz.bookinguz.res.R.string.*;

public class ConfirmMasterPassCodeFragment extends BaseMasterPassFragment {
    /**
     * Adds the confirmation callback to the OTP and SMS-code callbacks.
     */
    public interface ConfirmCodeListener extends MasterPassListener{
        void onCodeConfirmed(String clientId, String token);
    }

    protected TextInputLayout cardCodeLayout;
    protected EditText codeEdit;
    protected Button confirmButton;
    protected Button resendButton;

    /**
     * Both values come only from setupListener and feed every confirm and resend request.
     */
    private String clientId, token;
    private ConfirmCodeListener listener;

    protected void setupViews() {

        // Tapping the layout clears its error.
        cardCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardCodeLayout.setError(null);
                cardCodeLayout.setError(null);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    cardCodeLayout.setError(getString(emailIsEmptyString));
                }else if (codeEdit.getText().toString().length() != 6) {
                    cardCodeLayout.setError(getString(wrongMasterPassCodeFormat));
                } else {
                    UtilHelper.showProgress(getString(pleaseWaitString));
                    confirmMasterPassCode(clientId, codeEdit.getText().toString(), token);
                }
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows progress and resends with the stored id and token; there is no input to
                // check.
                UtilHelper.showProgress(getString(pleaseWaitString));
                resendCode(clientId, token);
            }
        });
    }



    /**
     * Must be called before either button is used; otherwise the requests carry a null id and
     * token, and notifyConfirmed has no listener.
     */
    public void setupListener(ConfirmCodeListener listener, String clientId, String token) {
        this.listener = listener;
        this.clientId = clientId;
        this.token = token;
        // The base class keeps the same object for dispatchOtp.
        super.setListener(listener);
    }

    protected void notifyConfirmed(String clientId, String token) {
        UtilHelper.clearHostState();
        listener.onCodeConfirmed(clientId, token);
    }

    protected void confirmMasterPassCode(String clientId, String regCode, String token) {
        PaymentApi paymentApi = AppComponent.getInstance(getContext()).getClient();
        com.uz.bookinguz.Implementations.ExceptionManager manager = ExceptionManagerInstance.
                getInstance(getContext());
        try {
            VerifyRequest request = new VerifyRequest(clientId, regCode, token);
            request.setSessionToken(paymentApi.getSessionToken());
            WrappedResponse response = paymentApi.verify(request);
            if (response != null) {
                Intent intent = new Intent();
                // Expects a data object on every non-null response; a missing one throws and is
                // reported through the catch below.
                if (response.getData().getFault() != null) {
                    if (response.getData().getFault().getCode().equals("5001")) {
                        intent.setAction("OnLoginOTP");
                        intent.putExtra("MasterPassLoginOTPSmsKey", response.
                                getData().getToken());
                    } else if (response.getData().getFault().getCode().equals("5008")) {
                        intent.setAction("OnLoginSmsCode");
                        intent.putExtra("MasterPassLoginOTPSmsKey", response.
                                getData().getToken());
                    } else {
                        manager.reportError(RequestType.masterpassConfirm,
                                new LocalizedException(response.getData().
                                        getFault().getMessage()));
                    }
                } else {
                    // The success broadcast carries the id and token passed in, not values read
                    // from the response.
                    intent.setAction("OnReceiveConfirmSuccess");
                    intent.putExtra("OnReciveOTPClientId", clientId);
                    intent.putExtra("OnReciveOTPToken", token);
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Network, parsing and missing-field failures are all reported under
            // masterpassConfirm.
            manager.reportError(RequestType.masterpassConfirm, e);
        }
    }
    protected void clearCodeInput(){
        UtilHelper.clearHostState();
        codeEdit.setText("");
    }

    /**
     * A new SMS-code event only resets the entry field here; the listener's onSmsCodeRequired is
     * not called from this override.
     */
    @Override
    protected void dispatchSmsCode(String smsKey) {
        UtilHelper.clearHostState();
        codeEdit.setText("");
    }


    protected void resendCode(String clientId, String token) {
        PaymentApi paymentApi = AppComponent.getInstance(getContext()).getClient();
        com.uz.bookinguz.Implementations.ExceptionManager manager = ExceptionManagerInstance.
                getInstance(getContext());
        try {

            ResendRequest request = new
                    ResendRequest(clientId, token);

            request.setSessionToken(paymentApi.getSessionToken());
            // Uses the same fault routing as confirmMasterPassCode, reported under
            // masterpassRepeat.
            WrappedResponse response = paymentApi.resend(request);
            if (response != null) {
                Intent intent = new Intent();
                if (response.getData().getFault() != null) {
                    if (response.getData().getFault().getCode().equals("5001")) {
                        intent.setAction("OnLoginOTP");
                        intent.putExtra("MasterPassLoginOTPSmsKey", response.
                                getData().getToken());
                    } else if (response.getData().getFault().getCode().equals("5008")) {
                        intent.setAction("OnLoginSmsCode");
                        intent.putExtra("MasterPassLoginOTPSmsKey", response.
                                getData().getToken());
                    } else {
                        manager.reportError(RequestType.masterpassRepeat,
                                new LocalizedException(response.getData().
                                        getFault().getMessage()));
                    }
                } else {
                    // The resend success broadcast has no extras.
                    intent.setAction("OnReceiveRepeatSuccess");

                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            manager.reportError(RequestType.masterpassRepeat, e);
        }
    }
}
