/*
 * Turns a status string into one of three wallet states by reading only its second through fifth
 * characters.
 */
package com.uz.bookinguz.booking.model;

import android.text.TextUtils;

public enum MasterpassStatusCode {
	USER_HAVENT_MASTERPASS_WALLET("000000"),

	USER_HAVE_NOT_LINKED_MASTERPASS_WALLET("011000"),

	USER_HAVE_LINKED_MASTERPASS_WALLET("011100");

	private final String code;

	MasterpassStatusCode(String status) {
		this.code = status;
	}

	/**
	 * Null, empty, or any slice other than "1100" or "1110" falls back to
	 * USER_HAVENT_MASTERPASS_WALLET. For example, "011100" slices to "1110" and gives the linked
	 * state. A non-empty string shorter than five characters makes substring throw.
	 */
	public static MasterpassStatusCode fromStatusString(String statusString) {
		if (!TextUtils.isEmpty(statusString)) {
			// Characters 2 to 5 of the status carry the wallet state
			String typeString = statusString.substring(1, 5);

			if (typeString.equals("1100")) {
				return USER_HAVE_NOT_LINKED_MASTERPASS_WALLET;
			}
			else if (typeString.equals("1110")) {
				return USER_HAVE_LINKED_MASTERPASS_WALLET;
			}
		}

		return USER_HAVENT_MASTERPASS_WALLET;
	}
}
