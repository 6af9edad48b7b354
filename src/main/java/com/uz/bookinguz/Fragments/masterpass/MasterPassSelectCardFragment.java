/*
 * Lets the user pick a saved MasterPass card, delete cards, and pay with the chosen card through
 * an embedded web payment screen. configure() supplies the ids, contact data and listener.
 * onResume adds the child WebPaymentFragment once, then either shows the cached cards or fetches
 * them with loadCards, which stores the response and sends the OnCardsReceived broadcast. Taps and
 * delete confirmations come back through CardActionHandler. A confirmed delete records the row
 * index and calls deleteCard, and removeSelectedCard drops that row from the cached list. Paying
 * hides the card list, shows the web container and passes the card to WebPaymentFragment, whose
 * PaymentListener callbacks either report success to the listener or bring the list back.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.model.Confirmation;
import com.a.model.PaymentSession;
import com.uz.api.client.PaymentApi;
import com.uz.api.request.DeleteCardRequest;
import com.uz.api.request.ListCardRequest;
import com.uz.api.response.ErrorResponse;
import com.uz.api.response.ResultResponse;
import com.uz.api.response.card.Card;
import com.uz.api.response.card.CardDataResponse;
import com.uz.api.response.params.PayResponse;
import com.uz.bookinguz.Fragments.PaymentFragment;
import com.uz.bookinguz.Fragments.WebPaymentFragment;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.adapters.CardListAdapter;
import com.uz.bookinguz.callbacks.BackPressHandler;
import com.uz.bookinguz.exceptions.LocalizedException;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.MasterpassStatusCode;
import com.uz.bookinguz.booking.model.PaymentState;

import java.util.List;
import java.util.Locale;

/**
 * Select card with MasterPass
 */
public class MasterPassSelectCardFragment extends BaseMasterPassFragment implements WebPaymentFragment.PaymentListener, BackPressHandler {
    protected RecyclerView cardsRecycler;
    protected CardListAdapter cardAdapter;
    protected RelativeLayout masterpassLayout;
    protected Button payButton;
    protected FrameLayout webPaymentContainer;
    protected TextView totalCostText;
    protected RelativeLayout contentLayout;
    /**
     * Created once in onResume and kept across later resumes. isBackHandled and startWebPayment
     * use it.
     */
    protected WebPaymentFragment webPaymentFragment;
    /**
     * Row index of a card whose deletion was confirmed, or -1 when no delete is pending. The
     * delete dialog sets it and removeSelectedCard resets it.
     */
    private int selectedCardIndex = -1;
    /**
     * These strings come from configure() or are restored in onCreate, and onSaveInstanceState
     * writes them back.
     */
    private String clientId;
    private String token;
    private String phoneNumber;
    private String orderId;
    private String email;
    /**
     * Not saved in instance state, so a recreated fragment has no listener until configure() runs
     * again.
     */
    private MasterPassSelectCardListener callback;
    /**
     * Start-page response read from the session store in initViews. It supplies the total cost,
     * the MSISDN flag, and the token used for payment and for the login broadcasts in deleteCard.
     */
    private PayResponse startPageModel;
    /**
     * Cached card list that survives recreation and lets onResume skip the request.
     * removeSelectedCard edits its card list in place.
     */
    private CardDataResponse cardsResponse;
    /**
     * The card that payButton pays with. showCards sets it to the first card, and onCardSelected
     * changes it on a tap.
     */
    private Card selectedCard;

    /**
     * Only fields that are still empty are restored, so values given to configure() win over saved
     * state. Keys must match those written in onSaveInstanceState(Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (TextUtils.isEmpty(clientId)) {
                clientId = savedInstanceState.getString("OnSaveClientId");
            }
            if (TextUtils.isEmpty(token)) {
                token = savedInstanceState.getString("OnSaveToken");
            }
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = savedInstanceState.getString("OnSavePhoneNumber");
            }
            if (TextUtils.isEmpty(orderId)) {
                orderId = savedInstanceState.getString("OnSaveOrderId");
            }
            if (TextUtils.isEmpty(email)) {
                email = savedInstanceState.getString("OnSaveEmail");
            }
            // The card list is restored the same way, so a recreated screen can show cards without
            // a new request.
            if (cardsResponse == null) {
                cardsResponse = (CardDataResponse) savedInstanceState.getSerializable("OnSaveMasterPassCards");
            }
        }
    }

    /**
     * Clears the host state first. A null result or an empty account does nothing more.
     */
    protected void handleMasterPassCheck(ResultResponse result) {
        UtilHelper.clearHostState();
        if (result != null && !TextUtils.isEmpty(result.getData().getAccount())) {
            // Only the first six characters of the account are read as the status string, so the
            // account must be at least six characters long.
            final String errorCode = result.getData().getAccount().substring(0, 6);
            final MasterpassStatusCode status = MasterpassStatusCode.fromStatusString(errorCode);
            // A linked wallet shows progress and fetches cards. Every other status shows a toast
            // and reports onFailed.
            switch (status) {
                case USER_HAVE_LINKED_MASTERPASS_WALLET:
                    UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                    loadCards(clientId, token, phoneNumber);
                    break;
                default:
                    UtilHelper.showToastRes(R.string.noUsersCardMasterpass);
                    callback.onFailed();
                    break;
            }
        }
    }

