/*
 * Maps numeric payment result codes from the server to named outcomes.
 */
package com.uz.bookinguz.booking.model;

public enum PaymentResultCode {

    Success(0),
    InProgress(30021),
    BookingError(30022),
    PlategkaError(30023),
    Error(30000);

    private final int code;

    PaymentResultCode(int status) {
	this.code = status;
    }

    /**
     * Unlike the other lookups here, null or unknown codes map to Error rather than null, so
     * 30024, for example, is treated as a generic failure.
     */
    public static PaymentResultCode fromCode(Integer code) {
	if (code != null) {
	    for (PaymentResultCode resultCode : values()) {
		if (code == resultCode.code) {
		    return resultCode;
		}
	    }
	}
	return Error;
    }
}
