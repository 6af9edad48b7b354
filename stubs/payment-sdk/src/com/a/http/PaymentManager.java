// Stand-in for the card-payment SDK's payment manager, which is not available to this project
// (the card gateway is a billing service that can't be had). It lets the app's payment screens
// run: it opens sessions locally and answers every payment unpaid (declined) through the
// callbacks the app reads. Nothing here can make a payment paid.
package com.a.http;

import com.a.api.KeyValueStore;
import com.a.api.Logger;
import com.a.api.PaymentService;
import com.a.model.Confirmation;
import com.a.model.CreditCardCvv;
import com.a.model.PaymentParams;
import com.a.model.PaymentSession;
import com.payment.model.card.CardType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.UUID;

public class PaymentManager implements PaymentService {

    private static final String TAG = "PaymentManager";

    private PaymentService.PaymentCallback callback;

    /**
     * The store and the certificate flag serve the gateway connection, which this stand-in
     * never opens.
     */
    public PaymentManager(KeyValueStore store, boolean trustAllCerts) {
    }

    /**
     * The session carries the Masterpass wallet start page on the gateway's host (the app reads it
     * as merchantId), a fresh session id, the permitted options and the supported card types.
     */
    @Override
    public PaymentSession createSession(PaymentParams params) {
        PaymentSession session = new PaymentSession();
        session.setMerchantId(walletStartUrl(params.getPostUrl()));
        session.setSessionId(UUID.randomUUID().toString().replace("-", ""));
        session.setMethods(params.getOptions());
        session.setHistory(Collections.singletonList(CardType.MASTER_PASS));
        Logger.debug(TAG, "[createSession] " + params.getPostUrl());
        return session;
    }

    @Override
    public void setCallback(PaymentService.PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleReceipt(PaymentSession session, CreditCardCvv receipt, PaymentService.PaymentCallback callback) {
        decline(session, "handleReceipt", callback);
    }

    @Override
    public void handleConfirmation(PaymentSession session, Confirmation confirmation, PaymentService.PaymentCallback callback) {
        decline(session, "handleConfirmation", callback);
    }

    @Override
    public void sendData(PaymentSession session, String data, PaymentService.PaymentCallback callback) {
        decline(session, "sendData", callback);
    }

    @Override
    public void sendRedirect(PaymentSession session, String url, PaymentService.PaymentCallback callback) {
        decline(session, "sendRedirect", callback);
    }

    @Override
    public void sendError(PaymentSession session, String error, PaymentService.PaymentCallback callback) {
        decline(session, "sendError", callback);
    }

    /**
     * PaymentApi.initSession GETs this page and cuts its last five characters ("start") to get the
     * base of the wallet calls (base + "masterpass/check/", ...). The payment's path stays in it,
     * so the wallet knows which payment (order) its calls belong to.
     */
    private static String walletStartUrl(String postUrl) {
        try {
            URL url = new URL(postUrl);
            return new URL(url.getProtocol(), url.getHost(), url.getPort(), "/masterpass" + url.getPath() + "/start").toString();
        } catch (MalformedURLException e) {
            return postUrl;
        }
    }

    /**
     * The gateway closes the payment unpaid: onClose, which the app shows as a payment error.
     */
    private void decline(PaymentSession session, String step, PaymentService.PaymentCallback callback) {
        Logger.debug(TAG, "[" + step + "] declined, session " + (session != null ? session.getSessionId() : null));
        PaymentService.PaymentCallback target = callback != null ? callback : this.callback;
        if (target != null) {
            target.onClose();
        }
    }
}
