/*
 * Maps the JSON key id onto the itemId field for Gson.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class ItemIdHolder
{
    @SerializedName("id")
    public String itemId;
}
