package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Train information with extra data for wagon information
 */
public class TrainWithWagonsJsonModel extends TrainInfoJsonModel {
    /**
     * Adds these keys to every key TrainInfoJsonModel already maps.
     */
    @SerializedName(value = "train_model")
    public int trainModel;
    @SerializedName(value = "wagon_types")
    public List<WagonTypeJsonModel> wagonTypes;
}
