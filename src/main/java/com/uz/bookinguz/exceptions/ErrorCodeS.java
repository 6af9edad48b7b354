package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeS extends ErrorCodeException {
    public ErrorCodeS(int code) {
        super(code);
    }
}
