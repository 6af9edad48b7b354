/*
 * Checked exception with no message, cause or fields of its own.
 */
package com.uz.api.exception;

public class ApiException extends Exception {

    public ApiException() {
        super();
    }

}
