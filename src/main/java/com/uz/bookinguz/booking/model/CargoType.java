/*
 * Maps cargo kinds to integer codes and back.
 */
package com.uz.bookinguz.booking.model;

public enum CargoType {
	Animal(1),
	Equipment(2),
	Baggage(4);

	private final int code;

	CargoType(int pet) {
		this.code = pet;
	}

	/**
	 * Returns null for a null code or a code not listed, such as 3. The null check comes first
	 * because == on the Integer unboxes it.
	 */
	public static CargoType fromCode(Integer code) {
		if (code != null) {
			for (CargoType item : values()) {
				if (code == item.code) {
					return item;
				}
			}
		}

		return null;
	}

	public int getCode() {
		return code;
	}
}
