package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * Response with remote config data
 */
public class ConfigResponseJsonModel extends CommonParams {
    /**
     * Null when the response has no "data" object.
     */
    @SerializedName(value = "data")
    public ConfigDataJsonModel data;
}
