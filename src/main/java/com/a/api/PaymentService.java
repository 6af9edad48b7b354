/*
 * Declares a session-based payment flow. createSession builds a PaymentSession from PaymentParams.
 * Each later handle or send call takes that session and reports what happens through a
 * PaymentCallback, so results reach the caller by callback and not by return value.
 */
package com.a.api;

import com.a.model.CreditCardCvv;
import com.a.model.PaymentParams;
import com.a.model.Confirmation;
import com.a.model.PaymentSession;

public interface PaymentService {

    PaymentSession createSession(PaymentParams params);

    void setCallback(PaymentService.PaymentCallback callback);

    void handleReceipt(PaymentSession session, CreditCardCvv receipt, PaymentService.PaymentCallback callback);

    void handleConfirmation(PaymentSession session, Confirmation confirmation, PaymentService.PaymentCallback callback);

    void sendData(PaymentSession session, String data, PaymentService.PaymentCallback callback);

    void sendRedirect(PaymentSession session, String url, PaymentService.PaymentCallback callback);

    void sendError(PaymentSession session, String error, PaymentService.PaymentCallback callback);

    /**
     * Carries every outcome back to the caller: ready, a URL to open, data with a message, plain
     * messages, errors and closing.
     */
    interface PaymentCallback {
        void onReady();

        void onUrl(String url);

        void onData(String message, byte[] data);

        void onClose();

        void onError(String error);

        void onMessage(String txt);
    }

}
