/*
 * Result of link, resend, verify and registerCard; "data" is read as BaseResponse, so only its
 * fault and token are kept.
 */
package com.uz.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WrappedResponse implements Serializable
{

    @SerializedName("data")
    @Expose
    private BaseResponse data;
    @SerializedName("value")
    @Expose
    private List<Object> value = null;

    public BaseResponse getData() {
        return data;
    }

}
