package com.uz.bookinguz.booking.model;

import android.text.TextUtils;

/**
“С”- сидячий
“Л”- вагон люкс
“К”-купейный вагон
“П”-плацкартный вагон
“О”- общий вагон
“М”- мягкий вагон
 */

public enum WagonClass {
	Sedentary("С"),
	Luxury("Л"),
	Compartment("К"),
	Economy("П"),
	Common("О"),
	Soft("М");

	private final String symbol;

	WagonClass(String s) {
		this.symbol = s;
	}

	/**
	 * Matching ignores case. Null, empty or unknown input gives null.
	 */
	public static WagonClass fromSymbol(String value) {
		if (!TextUtils.isEmpty(value)) {
			for (WagonClass wagonClass : values()) {
				if (value.equalsIgnoreCase(wagonClass.symbol)) {
					return wagonClass;
				}
			}
		}
		return null;
	}

	/**
	 * This returns the one-letter symbol, not the constant name.
	 */
	@Override
	public String toString() {
		return symbol;
	}
}
