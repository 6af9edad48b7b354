package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A short ticket data for list of tickets
 */
public class ShortTicketsDataJsonModel extends BaseResultModel {
    /**
     * Null, not an empty list, when the "tickets" key is absent.
     */
    @SerializedName(value = "tickets")
    public List<TicketShortJsonModel> tickets;
}
