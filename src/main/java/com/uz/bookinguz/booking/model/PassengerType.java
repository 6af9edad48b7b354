/*
 * Maps passenger fare categories to the integer codes 1 to 4 and back.
 */
package com.uz.bookinguz.booking.model;

/**
 ** 1→полный
 ** 2→детский
 ** 3→школьный
 ** 4→льготный
 */
public enum PassengerType {
	Full(1),
	Child(2),
	Stud(3),
	Preferential(4);

	/**
	 * 1→полный
	 * 2→детский
	 * 3→школьный
	 * 4→льготный
	 */
	private final int code;

	PassengerType(int typeValue) {
		this.code = typeValue;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The null check guards the unboxing in the comparison. Null or an unlisted code such as 5
	 * gives null.
	 */
	public static PassengerType fromCode(Integer code) {
		if (code != null) {
			for (PassengerType type : values()) {
				if (code == type.code) {
					return type;
				}
			}
		}
		return null;
	}
}
