/*
 * Card payment screen: it collects card number, expiry date and CVV, checks them locally, and
 * hands a card object to a child WebPaymentFragment, which reports back through the
 * PaymentListener methods. The host calls setPaymentParams, and optionally setCallback, before the
 * fragment resumes. onResume attaches the child once, reloads the store session from the shared
 * session values, and either completes initialization or marks it failed, depending on
 * paymentState. Submitting a card sets paymentState to InPayProgress; later child callbacks set it
 * to PaySuccess or PayFailed. The instance is retained, so these fields survive recreation while
 * the view fields are rebound by the subclass.
 */
package com.uz.bookinguz.Fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.model.CreditCardCvv;
import com.a.model.PaymentSession;
import com.uz.bookinguz.callbacks.BackPressHandler;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.text.CardNumberWatcher;
import com.uz.bookinguz.text.ExpiryDateWatcher;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.ValidationPatterns;
import com.uz.bookinguz.booking.model.PaymentState;

import java.util.Locale;
import java.util.regex.Matcher;

public class PaymentFragment2 extends ActionBarFragment implements WebPaymentFragment.PaymentListener,
        BackPressHandler {

    /**
     * Passed to the child fragment together with the payment URL and session id.
     */
    private String orderId;

    /**
     * Also handed to callback.onUrlReady once booking succeeds.
     */
    private String paymentUrl;

    /**
     * Only InitializeSuccess leads onResume into onInitializeSuccess; any other value, including
     * null, marks initialization as failed.
     */
    private PaymentState paymentState;

    /**
     * Price in kopecks, shown divided by 100: for example, 12345 is formatted as 123.45 in the
     * default locale's style.
     */
    private int costKopecks;

    /**
     * Card data and payment parameters reach the child fragment only when this is non-empty.
     */
    private String sessionId;

    /**
     * Created and attached on the first onResume; later resumes reuse it because the instance is
     * retained.
     */
    protected WebPaymentFragment webPaymentFragment;

    /**
     * Reloaded in every onResume; while it is null, the pay button only shows a generic error
     * toast.
     */
    private PaymentSession storeSession;

    protected LinearLayout creditCardLayout;

    protected EditText cardNumberEditText;

    protected EditText expDateEditText;

    protected EditText cvvEditText;

    protected TextView costTextView;

    protected TextView errorTextView;

    protected TextInputLayout cardNumberLayout;

    protected TextInputLayout expDateLayout;

    protected TextInputLayout cvvLayout;

    protected LinearLayout errorLayout;

    /**
     * Optional; the only use is passing paymentUrl on booking success.
     */
    private PaymentSelectTypeFragment.PaymentTypeListener callback;


    /**
     * Called right after the card object is built, so the entered CVV does not stay in the field.
     */
    private void clearCvv() {
        cvvEditText.getText().clear();
    }


    /**
     * Runs after the subclass has bound every view. It locks portrait orientation, attaches the
     * card-number and expiry watchers, and turns off the options menu.
     */
    protected void initFields() {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        UtilHelper.logMessage("PaymentFragment", "calledAfterViewInjection");
        cardNumberEditText.addTextChangedListener(new CardNumberWatcher());
        expDateEditText.addTextChangedListener(new ExpiryDateWatcher());
        setTitleRes(R.string.paymentActionBarTitle);
        setHasOptionsMenu(false);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps order data, state and the child reference across configuration changes; the
        // subclass sets the view fields again for each new view.
        setRetainInstance(true);
    }


    /**
     * When a card was already sent (InPayProgress), this shows progress, calls the child's
     * onBookingSuccessListener and returns without redrawing the form. Otherwise it records
     * sessionId, shows the cost, and, when sessionId is non-empty, passes every payment parameter
     * to the child with a final argument of 0.
     */
    protected void onInitializeSuccess(final PaymentSession storeSession,
                                       final String sessionId) {
        this.storeSession = storeSession;
        if (paymentState == PaymentState.InPayProgress) {
            UtilHelper.showProgress(getString(R.string.pleaseWaitString));
            if (paymentState == PaymentState.In3dSecure) {
                UtilHelper.clearHostState();
            } else {
                webPaymentFragment.onBookingSuccessListener();
            }
            return;
        }
        UtilHelper.logMessage("PaymentFragment", "onInitializeSuccessReceiver: "
                + sessionId);
        this.sessionId = sessionId;
        // Float division keeps the kopecks, so 5050 becomes 50.50 instead of 50; the resulting
        // text is also used as the accessibility description.
        costTextView.setText(String.format(Locale.getDefault(),
                getString(R.string.registrationTicketCostString),
                costKopecks / 100.0F));
        costTextView.setContentDescription(costTextView.getText().toString());
        UtilHelper.logMessage("PaymentFragment", "setup session");
        UtilHelper.logMessage("PaymentFragment", "onInitializeSuccessReceiver ended");
        if (!TextUtils.isEmpty(this.sessionId)) {
            webPaymentFragment.setPaymentParams(orderId, paymentUrl, this,
                    paymentState, this.sessionId,
                    this.storeSession, 0);
        }
    }

    public void setCallback(PaymentSelectTypeFragment.PaymentTypeListener callback) {
        this.callback = callback;
    }

    /**
     * Must run before onResume, because the state passed here decides whether onResume proceeds
     * with initialization.
     */
    public void setPaymentParams(final String orderId,
                                 final String paymentUrl,
                                 final PaymentState state,
                                 final int costKopecks,
                                 final String sessionId) {
        this.orderId = orderId;
        this.paymentUrl = paymentUrl;
        paymentState = state;
        this.costKopecks = costKopecks;
        this.sessionId = sessionId;
    }

    /**
     * Clears earlier errors, then checks in a fixed order and stops at the first failure, showing
     * only that error: card number empty, not 19 characters, or not matching CARD_NUMBER_PATTERN;
     * expiry empty or not 5 characters; CVV empty or not 3 characters; no store session. Only
     * input that passes every check leads to the card being sent.
     */
    protected void onPayButtonClick() {
        UtilHelper.logMessage("PaymentFragment", "onPayButtonClick");
        cardNumberLayout.setError("");
        expDateLayout.setError("");
        cvvLayout.setError("");
        errorTextView.setText("");
        errorLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(cardNumberEditText.getText())) {
            cardNumberLayout.setError(getString(R.string.creditCardIsEmptyString));
        } else if (cardNumberEditText.getText().length() != 19) {
            cardNumberLayout.setError(getString(R.string.creditCardWrongLengthString));
        } else {
            final Matcher cardNumberMatcher = ValidationPatterns.CARD_NUMBER_PATTERN.matcher(
                    cardNumberEditText.getText());
            if (!cardNumberMatcher.matches()) {
                cardNumberLayout.setError(getString(R.string.creditCardWrongString));
            } else if (TextUtils.isEmpty(expDateEditText.getText())) {
                expDateLayout.setError(getString(R.string.expDateIsEmptyString));
            } else if (expDateEditText.getText().length() != 5) {
                expDateLayout.setError(getString(R.string.expDateIncorrectString));
            } else if (TextUtils.isEmpty(cvvEditText.getText())) {
                cvvLayout.setError(getString(R.string.cvvIsEmptyString));
            } else if (cvvEditText.getText().length() != 3) {
                cvvLayout.setError(getString(R.string.cvvWrongLengthString));
            } else if (storeSession == null) {
                UtilHelper.showToast(getString(R.string.someError));
            } else {
                // The expiry text is split on "/": "07/25" gives month 7 and year 25, and the year
                // is passed on as entered. A month outside 1 to 12 is rejected.
                final String dates[] = expDateEditText.getText().toString().split("/");
                if (dates.length != 2) {
                    expDateLayout.setError(getString(R.string.expDateIncorrectString));
                } else {
                    final int expMonth = Integer.parseInt(dates[0]);//exp month
                    final int expYear = Integer.parseInt(dates[1]);//exp year
                    if (expMonth < 1 || expMonth > 12) {
                        expDateLayout.setError(getString(R.string.expMonthIncorrectString));
                    } else {
                        // Hides the form and shows progress before sending; onPaymentError and
                        // onPaymentFailed make the form visible again for a retry.
                        creditCardLayout.setVisibility(View.GONE);
                        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                        final CreditCardCvv creditCard =
                                new CreditCardCvv(cardNumberEditText.getText().toString(),
                                        expMonth,
                                        expYear,
                                        cvvEditText.getText().toString());
                        clearCvv();
                        UtilHelper.logMessage("PaymentFragment", "onSendCreditCard");
                        // Set before sending, so a later onInitializeSuccess takes the in-progress
                        // branch instead of redrawing the form.
                        paymentState = PaymentState.InPayProgress;
                        // The card object is sent only when a session id exists.
                        if (!TextUtils.isEmpty(sessionId)) {
                            webPaymentFragment.sendCreditCard(storeSession, creditCard);
                        }
                        UtilHelper.logMessage("PaymentFragment", "onPayButtonClick ended");
                    }
                }
            }
        }
    }

    /**
     * Records success, clears host state, and passes paymentUrl on to the callback only if one was
     * set.
     */
    @Override
    public void onBookingSuccess() {
        paymentState = PaymentState.PaySuccess;
        UtilHelper.logMessage("PaymentFragment", "onBookingSuccessReceiver");
        UtilHelper.clearHostState();
        if (callback != null) {
            callback.onUrlReady(paymentUrl);
        }
    }

    /**
     * Reports every back press as handled by this screen.
     */
    @Override
    public boolean isBackHandled() {
        return true;
    }

    /**
     * Opens the site only when some app can handle ACTION_VIEW for it; otherwise the tap does
     * nothing. openVisaSite and openProstirSite follow the same pattern.
     */
    protected void openMasterCardSite(){
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.masterCardSiteString)));
        if (UtilHelper.canHandleIntent(openLinkIntent)) {
            startActivity(openLinkIntent);
        }
    }

    protected void openVisaSite(){
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.visaSiteString)));
        if (UtilHelper.canHandleIntent(openLinkIntent)) {
            startActivity(openLinkIntent);
        }
    }

    protected void openProstirSite(){
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.prostirSiteString)));
        if (UtilHelper.canHandleIntent(openLinkIntent)) {
            startActivity(openLinkIntent);
        }
    }

    /**
     * Only records the state and logs; the form is left as it is.
     */
    protected void onInitializeFailed() {
        paymentState = PaymentState.InitializeFailed;
        UtilHelper.logMessage("PaymentFragment",
                "onInitializeFailReceiver");
    }

    /**
     * Shows the form and error area again. Three known error codes map to localized messages, any
     * other code is shown as received, and an empty or null error gets the generic invalid-payment
     * message.
     */
    @Override
    public void onPaymentError(final String error) {
        UtilHelper.logMessage("PaymentFragment",
                "onPlategkaErrorReceiver: " + error);
        paymentState = PaymentState.PayFailed;
        creditCardLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(error)) {
            switch (error) {
                case "wrong_card_num":
                    errorTextView.setText(getString(R.string.creditCardWrongString));
                    break;
                case "card_expired":
                    errorTextView.setText(getString(R.string.wrongCardExpire));
                    break;
                case "card_wrong_expire_date":
                    errorTextView.setText(getString(R.string.expDateIncorrectString));
                    break;
                default:
                    errorTextView.setText(error);
                    break;
            }
        } else {
            errorTextView.setText(getString(R.string.paymentNotValidString));
        }
    }

    /**
     * Shows the error text as received; formatting it with "%s" turns a null error into the text
     * "null".
     */
    @Override
    public void onPaymentFailed(final String error) {
        UtilHelper.logMessage("PaymentFragment",
                "onBookingErrorReceiver: " + error);
        UtilHelper.clearHostState();
        paymentState = PaymentState.PayFailed;
        creditCardLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        errorTextView.setText(String.format("%s", error));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The child is added only once, under the tag "WebPaymentFragment". The keyboard mode is
     * switched to resize while this screen is resumed, and onPause switches it back to pan.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webPaymentFragment == null) {
            webPaymentFragment = PaymentFragment.getMerchantHost().build();

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.payment_container,
                    webPaymentFragment,
                    "WebPaymentFragment");
            transaction.commit();
            transaction.addToBackStack(null);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager
                .LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        // The store session is re-read on every resume, so a session saved while this screen was
        // paused is picked up.
        storeSession = (PaymentSession) UtilHelper
                .getSessionValue("StoreSessionModel");
        if (paymentState != null && paymentState == PaymentState.InitializeSuccess) {
            onInitializeSuccess(storeSession, sessionId);
        } else {
            onInitializeFailed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

}
