package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The main wrapper of bonus data
 */
public class BonusResponseJsonModel extends CommonParams {
    /**
     * Check data, then bonus, for null before use.
     */
    @SerializedName(value = "data")
    public BonusDataJsonModel data;
}
