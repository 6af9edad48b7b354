/*
 * Checked exception holding a message and optional details. Details stay an empty string when the
 * one-argument constructor is used, and getMessage returns the stored message.
 */
package com.uz.bookinguz.exceptions;

public class LocalizedException extends Exception {
    private String message = "";
    private String detail = "";

    public LocalizedException(String message) {
        super(message);
        this.message = message;
    }

    public LocalizedException(String message, String details) {
        super(message);
        this.message = message;
        this.detail = details;
    }

    public String getDetails() {
        return detail;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
