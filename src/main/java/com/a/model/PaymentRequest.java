/*
 * Gson-mapped holder for a URL, an HTTP method and string form data, read from the keys url,
 * method and data.
 */
package com.a.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PaymentRequest {

    @SerializedName("url")
    public String url;
    @SerializedName("method")
    public String method;
    @SerializedName("data")
    public Map<String, String> data;

}
