/*
 * Gson body holding a list of uio strings under the key "uios".
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UiosJsonModel {
    @SerializedName("uios")
    public List<String> uios;
}
