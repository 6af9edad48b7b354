/*
 * Gives a named API error its numeric code, read through getCode.
 */
package com.uz.bookinguz.booking.model;

public enum ApiErrorCode {
	NoHaveNewStations(30055);

	private final int code;

	ApiErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
