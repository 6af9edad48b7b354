package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A short ticket data for list of tickets
 */
public class ShortTicketsResponseJsonModel extends CommonParams {
    /**
     * Data wraps the short tickets list and may be null.
     */
    @SerializedName(value = "data")
    public ShortTicketsDataJsonModel data;
}
