/*
 * Gives the two bonus usage modes fixed integer codes, read through getCode.
 */
package com.uz.bookinguz.booking.model;

public enum BonusUsage {
    Use(1),
    Accumulate(2);

    private final int code;

    BonusUsage(int code) {
	this.code = code;
    }

    public int getCode() {
	return code;
    }
}
