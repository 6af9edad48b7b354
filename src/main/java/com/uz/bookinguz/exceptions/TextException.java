/*
 * MessageException subtype that passes its message to the parent as the text returned by
 * getMessageText.
 */
package com.uz.bookinguz.exceptions;

public class TextException extends MessageException {
    public TextException(String message) {
        super(message);
    }
}
