/*
 * One search item with from and to station codes, a date and a train string, as listed in
 * TrainsListJsonModel.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A basic search request model for one segment
 */
public class TrainSearchItemJsonModel {
    @SerializedName(value = "from_code")
    public String fromCode;
    @SerializedName(value = "to_code")
    public String toCode;
    @SerializedName(value = "date")
    public String date;
    @SerializedName(value = "train")
    public String train;
}
