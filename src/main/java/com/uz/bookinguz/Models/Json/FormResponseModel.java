/*
 * Response envelope whose "data" payload holds a result code plus a payment form.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class FormResponseModel extends CommonParams {
    @SerializedName("data")
    public FormResultModel data;
}
