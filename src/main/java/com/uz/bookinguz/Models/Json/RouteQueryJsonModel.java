/*
 * Request body for a routes search: from and to station codes, a date string, and a time window
 * running from "time_from" to "time_to".
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for passing information for routes request
 */
public class RouteQueryJsonModel {
    @SerializedName(value = "from_code")
    public String fromCode;
    @SerializedName(value = "to_code")
    public String toCode;
    @SerializedName(value = "date")
    public String date;
    @SerializedName(value = "time_from")
    public String timeFrom;
    @SerializedName(value = "time_to")
    public String timeTo;
}
