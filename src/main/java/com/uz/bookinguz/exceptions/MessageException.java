/*
 * Checked exception carrying text read through getMessageText; the superclass gets no message, so
 * getMessage returns null.
 */
package com.uz.bookinguz.exceptions;

public class MessageException extends Exception {
    private final String text;

    public MessageException(String text) {
        this.text = text;
    }

    public String getMessageText() {
        return text;
    }
}
