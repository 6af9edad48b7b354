/*
 * Request body naming a train on a date between two station codes, narrowed by wagon type and
 * class. TrainWagonJsonModel and PassengerRequestJsonModel extend it.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for train data parsing
 */
public class TrainQueryJsonModel {
    @SerializedName(value = "from_code")
    public String fromCode;
    @SerializedName(value = "to_code")
    public String toCode;
    @SerializedName(value = "date")
    public String date;
    @SerializedName(value = "train")
    public String train;
    @SerializedName(value = "wagon_type")
    public String wagonType;
    @SerializedName(value = "wagon_class")
    public String wagonClass;

}
