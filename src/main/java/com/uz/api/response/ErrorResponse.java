/*
 * Result of PaymentApi.deleteCard, read from the JSON keys "error" (a string) and "value" (a list
 * of untyped elements).
 */
package com.uz.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ErrorResponse {

    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("value")
    @Expose
    private List<Object> value = null;

    public String getError() {
        return error;
    }


}
