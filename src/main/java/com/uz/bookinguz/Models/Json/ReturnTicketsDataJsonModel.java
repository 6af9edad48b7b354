package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The second level of return tickets data
 */
public class ReturnTicketsDataJsonModel extends BaseResultModel {
    /**
     * Null, not an empty list, when the "tickets" key is absent.
     */
    @SerializedName(value = "tickets")
    public List<OrderTicket> tickets;
}
