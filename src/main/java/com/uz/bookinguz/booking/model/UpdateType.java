package com.uz.bookinguz.booking.model;

/**
 * state  0 полное обновление
 * state  1 частичное обновление выгруженных данных
 */

public enum UpdateType {
	Full(0),
	Part(1);

	private final int code;

	UpdateType(int code) {
		this.code = code;
	}

	/**
	 * Any code other than 0 or 1 gives null.
	 */
	public static UpdateType fromCode(int code) {
		for (UpdateType type : values()) {
			if (code == type.code) {
				return type;
			}
		}

		return null;
	}
}
