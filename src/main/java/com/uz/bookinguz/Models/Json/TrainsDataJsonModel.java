package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A class for using in trains data parsing
 */
public class TrainsDataJsonModel extends BaseResultModel {
    /**
     * Null, not an empty list, when the "trains" key is absent.
     */
    @SerializedName(value = "trains")
    public List<TrainRouteTrainJsonModel> trains;

}
