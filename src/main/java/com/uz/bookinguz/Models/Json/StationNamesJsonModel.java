package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * Information on names for a station on different languages
 */
public class StationNamesJsonModel {
    @SerializedName(value = "uk")
    public LocalizedTitleJsonModel uk;
    @SerializedName(value = "ru")
    public LocalizedTitleJsonModel ru;
    @SerializedName(value = "en")
    public LocalizedTitleJsonModel en;
    /**
     * Primitive boolean: an absent key reads as false, the same as an explicit false.
     */
    @SerializedName(value = "deleted")
    public boolean deleted;
}
