package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The top level of schemes data
 */
public class SchemesResponseJsonModel extends CommonParams {
    /**
     * Null when the response has no "data" object; check before reading.
     */
    @SerializedName(value = "data")
    public SchemesDataJsonModel data;
}
