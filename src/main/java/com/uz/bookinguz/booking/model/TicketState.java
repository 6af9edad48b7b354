/*
 * Maps ticket states to integer codes and back.
 */
package com.uz.bookinguz.booking.model;

public enum TicketState {
    Buy(3),
    Return(7);

    private final int code;

    TicketState(int i) {
	this.code = i;
    }

    /**
     * Takes a primitive int, so no null check is needed; any code other than 3 or 7 returns null.
     */
    public static TicketState fromCode(int code) {
	for (TicketState state : values()) {
	    if (code == state.code) {
		return state;
	    }
	}

	return null;
    }

    public int getCode() {
	return code;
    }
}
