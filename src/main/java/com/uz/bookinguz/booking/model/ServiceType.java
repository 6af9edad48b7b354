/*
 * Decodes an integer bitmask of on-board services into individual flags.
 */
package com.uz.bookinguz.booking.model;

import java.util.ArrayList;
import java.util.List;

public enum ServiceType {
	Linens(1),
	OneTea(2),
	TwoTea(4),
	FoodSet(8),
	Coffee(16),
	MineralWater(32);

	private final int flag;

	ServiceType(int maka) {
		this.flag = maka;
	}

	/**
	 * Tests each power-of-two flag against the mask in declaration order. For example, mask 10 (8
	 * + 2) yields [OneTea, FoodSet]. Mask 0 yields an empty list, never null.
	 */
	public static List<ServiceType> fromMask(int mask) {
		List<ServiceType> serviceTypes = new ArrayList<>();

		for (ServiceType type : values()) {
			if ((type.flag & mask) != 0) {
				serviceTypes.add(type);
			}
		}

		return serviceTypes;
	}

	public int getFlag() {
		return flag;
	}
}
