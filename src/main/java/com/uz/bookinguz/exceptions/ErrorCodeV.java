package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeV extends ErrorCodeException {
    public ErrorCodeV(int code) {
        super(code);
    }
}
