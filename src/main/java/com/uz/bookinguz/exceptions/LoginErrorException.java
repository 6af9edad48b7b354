/*
 * ErrorCodeException subtype that passes its code straight to the base class.
 */
package com.uz.bookinguz.exceptions;

public class LoginErrorException extends ErrorCodeException {
    public LoginErrorException(int code) {
        super(code);
    }
}
