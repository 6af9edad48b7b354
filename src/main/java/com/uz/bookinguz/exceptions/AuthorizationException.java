/*
 * Checked exception whose message is always the fixed text Need authorization.
 */
package com.uz.bookinguz.exceptions;

public class AuthorizationException extends Exception {
    @Override
    public String getMessage() {
        return "Need authorization";
    }
}
