/*
 * Lists payment lifecycle stages. The constants carry no codes, only identity and declaration
 * order.
 */
package com.uz.bookinguz.booking.model;

public enum PaymentState {
	NotInitialized(),
	InInitializeProgress(),
	InitializeSuccess(),
	InitializeFailed(),
	InPayProgress(),
	In3dSecure(),
	PaySuccess(),
	PayFailed();
}
