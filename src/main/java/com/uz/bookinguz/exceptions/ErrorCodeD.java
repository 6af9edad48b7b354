package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeD extends ErrorCodeException {
    public ErrorCodeD(int code) {
        super(code);
    }
}
