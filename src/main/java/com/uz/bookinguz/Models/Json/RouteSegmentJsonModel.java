/*
 * One route segment: an int index, the departure and arrival TrainInfoJsonModel parts, and travel
 * and interchange durations kept as raw strings.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A segment in a route
 */
public class RouteSegmentJsonModel {
    /**
     * Defaults to 0 if the key is missing.
     */
    @SerializedName(value = "index")
    public int index;
    @SerializedName(value = "departure")
    public TrainInfoJsonModel departure;
    @SerializedName(value = "arrival")
    public TrainInfoJsonModel arrival;
    @SerializedName(value = "travel_time")
    public String travelTime;
    @SerializedName(value = "interchange_duration")
    public String interchangeDuration;
}
