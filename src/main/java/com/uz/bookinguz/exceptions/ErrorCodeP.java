package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeP extends ErrorCodeException {
    public ErrorCodeP(int code) {
        super(code);
    }
}
