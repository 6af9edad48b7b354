package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeB extends ErrorCodeException {
    public ErrorCodeB(int code) {
        super(code);
    }
}
