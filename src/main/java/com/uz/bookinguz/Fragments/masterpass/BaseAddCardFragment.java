/*
 * Holds the card-entry form logic shared by MasterPass add-card screens. setupViews reads the
 * stored start page, takes its client id as the request token, and wires the pay button, whose
 * handler checks the fields in a fixed order and calls submitNewCard once all pass. submitNewCard
 * makes the registration call on the calling thread and reports the result either as a local
 * broadcast chosen by fault code or through the error handler. A subclass receives the success
 * broadcast and passes it to onCardResponse, which notifies the listener with the pending token.
 * The widget fields must be bound before setupViews runs, and setListener must be called before a
 * success arrives.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.uz.api.client.PaymentApi;
import com.uz.api.request.RegisterCardRequest;
import com.uz.api.response.WrappedResponse;
import com.uz.api.response.params.PayResponse;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.ValidationPatterns;
import com.uz.bookinguz.exceptions.LocalizedException;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.text.CardNumberWatcher;
import com.uz.bookinguz.text.ExpiryDateWatcher;

import static com.uz.bookinguz.res.R.string.*;

public class BaseAddCardFragment extends BaseMasterPassFragment {

    /**
     * Adds the success callback to the OTP and SMS-code callbacks of MasterPassListener.
     */
    public interface AddCardListener extends MasterPassListener{
        void onCardAdded(String pendingToken);
    }

    protected TextInputLayout cardNameLayout, cardNumberLayout, expDateLayout, cvvLayout;
    protected EditText cardNameEdit, cardNumberEdit, expDateEdit, cvvEditText;
    protected Button payButton;
    protected ToggleButton saveCardToggle;

    /**
     * sessionToken is the start page's client id and becomes the first RegisterCardRequest
     * argument; pendingToken is only stored here and is handed back unchanged in onCardAdded.
     */
    private String sessionToken, pendingToken;
    AddCardListener listener;
    PayResponse startPage;

    public void setListener(AddCardListener listener, String pendingToken) {
        this.listener = listener;
        this.pendingToken = pendingToken;
        // The same object is also given to the base class so that dispatchOtp and dispatchSmsCode
        // can reach it.
        super.setListener(listener);
    }

    protected void setupViews() {
        startPage = (PayResponse) UtilHelper.getSessionValue("StoreMasterPassStartPage");

        // Every link of this chain must be non-null, and the session value must be a PayResponse,
        // or setupViews throws before any listener is attached.
        sessionToken = startPage.getData().getF().getTypesParams().getEntry().getMpParams().getClientId();
        cardNumberEdit.addTextChangedListener(new CardNumberWatcher());
        expDateEdit.addTextChangedListener(new ExpiryDateWatcher());


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first failing check sets an error, in the order name, card number,
                // expiry, CVV, consent toggle, expiry split, Luhn check, month. Errors set earlier
                // on other fields are not cleared here.
                if (TextUtils.isEmpty(cardNameEdit.getText().toString())) {
                    cardNameLayout.setError(getString(cardNameIsEmpty));
                } else if (TextUtils.isEmpty(cardNumberEdit.getText().toString())) {
                    cardNumberLayout.setError(getString(creditCardIsEmptyString));
                } else if (!ValidationPatterns.CARD_NUMBER_PATTERN.matcher(cardNumberEdit.getText().toString()).matches()) {
                    cardNumberLayout.setError(getString(creditCardWrongString));
                } else if (cardNumberEdit.getText().length() != 19) {
                    cardNumberLayout.setError(getString(creditCardWrongLengthString));
                } else if (TextUtils.isEmpty(expDateEdit.getText().toString())) {
                    expDateLayout.setError(getString(expDateIsEmptyString));
                } else if (expDateEdit.getText().length() != 5) {
                    expDateLayout.setError(getString(expDateIncorrectString));
                } else {
                    if (TextUtils.isEmpty(cvvEditText.getText().toString())) {
                        cvvLayout.setError(getString(cvvIsEmptyString));
                    } else if (cvvEditText.getText().length() != 3) {
                        cvvLayout.setError(getString(cvvWrongLengthString));
                    } else {
                        // The error is shown on the toggle itself, and nothing is sent until the
                        // toggle is checked.
                        if (!saveCardToggle.isChecked()) {
                            saveCardToggle.setError(getString(confirmDataUserMasterpass));
                        } else {
                            String[] masterPassExpDate = expDateEdit.getText().toString().split("/");
                            // A five-character value without exactly one slash is rejected here;
                            // for example, "07-27" splits into one piece.
                            if (masterPassExpDate.length != 2) {
                                expDateLayout.setError(getString(expDateIncorrectString));
                            } else {
                                String ccNum = cardNumberEdit.getText().toString();
                                ccNum = ccNum.replace(" ", "");
                                if (!UtilHelper.isValidLuhn(UtilHelper.digitsToIntArray(ccNum))) {
                                    cardNumberLayout.setError(getString(creditCardWrongString));
                                } else if (!masterPassExpDate[0].matches("0[1-9]|1[0-2]")) {
                                    expDateLayout.setError(getString(expMonthIncorrectString));
                                } else {
                                    String expMonth = masterPassExpDate[0];
                                    String expYear = masterPassExpDate[1];

                                    if (startPage != null) {
                                        UtilHelper.showProgress(getString(pleaseWaitString));
                                        submitNewCard(sessionToken, cardNameEdit.getText().toString(), ccNum, expMonth, expYear, cvvEditText.getText().toString());
                                    }
                                    // The CVV is cleared after every attempt that reaches this
                                    // point, whether or not a request was sent.
                                    clearCvvInput();
                                }
                            }
                        }
                    }
                }
            }
        });

    }
    private void clearCvvInput() {
        cvvEditText.getText().clear();
    }
    /**
     * Runs on the calling thread; AddMasterPassCardFragment overrides it to move the work to a
     * background thread. A null response sends nothing.
     */
    protected void submitNewCard(String token, String title, String cardNumber, String expireMonth, String expireYear, String cvv) {
        PaymentApi api = AppComponent.getInstance(getContext()).getClient();
        ErrorHandler errorManager = ExceptionManagerInstance.getInstance(getContext());
        try {
            RegisterCardRequest request = new RegisterCardRequest(token, cardNumber, expireMonth, expireYear, title, cvv);
            // The API client's own session token is attached separately from the token argument,
            // which setupViews fills with the client id.
            request.setSessionToken(api.getSessionToken());
            WrappedResponse response = api.registerCard(request);
            if (response != null)  {
                Intent intent = new Intent();
                // A response without a data object counts as success here and is broadcast for
                // onCardResponse. Codes 5001 and 5008 send the returned token to the OTP and
                // SMS-code receivers.
                if (response.getData() != null && response.getData().getFault() != null) {
                    if (response.getData().getFault().getCode().equals("5001")) {
                        intent.setAction("OnLoginOTP");
                        intent.putExtra("MasterPassLoginOTPSmsKey", response.getData().getToken());
                    } else if (response.getData().getFault().getCode().equals("5008")) {
                        intent.setAction("OnLoginSmsCode");
                        intent.putExtra("MasterPassLoginOTPSmsKey", response.getData().getToken());
                    } else {
                        errorManager.reportError(ErrorHandler.RequestType.masterpassAddNewCard,
                                new LocalizedException(response.getData().getFault().getMessage()));
                    }
                } else {
                    intent.setAction("OnAddCardReceiver");
                    intent.putExtra("addNewCard", response);
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Failures anywhere in the call, including building the request or a fault without a
            // code, are reported under the same request type.
            errorManager.reportError(ErrorHandler.RequestType.masterpassAddNewCard,e);
        }
    }

    /**
     * Clears the host state for any non-null response. With data it re-reads the expiry field and
     * calls the listener; without data it shows a toast.
     */
    protected void onCardResponse(WrappedResponse response) {
        if (response != null) {
            UtilHelper.clearHostState();

            if (response.getData() != null) {
                // The expiry is split again from the field as it is now, so a value edited after
                // submission can stop the listener call with an expiry error.
                String[] expDateArray = expDateEdit.getText().toString().split("/");
                if (expDateArray.length != 2) {
                    expDateLayout.setError(getString(expDateIncorrectString));
                } else {
                    String expMonth = expDateArray[0];
                    String expYear = expDateArray[1];
                    // listener must have been set through setListener, and the pending token
                    // passed on is the one given there.
                    listener.onCardAdded(pendingToken);
                }
            } else {
                UtilHelper.showToast("");
            }
        }
    }

}
