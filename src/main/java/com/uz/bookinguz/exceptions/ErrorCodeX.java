package com.uz.bookinguz.exceptions;

/**
 * Carries only the code. getMessage returns "Error code is" followed by it.
 */
public class ErrorCodeX extends ErrorCodeException {
    public ErrorCodeX(int code) {
        super(code);
    }
}
