/*
 * Concrete ErrorCodeException that only passes its code to the base class.
 */
package com.uz.bookinguz.exceptions;

public class ErrorCodeZ extends ErrorCodeException {
    public ErrorCodeZ(int code) {
        super(code);
    }
}
