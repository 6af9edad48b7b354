/*
 * Seat scheme: a scheme type string, a floor seat map read from "model" and the floor seats read
 * from "places".
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class SchemeJsonModel {
    @SerializedName("scheme_type")
    public String schemeType;
    @SerializedName("model")
    public FloorSeatMapJsonModel model;
    @SerializedName("places")
    public FloorSeatsJsonModel places;
}
