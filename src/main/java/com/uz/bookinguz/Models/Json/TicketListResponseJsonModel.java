package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The top level of list of tickets data
 */
public class TicketListResponseJsonModel extends CommonParams {
    /**
     * Same shape as TicketsResponseJsonModel: data holds a tickets list of OrderWithDocs.
     */
    @SerializedName(value = "data")
    public TicketListDataJsonModel data;
}
