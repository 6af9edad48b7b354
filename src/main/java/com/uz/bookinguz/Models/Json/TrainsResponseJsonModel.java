package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for trains data parsing
 */
public class TrainsResponseJsonModel extends CommonParams {
    /**
     * Check data for null before reading its trains list.
     */
    @SerializedName(value = "data")
    public TrainsDataJsonModel data;

}
