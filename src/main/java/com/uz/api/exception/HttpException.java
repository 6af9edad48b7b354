/*
 * Thrown by HttpClient for any status other than 200, 301 and 302; it holds the status code, with
 * the reason phrase as its message.
 */
package com.uz.api.exception;

/**
 * Exception for HTTP errors.
 */
public class HttpException extends Exception {
    private final int statusCode;

    public HttpException(int statusCode, String statusLine, Throwable cause) {
        super(statusLine, cause);
        this.statusCode = statusCode;
    }

}
