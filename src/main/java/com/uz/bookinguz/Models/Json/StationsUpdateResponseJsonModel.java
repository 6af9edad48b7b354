package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The top level of stations update data
 */
public class StationsUpdateResponseJsonModel extends CommonParams {
    /**
     * Null if the response lacks "data"; the station map sits one level deeper.
     */
    @SerializedName(value = "data")
    public StationsUpdateDataJsonModel data;
}
