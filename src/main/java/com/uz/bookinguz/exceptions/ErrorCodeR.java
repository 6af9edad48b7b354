package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeR extends ErrorCodeException {
    public ErrorCodeR(int code) {
        super(code);
    }
}
