/*
 * Maps ticket kinds to integer codes and back.
 */
package com.uz.bookinguz.booking.model;

public enum TicketType {
    Normal(1),
    Reserve(2),
    Bag(3);

    private final int code;

    TicketType(int i) {
	code = i;
    }

    /**
     * Takes a primitive int; any code other than 1, 2 or 3 returns null.
     */
    public static TicketType fromCode(int code) {
	for (TicketType type : values()) {
	    if (code == type.code) {
		return type;
	    }
	}

	return null;
    }

    public int getCode() {
	return code;
    }
}
