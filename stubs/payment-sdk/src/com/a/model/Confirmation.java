// Stand-in for a part of the card-payment SDK that is not available to this project:
// a payment with a Masterpass wallet card, handed to PaymentService.handleConfirmation.
package com.a.model;

public class Confirmation implements Model {

    private final String amount;
    private final String cardId;
    private final String otp;
    private final String phone;
    private final String cardAccountAliasName;
    private final String cardAlias;

    public Confirmation(String amount, String cardId, String otp, String phone, String cardAccountAliasName, String cardAlias) {
        this.amount = amount;
        this.cardId = cardId;
        this.otp = otp;
        this.phone = phone;
        this.cardAccountAliasName = cardAccountAliasName;
        this.cardAlias = cardAlias;
    }

    public String getAmount() {
        return amount;
    }

    public String getCardId() {
        return cardId;
    }

    public String getOtp() {
        return otp;
    }

    public String getPhone() {
        return phone;
    }

    public String getCardAccountAliasName() {
        return cardAccountAliasName;
    }

    public String getCardAlias() {
        return cardAlias;
    }
}
