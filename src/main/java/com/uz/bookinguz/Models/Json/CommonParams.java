/*
 * Holds the envelope fields that Gson maps to snake_case JSON keys through @SerializedName, and
 * ImageResult extends it with its data payload. Every value is kept as a string, including
 * datetime_utc and time_stop, so any parsing is left to the caller.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class CommonParams
{
    @SerializedName("tran_id")
    public String tranId;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("version")
    public String version;

    @SerializedName("request_id")
    public String requestId;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("datetime_utc")
    public String datetimeUtc;

    @SerializedName("lang")
    public String lang;

    @SerializedName("time_stop")
    public String timeStop;
}
