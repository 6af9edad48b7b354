/*
 * Holds the "fault" and "token" fields shared by its subclasses; @Expose has no effect here,
 * because RetryingApiClient's Gson never enables excludeFieldsWithoutExposeAnnotation.
 */
package com.uz.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.uz.api.core.model.response.Fault;

import java.io.Serializable;

public class BaseResponse implements Serializable
{

    @SerializedName("fault")
    @Expose
    private Fault fault;
    @SerializedName("token")
    @Expose
    private String token;

    public Fault getFault() {
        return fault;
    }

    public String getToken() {
        return token;
    }

}
