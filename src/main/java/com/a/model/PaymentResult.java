/*
 * Mutable outcome of a payment step: its PaymentState, a reference string, a redirect URL and raw
 * payload bytes, each null until set.
 */
package com.a.model;

import com.a.state.PaymentState;

public class PaymentResult {
    private PaymentState state;
    private String reference;
    private String redirectUrl;
    private byte[] payload;

    public PaymentState getState() {
        return state;
    }

    public void setState(PaymentState state) {
        this.state = state;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * The same array reference is stored and later returned, so a caller that changes it changes
     * the result too.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public String getReference() {
        return reference;
    }

    public void setRedirectUrl(String value) {
        this.redirectUrl = value;
    }

    public byte[] getPayload() {

        return payload;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
