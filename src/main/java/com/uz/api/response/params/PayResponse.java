/*
 * Result of PaymentApi.initSession: an integer "error", a "data" object read as ErrorDetails, and
 * "value" as a list of untyped elements.
 */
package com.uz.api.response.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PayResponse {

    @SerializedName("error")
    @Expose
    private Integer error;
    @SerializedName("data")
    @Expose
    private ErrorDetails data;
    @SerializedName("value")
    @Expose
    private List<Object> value = null;


    public Integer getError() {
        return error;
    }

    public ErrorDetails getData() {
        return data;
    }


}
