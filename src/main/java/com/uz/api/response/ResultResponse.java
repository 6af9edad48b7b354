/*
 * Result of PaymentApi.check: "data" is read as AccountInfo, and "value" as a list of untyped
 * elements.
 */
package com.uz.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResultResponse implements Serializable
{

    @SerializedName("data")
    @Expose
    private AccountInfo data;
    @SerializedName("value")
    @Expose
    private List<Object> value = null;

    public AccountInfo getData() {
        return data;
    }

}
