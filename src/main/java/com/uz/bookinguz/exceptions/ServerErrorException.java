/*
 * Gives one kind of error code its own catchable type, passing the code unchanged to
 * ErrorCodeException.
 */
package com.uz.bookinguz.exceptions;

public class ServerErrorException extends ErrorCodeException {
    public ServerErrorException(int code) {
        super(code);
    }
}
