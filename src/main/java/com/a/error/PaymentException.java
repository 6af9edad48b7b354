/*
 * Checked exception for payment failures that keeps a code beside a detail text, and the detail
 * also serves as the exception message.
 */
package com.a.error;

public class PaymentException extends Exception {

    private final String code;

    private String detail;

    public PaymentException(String code, String detail) {
        super(detail);
        this.code = code;
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public String getCode() {
        return code;
    }
}
