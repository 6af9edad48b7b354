package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The top level of a bonus request result
 */
public class BonusResultResponseJsonModel extends CommonParams {
    /**
     * The result code sits in data, which may be null.
     */
    @SerializedName(value = "data")
    public BonusResultDataJsonModel data;
}
