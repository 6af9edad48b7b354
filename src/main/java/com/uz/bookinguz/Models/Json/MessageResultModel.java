/*
 * Result payload pairing the result code with a text message read from the "msg" key.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class MessageResultModel extends BaseResultModel {
    @SerializedName("msg")
    public String message;
}
