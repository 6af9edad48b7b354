package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Information about available wagons in the train
 */
public class WagonsDataJsonModel extends BaseResultModel {
    /**
     * Null, not an empty list, when the "wagons" key is absent.
     */
    @SerializedName(value = "wagons")
    public List<WagonJsonModel> wagons;
}
