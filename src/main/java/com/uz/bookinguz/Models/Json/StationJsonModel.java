package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for using in stations data parsing
 */
public class StationJsonModel {
    @SerializedName(value = "station_code")
    public String stationCode;
    @SerializedName(value = "station_title")
    public String stationTitle;
    /**
     * Kept as the received string; no date format is applied during parsing.
     */
    @SerializedName(value = "date")
    public String date;
}
