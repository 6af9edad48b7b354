package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeG extends ErrorCodeException {
    public ErrorCodeG(int code) {
        super(code);
    }
}
