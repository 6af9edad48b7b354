/*
 * Assigns the codes 0, 1 and 2 to the New, Actual and History dialog options.
 */
package com.uz.bookinguz.booking.model;

public enum DialogOptions {
    New(0),
    Actual(1),
    History(2);

    private final int code;

    DialogOptions(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
