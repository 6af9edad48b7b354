package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The second level of list of tickets data
 */
public class TicketListDataJsonModel extends BaseResultModel {
    /**
     * Null, not an empty list, when the "tickets" key is missing.
     */
    @SerializedName(value = "tickets")
    public List<OrderWithDocs> tickets;
}
