/*
 * One returned ticket as parsed from the server: passenger name, place, type codes, the return
 * amount, and the return and ticket uids.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for parsing information for a series of returned tickets
 */
public class ReturnedTicketJsonModel {
    @SerializedName(value = "first_name")
    public String firstName;
    @SerializedName(value = "last_name")
    public String lastName;
    @SerializedName(value = "place")
    public String place;
    /**
     * Boxed Integer fields stay null when their key is missing, unlike int, so callers must
     * null-check them before unboxing.
     */
    @SerializedName(value = "ticket_type")
    public Integer ticketType;
    @SerializedName(value = "transp_type")
    public Integer transpType;
    @SerializedName(value = "return_order")
    public String returnOrder;
    /**
     * The JSON key "return" is a Java keyword, which is why the field has a different name.
     */
    @SerializedName(value = "return")
    public Integer returnAmount;
    @SerializedName(value = "return_uid")
    public String returnUid;
    @SerializedName(value = "uid")
    public String uid;

}
