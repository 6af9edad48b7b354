/*
 * Request body for one route search, with the same keys as RouteQueryJsonModel but no "time_to"
 * bound.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A model for one route search request
 */
public class RouteRequestJsonModel {
    @SerializedName(value = "from_code")
    public String fromCode;
    @SerializedName(value = "to_code")
    public String toCode;
    @SerializedName(value = "date")
    public String date;
    /**
     * All four fields are strings, passed on as given.
     */
    @SerializedName(value = "time_from")
    public String timeFrom;
}
