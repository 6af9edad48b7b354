/*
 * Train running between two stations: station objects, train number, travel time, total places, an
 * int category and permission flags. TrainWithWagonsJsonModel extends it and adds the train model
 * and wagon types.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * Train information between two stations
 */
public class TrainInfoJsonModel {
    @SerializedName(value = "from")
    public StationJsonModel fromStation;
    @SerializedName(value = "to")
    public StationJsonModel toStation;
    @SerializedName(value = "number")
    public String number;
    @SerializedName(value = "travel_time")
    public String travelTime;
    /**
     * Parses to 0 when the key is absent.
     */
    @SerializedName(value = "total_places")
    public int totalPlaces;
    @SerializedName(value = "category")
    public int category;
    /**
     * Primitive booleans, so any flag missing from the JSON parses as false and absence reads as
     * not allowed.
     */
    @SerializedName(value = "allow_stud")
    public boolean allowStud;
    @SerializedName(value = "allow_transportation")
    public boolean allowTransportation;
    @SerializedName(value = "allow_booking")
    public boolean allowBooking;
    @SerializedName(value = "allow_roundtrip")
    public boolean allowRoundtrip;
    @SerializedName(value = "is_europe")
    public boolean isEurope;
}
