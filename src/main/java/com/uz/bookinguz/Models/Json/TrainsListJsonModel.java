package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A class for trains data parsing
 */
public class TrainsListJsonModel {
    /**
     * Each item is one search segment with codes, date and train.
     */
    @SerializedName(value = "trains")
    public List<TrainSearchItemJsonModel> trains;
}
