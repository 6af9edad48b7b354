/*
 * Gson base for response payloads; each result model here inherits its result_code field.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class BaseResultModel {
    @SerializedName("result_code")
    public int resultCode;

}
