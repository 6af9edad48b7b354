/*
 * Two tickets read from the JSON keys "direct" and "back".
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class TicketDirectionsJsonModel {
    @SerializedName("direct")
    public TicketJsonModel direct;
    @SerializedName("back")
    public TicketJsonModel back;
}
