package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for wagons data parsing
 */
public class WagonsResponseJsonModel extends CommonParams {
    /**
     * Check data for null before reading its wagons.
     */
    @SerializedName(value = "data")
    public WagonsDataJsonModel data;
}
