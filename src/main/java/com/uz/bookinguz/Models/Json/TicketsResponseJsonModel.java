package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The top level of ticket list data
 */
public class TicketsResponseJsonModel extends CommonParams {
    /**
     * The tickets list is read from data, which may itself be null.
     */
    @SerializedName(value = "data")
    public TicketsDataJsonModel data;
}
