package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A full ticket for order request
 */
public class TicketResultResponseJsonModel extends CommonParams {
    /**
     * Check data for null before reading the ticket.
     */
    @SerializedName(value = "data")
    public TicketResultDataJsonModel data;
}
