/*
 * Response envelope whose "data" payload carries only the inherited result code, with no other
 * fields.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class EmptyResponseModel extends CommonParams {
    @SerializedName("data")
    public EmptyResultModel data;
}
