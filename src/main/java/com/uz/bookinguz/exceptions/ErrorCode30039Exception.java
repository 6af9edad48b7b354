/*
 * Gives one kind of error code its own catchable type, passing the code unchanged to
 * ErrorCodeException.
 */
package com.uz.bookinguz.exceptions;

public class ErrorCode30039Exception extends ErrorCodeException {
    public ErrorCode30039Exception(int code) {
        super(code);
    }
}
