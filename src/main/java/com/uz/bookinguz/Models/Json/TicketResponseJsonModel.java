package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The top level of one ticket data
 */
public class TicketResponseJsonModel extends CommonParams {
    /**
     * Check data for null before reaching the ticket inside it.
     */
    @SerializedName(value = "data")
    public TicketDataJsonModel data;
}
