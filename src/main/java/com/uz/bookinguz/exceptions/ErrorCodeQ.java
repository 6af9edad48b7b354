package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeQ extends ErrorCodeException {
    public ErrorCodeQ(int code) {
        super(code);
    }
}
