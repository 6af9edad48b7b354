package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The second level of one ticket
 */
public class TicketDataJsonModel extends BaseResultModel {
    /**
     * Null when the response carries no "ticket" object.
     */
    @SerializedName(value = "ticket")
    public TicketJsonModel ticket;
}
