package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeJ extends ErrorCodeException {
    public ErrorCodeJ(int code) {
        super(code);
    }
}
