/*
 * Links a wallet with a password and reports the outcome through local broadcasts. configure
 * stores the password and listener; setupConfirmButton snapshots the stored start page and makes
 * the confirm button show progress and call confirmPassword. confirmPassword calls
 * PaymentApi.link. A fault with code 5001 or 5008 broadcasts an OTP or SMS-code action with the
 * token, any other fault goes to the error handler, and a response with no fault is broadcast
 * under OnCheckMasterPassReceiver. notifyPaymentReady passes the client id from the start page to
 * the payment listener.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.uz.api.client.PaymentApi;
import com.uz.api.request.LinkRequest;
import com.uz.api.response.WrappedResponse;
import com.uz.api.response.params.PayResponse;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.exceptions.LocalizedException;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class MasterPassFragment extends BaseMasterPassFragment {

    protected Button confirmButton;
    private String password;
    private MasterPassFragmentCallback paymentListener;
    private PayResponse startPage;

    protected void setupConfirmButton() {
        // Read once, when the button is set up. notifyPaymentReady later uses this snapshot, not
        // the current session value.
        startPage = (PayResponse) UtilHelper.getSessionValue("StoreMasterPassStartPage");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                confirmPassword(password);
            }
        });
    }

    /**
     * Must run before the confirm click, since the click sends whatever password is stored here.
     * The listener is also handed to the base class through setListener.
     */
    public void configure(MasterPassFragmentCallback listener, String password) {
        this.password = password;
        this.paymentListener = listener;
        setListener(listener);
    }

    protected void notifyPaymentReady() {

        UtilHelper.clearHostState();
        // Only the client id is passed; the other two callback arguments are always null here.
        paymentListener.onPaymentConfirmed(startPage.getData().getF().getTypesParams().getEntry().getMpParams().getClientId(), null, null);
    }

    protected void confirmPassword(String password) {
        PaymentApi api = AppComponent.getInstance(getContext()).getPaymentApi();
        ErrorHandler errorHandler = ExceptionManagerInstance.getInstance(getContext());
        try {
            LinkRequest loginRequest = new LinkRequest(password);
            loginRequest.setSessionToken(api.getSessionToken());
            // link runs on the thread that calls confirmPassword, and the method blocks until it
            // returns.
            WrappedResponse wrappedResponse = api.link(loginRequest);

            // A null response sends no broadcast and reports no error.
            if (wrappedResponse != null) {
                Intent sendIntent = new Intent();
                if (wrappedResponse.getData().getFault() != null) {
                    UtilHelper.clearHostState();
                    // Codes 5001 and 5008 ask for a one-time password or an SMS code
                    if (wrappedResponse.getData().getFault().getCode().equals("5001")) {
                        sendIntent.setAction("OnLoginOTP");
                        sendIntent.putExtra("MasterPassLoginOTPSmsKey", wrappedResponse.getData().getToken());
                    } else if (wrappedResponse.getData().getFault().getCode().equals("5008")) {
                        sendIntent.setAction("OnLoginSmsCode");
                        sendIntent.putExtra("MasterPassLoginOTPSmsKey", wrappedResponse.getData().getToken());
                    } else {
                        // Any other fault code is reported with the server's message under the
                        // link-wallet request type.
                        errorHandler.reportError(ErrorHandler.RequestType.masterpassLinkWallet,
                                new LocalizedException(wrappedResponse.getData().getFault().getMessage()));
                    }
                } else {
                    sendIntent.setAction("OnCheckMasterPassReceiver");
                    // The whole response travels as an extra. The receiver in
                    // MasterPassLinkWalletFragment does not read it.
                    sendIntent.putExtra("MasterPassCheckKey", wrappedResponse);
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendIntent);
            }
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is reported under the
            // same request type as server faults.
            errorHandler.reportError(ErrorHandler.RequestType.masterpassLinkWallet, e);
        }
    }

    /**
     * Extends the base listener, so one object serves both setListener and onPaymentConfirmed.
     */
    public interface MasterPassFragmentCallback extends BaseMasterPassFragment.MasterPassListener {
        void onPaymentConfirmed(String queryId, String bordId, String formName);
    }
}
