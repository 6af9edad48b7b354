package com.uz.api.core.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Error block of a masterpass reply ("fault"): a code such as "5001" (OTP needed) or "5008"
 * (SMS code needed) and its text. Null in the reply when the call went through.
 */
public class Fault implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("message")
    @Expose
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
