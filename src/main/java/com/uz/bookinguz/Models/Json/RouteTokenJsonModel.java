/*
 * Pairs an int index with a token string, both mapped by Gson.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class RouteTokenJsonModel {
    @SerializedName(value = "index")
    public int index;
    @SerializedName(value = "token")
    public String token;
}
