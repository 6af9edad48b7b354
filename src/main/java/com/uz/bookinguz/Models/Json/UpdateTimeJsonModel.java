package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * Information for an update time
 */
public class UpdateTimeJsonModel {
    /**
     * No date parsing happens here; the value stays the received string.
     */
    @SerializedName(value = "update_time")
    public String updateTime;
}
