package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for places data parsing
 */
public class PlacesResponseJsonModel extends CommonParams {
    /**
     * Null when the response has no "data" object.
     */
    @SerializedName(value = "data")
    public PlacesDataJsonModel data;
}
