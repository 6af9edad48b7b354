package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The top level of return tickets data
 */
public class ReturnTicketsResponseJsonModel extends CommonParams {
    /**
     * The returned tickets list sits in data, which may be null.
     */
    @SerializedName(value = "data")
    public ReturnTicketsDataJsonModel data;
}
