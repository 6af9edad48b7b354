package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeC extends ErrorCodeException {
    public ErrorCodeC(int code) {
        super(code);
    }
}
