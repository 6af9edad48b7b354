package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A wrapper for a trains list with extra data for wagon information
 */
public class TrainsWithWagonsResponseJsonModel extends CommonParams {
    /**
     * Null when the response has no "data" object.
     */
    @SerializedName(value = "data")
    public TrainsWithWagonsDataJsonModel data;

}
