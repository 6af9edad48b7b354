package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * Information for the individual route search request
 */
public class RouteResponseJsonModel extends CommonParams {
    /**
     * Check data for null before reaching the route inside.
     */
    @SerializedName(value = "data")
    public RouteDataJsonModel data;
}
