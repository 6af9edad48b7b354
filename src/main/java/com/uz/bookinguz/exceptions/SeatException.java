/*
 * Gives one kind of error code its own catchable type, passing the code unchanged to
 * ErrorCodeException.
 */
package com.uz.bookinguz.exceptions;

public class SeatException extends ErrorCodeException {
    public SeatException(int code) {
        super(code);
    }
}
