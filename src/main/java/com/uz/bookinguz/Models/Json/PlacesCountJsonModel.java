/*
 * Three integer seat counts read from the JSON keys total, pay and used; each stays 0 when its key
 * is absent.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class PlacesCountJsonModel {
    @SerializedName("total")
    public int total;
    @SerializedName("pay")
    public int pay;
    @SerializedName("used")
    public int used;
}
