package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A full ticket for order request
 */
public class TicketResultDataJsonModel extends BaseResultModel {
    /**
     * Same ticket model as TicketDataJsonModel; null when "ticket" is absent.
     */
    @SerializedName(value = "ticket")
    public TicketJsonModel ticket;
}
