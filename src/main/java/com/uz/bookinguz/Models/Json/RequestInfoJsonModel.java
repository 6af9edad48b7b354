/*
 * Request id and UTC date-time, both kept as raw strings exactly as they appear in the JSON.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class RequestInfoJsonModel {
    @SerializedName("request_id")
    public String requestId;
    @SerializedName("datetime_utc")
    public String datetimeUtc;
}
