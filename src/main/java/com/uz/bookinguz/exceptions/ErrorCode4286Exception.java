/*
 * Gives one kind of error code its own catchable type, passing the code unchanged to
 * ErrorCodeException.
 */
package com.uz.bookinguz.exceptions;

public class ErrorCode4286Exception extends ErrorCodeException {
    public ErrorCode4286Exception(int code) {
        super(code);
    }
}
