/*
 * Gives one kind of error code its own catchable type, passing the code unchanged to
 * ErrorCodeException.
 */
package com.uz.bookinguz.exceptions;

public class NoTrainsException extends ErrorCodeException {
    public NoTrainsException(int code) {
        super(code);
    }
}
