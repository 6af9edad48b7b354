package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * Information for all routes search request
 */
public class RoutesResponseJsonModel extends CommonParams {
    /**
     * The routes list, token and count all sit inside data.
     */
    @SerializedName(value = "data")
    public RoutesDataJsonModel data;

}