    private void setupCardAdapter(List<Card> cards) {
        // The adapter receives the value sessionExpired has at this moment, so a later change to
        // the flag does not reach an adapter already built.
        cardAdapter = new CardListAdapter(cards, sessionExpired);
        // Each new adapter gets a new CardActionHandler, which writes selection and pending-delete
        // state back into this fragment.
        cardAdapter.setListener(new CardActionHandler());
        cardsRecycler.setAdapter(cardAdapter);
    }

    private void showTotalCost() {
        // A missing amount counts as 0. The amount is divided by 100 for display, so 12345 becomes
        // 123.45 and is formatted through the cost string in the default locale.
        final int cost = startPageModel.getData().getF().getTypesParams().getEntry().getPayAmounts().getAll().getAmount() != null
                ? startPageModel.getData().getF().getTypesParams().getEntry().getPayAmounts().getAll().getAmount() : 0;
        totalCostText.setText(String.format(Locale.getDefault(), getString(R.string.registrationTicketCostString), cost / 100F));
    }

    protected void initViews() {
        // Both optional panes start hidden. The MasterPass layout is shown only for a start page
        // whose MSISDN value is anything other than "false".
        masterpassLayout.setVisibility(View.GONE);
        webPaymentContainer.setVisibility(View.GONE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        cardsRecycler.setLayoutManager(mLayoutManager);
        // The start page must already be in the session store, since it is used here without a
        // null check.
        startPageModel = (PayResponse) UtilHelper.getSessionValue("StoreMasterPassStartPage");
        if (!startPageModel.getData().getF().getTypesParams().getEntry().getMpParams().getMsisdn().equals("false")) {
            // Setting this flag before adapters are created means they receive it.
            sessionExpired = true;
            masterpassLayout.setVisibility(View.VISIBLE);
        }
        showTotalCost();
        masterpassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dropping the cached cards keeps onSaveInstanceState(Bundle) from saving them.
                cardsResponse = null;
                callback.onCancelled();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pay does nothing until a start page is loaded and a card is selected. The
                // progress indicator goes up before the web payment starts.
                if (startPageModel != null && selectedCard != null) {
                    UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                    startWebPayment(startPageModel.getData().getF().getVars().getToken(), token, phoneNumber,
                            selectedCard.getName(), selectedCard.getUniqueId(), selectedCard.getValue1());
                }
            }
        });
    }

    /**
     * Stores the caller's listener and ids directly. Nothing here starts loading; that begins in
     * onResume or handleMasterPassCheck.
     */
    public void configure(MasterPassSelectCardListener callback, String clientId,
                          String token, String phone, String orderId, String email) {
        this.callback = callback;
        this.clientId = clientId;
        this.token = token;
        phoneNumber = phone;
        this.orderId = orderId;
        this.email = email;
    }

    /**
     * Sends the delete request on the calling thread and turns its outcome into a broadcast or an
     * error report.
     */
    protected void deleteCard(String clientId, String cardId) {
        final PaymentApi paymentApi = AppComponent.getInstance(getContext()).getPaymentApi();
        final ErrorHandler errorHandler = ExceptionManagerInstance.getInstance(getContext());
        try {
            DeleteCardRequest request = new DeleteCardRequest(clientId, cardId);
            // The request carries the API's current session token.
            request.setSessionToken(paymentApi.getSessionToken());
            ErrorResponse response = paymentApi.deleteCard(request);
            if (response != null) {
                Intent intent = new Intent();
                // An empty error or "0" counts as success. Any other code clears the host state
                // and is routed below.
                if (!TextUtils.isEmpty(response.getError()) && !response.getError().equals("0")) {
                    UtilHelper.clearHostState();
                    // Code 5001 sends the start-page token under MasterPassLoginOTPSmsKey with
                    // action OnLoginOTP, and 5008 sends it with action OnLoginSmsCode. Other codes
                    // are reported as masterpassDelete errors that carry the code.
                    if (response.getError().equals("5001")) {
                        intent.setAction("OnLoginOTP");
                        intent.putExtra("MasterPassLoginOTPSmsKey", startPageModel.getData().getF().getVars().getToken());
                        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    } else if (response.getError().equals("5008")) {
                        intent.setAction("OnLoginSmsCode");
                        intent.putExtra("MasterPassLoginOTPSmsKey", startPageModel.getData().getF().getVars().getToken());
                        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    } else {
                        errorHandler.reportError(ErrorHandler.RequestType.masterpassDelete,
                                new LocalizedException(getString(R.string.networkErrorTryAgain), response.getError()));
                    }
                } else {
                    // On success only the broadcast is sent. The host state is not cleared on this
                    // path.
                    intent.setAction("OnDeleteMasterPassReceived");
                    android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } else {
                // A null response and a thrown exception are both reported under masterpassDelete
                // and clear the host state.
                errorHandler.reportError(ErrorHandler.RequestType.masterpassDelete,
                        new LocalizedException(getString(R.string.networkErrorTryAgain)));
                UtilHelper.clearHostState();
            }
        } catch (Exception e) {
            errorHandler.reportError(ErrorHandler.RequestType.masterpassDelete, e);
            UtilHelper.clearHostState();
        }
    }

    /**
     * Fetches cards on the calling thread. A fault in the response is reported with its message,
     * and a null response is neither stored nor reported.
     */
    protected void loadCards(String clientId, String otp, String token) {
        final PaymentApi paymentApi = AppComponent.getInstance(getContext()).getPaymentApi();
        final ErrorHandler errorHandler = ExceptionManagerInstance.getInstance(getContext());
        try {
            CardDataResponse cardsResponse = paymentApi.listCards(new ListCardRequest(clientId, otp, token));
            if (cardsResponse != null) {
                if (cardsResponse.getData().getFault() != null) {
                    errorHandler.reportError(ErrorHandler.RequestType.masterpassCards,
                            new LocalizedException(cardsResponse.getData().getFault().getMessage()));
                } else {
                    // Assigned through this because the local variable has the same name. It is
                    // stored before the broadcast, so showCards finds the list when the broadcast
                    // is handled.
                    this.cardsResponse = cardsResponse;
                    Intent intent = new Intent("OnCardsReceived");
                    android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            errorHandler.reportError(ErrorHandler.RequestType.masterpassCards, e);
        }
    }

    protected void startWebPayment(String amount, String cardId, String otp,
                                   String phone, String cardAccountAliasName, String cardAlias) {
        final PaymentApi paymentApi = AppComponent.getInstance(getContext()).getPaymentApi();
        // The card list is swapped for the web container. onPaymentError and onPaymentFailed swap
        // them back.
        contentLayout.setVisibility(View.GONE);
        webPaymentContainer.setVisibility(View.VISIBLE);
        PaymentSession session = (PaymentSession) UtilHelper.getSessionValue("StoreSessionModel");
        if (session != null) {
            // This fragment is set as the payment listener before the card is sent, so the result
            // callbacks reach it.
            webPaymentFragment.setPaymentParams(email, orderId, this, PaymentState.InitializeSuccess,
                    paymentApi.getHost2(), session, 1);
            // Confirmation bundles the six arguments in the order this method received them.
            webPaymentFragment.sendMasterPassCard(session, new Confirmation(amount, cardId, otp, phone, cardAccountAliasName, cardAlias));
        }
    }

    @Override
    public void onBookingSuccess() {
        // The listener receives orderId through onTokenReceived.
        UtilHelper.clearHostState();
        callback.onTokenReceived(orderId);
    }

    @Override
    public boolean isBackHandled() {
        // Back is passed to the web payment fragment only while its container is visible.
        // Returning false leaves the back press to the host.
        if (webPaymentFragment != null && webPaymentContainer.getVisibility() == View.VISIBLE) {
            return webPaymentFragment.isBackHandled();
        }
        return false;
    }

    protected void showCards() {
        // A null cache only clears the host state. An empty list shows a toast and leaves any
        // earlier adapter in place.
        UtilHelper.clearHostState();
        if (cardsResponse != null) {
            if (cardsResponse.getData().getCards() == null || cardsResponse.getData().getCards().isEmpty()) {
                UtilHelper.showToastRes(R.string.noCardsMasterpass);
            } else {
                // The first card is preselected so Pay works without a tap.
                selectedCard = cardsResponse.getData().getCards().get(0);
                setupCardAdapter(cardsResponse.getData().getCards());
            }
        }
    }

    protected void removeSelectedCard() {
        UtilHelper.clearHostState();
        // Does nothing unless a delete was confirmed. The index refers to the cached card list.
        if (selectedCardIndex != -1) {
            Card removedCard = cardsResponse.getData().getCards().remove(selectedCardIndex);
            if (cardsResponse.getData().getCards().size() > 0) {
                // Compares references. The selection moves to the first remaining card only when
                // the removed card was the selected one.
                if (removedCard == selectedCard) {
                    selectedCard = cardsResponse.getData().getCards().get(0);
                }
                cardAdapter.notifyItemRemoved(selectedCardIndex);
                // Rows from the removed index onward shift up. Deleting index 1 of [A, B, C]
                // leaves two cards, so item 1 is reported removed and the range (1, 2) is
                // refreshed.
                cardAdapter.notifyItemRangeChanged(selectedCardIndex, cardsResponse.getData().getCards().size());
                selectedCardIndex = -1;
            } else {
                // Removing the last card reports onFailed and leaves selectedCardIndex unchanged.
                callback.onFailed();
            }
        }
    }

    @Override
    public void onPaymentError(String error) {
        UtilHelper.clearHostState();
        contentLayout.setVisibility(View.VISIBLE);
        webPaymentContainer.setVisibility(View.GONE);
        // An error shows a toast only when it has text, while onPaymentFailed shows its toast in
        // every case.
        if (!TextUtils.isEmpty(error)) {
            UtilHelper.showToast(error);
        }
    }

    @Override
    public void onPaymentFailed(String error) {
        UtilHelper.clearHostState();
        contentLayout.setVisibility(View.VISIBLE);
        webPaymentContainer.setVisibility(View.GONE);
        UtilHelper.showToast(error);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Empty values are not written, so onCreate(Bundle) leaves those fields as they are.
            if (!TextUtils.isEmpty(clientId)) {
                outState.putString("OnSaveClientId", clientId);
            }
            if (!TextUtils.isEmpty(token)) {
                outState.putString("OnSaveToken", token);
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                outState.putString("OnSavePhoneNumber", phoneNumber);
            }
            if (!TextUtils.isEmpty(orderId)) {
                outState.putString("OnSaveOrderId", orderId);
            }
            if (!TextUtils.isEmpty(email)) {
                outState.putString("OnSaveEmail", email);
            }
            // The card list is saved so onCreate and onResume can show it without a new request.
            if (cardsResponse != null) {
                outState.putSerializable("OnSaveMasterPassCards", cardsResponse);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The child WebPaymentFragment is created and committed only once per instance, and later
        // resumes reuse it.
        if (webPaymentFragment == null) {
            webPaymentFragment = PaymentFragment.getMerchantHost().build();
            //setting up payment fragment
            FragmentTransaction child = getChildFragmentManager().beginTransaction();
            child.replace(R.id.web_payment_container, webPaymentFragment, "WebPaymentFragment");
            child.addToBackStack("MasterpassSelectCardFragment");
            child.commit();
        }
        // Cached cards are shown without a request. Otherwise loadCards runs on the thread that
        // calls onResume().
        if (cardsResponse != null) {
            UtilHelper.clearHostState();
            setupCardAdapter(cardsResponse.getData().getCards());
        } else if (getView().getVisibility() == View.VISIBLE) {
            UtilHelper.showProgress(getResources().getString(R.string.pleaseWaitString));
            loadCards(clientId, token, phoneNumber);
        }
    }

    /**
     * Reports card-selection and payment outcomes to the host. It is set through configure().
     */
    public interface MasterPassSelectCardListener extends MasterPassListener {
        void onTokenReceived(String token);

        void onFailed();

        void onCancelled();
    }

    /**
     * Turns adapter row events into this fragment's selection and pending-delete state.
     */
    private class CardActionHandler implements CardListAdapter.CardActionListener {
        @Override
        public void onCardSelected(Card card, int position) {
            // The position is ignored; only the card reference is kept for payment.
            selectedCard = card;
        }

        @Override
        public void onCardDeleted(final Card card, final int position) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            // The confirmation text is filled with the card's name and value1 in the default
            // locale. Cancel only dismisses the dialog.
            builder.setMessage(String.format(Locale.getDefault(),
                    getResources().getString(R.string.deleteMasterPassCardDialogText), card.getName(), card.getValue1()))
                    .setPositiveButton(R.string.okString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deletion goes ahead only with a card name and a client id. The name
                            // is sent as the card id, and the position is recorded for
                            // removeSelectedCard.
                            if (!TextUtils.isEmpty(card.getName()) && !TextUtils.isEmpty(clientId)) {
                                UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                                selectedCardIndex = position;
                                deleteCard(clientId, card.getName());
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancelString, null)
                    .show();
        }
    }
}
