/*
 * Result payload adding the direct and back tickets, read from "ticket", to the inherited result
 * code.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class TicketResultModel extends BaseResultModel {
    @SerializedName("ticket")
    public TicketDirectionsJsonModel ticket;
}
