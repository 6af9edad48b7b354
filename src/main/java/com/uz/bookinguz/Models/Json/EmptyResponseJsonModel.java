package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The top level of a response
 */
public class EmptyResponseJsonModel extends CommonParams {
    /**
     * Data carries only the inherited BaseResultModel fields.
     */
    @SerializedName(value = "data")
    public EmptyDataJsonModel data;
}
