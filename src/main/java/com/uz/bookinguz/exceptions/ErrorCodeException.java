/*
 * Base for checked exceptions that carry an integer code, returned by getCode and put into the
 * message; for example, code 5 gives Error code is 5.
 */
package com.uz.bookinguz.exceptions;

public abstract class ErrorCodeException extends Exception {
    private final int getErrorCode;

    public ErrorCodeException(int getErrorCode) {
        this.getErrorCode = getErrorCode;
    }

    public int getCode() {
        return getErrorCode;
    }

    @Override
    public String getMessage() {
        return "Error code is " + getErrorCode;
    }
}
