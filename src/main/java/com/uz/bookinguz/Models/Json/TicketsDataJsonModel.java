package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The second level of ticket list data
 */
public class TicketsDataJsonModel extends BaseResultModel {
    /**
     * Null when the response holds no "tickets" key.
     */
    @SerializedName(value = "tickets")
    public List<OrderWithDocs> tickets;
}
