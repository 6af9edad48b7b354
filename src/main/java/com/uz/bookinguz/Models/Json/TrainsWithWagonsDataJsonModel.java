package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A trains list with extra data for wagon information
 */
public class TrainsWithWagonsDataJsonModel extends BaseResultModel {
    /**
     * Each train carries its wagon types alongside the TrainInfoJsonModel fields.
     */
    @SerializedName(value = "trains")
    public List<TrainWithWagonsJsonModel> trains;
}
