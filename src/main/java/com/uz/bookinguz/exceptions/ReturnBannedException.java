/*
 * Gives one kind of error code its own catchable type, passing the code unchanged to
 * ErrorCodeException.
 */
package com.uz.bookinguz.exceptions;

public class ReturnBannedException extends ErrorCodeException {
    public ReturnBannedException(int code) {
        super(code);
    }
}
