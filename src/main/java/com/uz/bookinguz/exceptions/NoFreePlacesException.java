/*
 * Gives one kind of error code its own catchable type, passing the code unchanged to
 * ErrorCodeException.
 */
package com.uz.bookinguz.exceptions;

public class NoFreePlacesException extends ErrorCodeException {
    public NoFreePlacesException(int code) {
        super(code);
    }
}
