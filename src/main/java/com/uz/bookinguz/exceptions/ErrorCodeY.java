package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeY extends ErrorCodeException {
    public ErrorCodeY(int code) {
        super(code);
    }
}
