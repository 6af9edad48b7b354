/*
 * Adds an int wagon number and train model to the TrainQueryJsonModel keys, and Gson writes the
 * inherited fields too.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for wagon data parsing
 */
public class TrainWagonJsonModel extends TrainQueryJsonModel {
    @SerializedName(value = "wagon_number")
    public int wagonNumber;
    @SerializedName(value = "train_model")
    public int trainModel;
}
