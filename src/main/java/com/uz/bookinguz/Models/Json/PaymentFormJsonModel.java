/*
 * Payment form description: the target url, plus the POST field names and values from "post", kept
 * as a string-to-string map.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PaymentFormJsonModel {
    @SerializedName("url")
    public String url;
    @SerializedName("post")
    public HashMap<String, String> postFields;
}
