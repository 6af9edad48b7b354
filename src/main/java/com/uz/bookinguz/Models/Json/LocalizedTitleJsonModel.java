/*
 * One language's station entry, holding a title and a region string, either of which may be null.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class LocalizedTitleJsonModel {
    @SerializedName(value = "title")
    public String title;
    @SerializedName(value = "region")
    public String region;
}
