// Stand-in for a part of the card-payment SDK that is not available to this project:
// the card types a payment session supports (PaymentSession.getSupportedTypes()).
package com.payment.model.card;

public enum CardType {
    MASTER_PASS
}
