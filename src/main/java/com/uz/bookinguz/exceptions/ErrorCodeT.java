package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeT extends ErrorCodeException {
    public ErrorCodeT(int code) {
        super(code);
    }
}
