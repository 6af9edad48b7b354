/*
 * Response envelope whose "data" payload carries a result code and a uio list.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class UiosResponseModel extends CommonParams {
    @SerializedName("data")
    public UiosResultModel data;
}
