/*
 * Result of PaymentApi.login: "data" is a PaymentResponse carrying fault and token, and "value" is
 * a list of untyped elements.
 */
package com.uz.api.response.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class PaymentDataResponse implements Serializable
{

    @SerializedName("data")
    @Expose
    private PaymentResponse data;
    @SerializedName("value")
    @Expose
    private List<Object> value = null;

    public PaymentResponse getData() {
        return data;
    }

}
