// Stand-in for a part of the card-payment SDK that is not available to this project:
// the card data the card form hands to PaymentService.handleReceipt.
package com.a.model;

public class CreditCardCvv implements Model {

    private final String cardNumber;
    private final int expMonth;
    private final int expYear;
    private final String cvv;

    public CreditCardCvv(String cardNumber, int expMonth, int expYear, String cvv) {
        this.cardNumber = cardNumber;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvv = cvv;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getCvv() {
        return cvv;
    }
}
