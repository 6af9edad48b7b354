package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeF extends ErrorCodeException {
    public ErrorCodeF(int code) {
        super(code);
    }
}
