/*
 * Gson body holding a single uid string under the key "uid".
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class UidJsonModel {
    @SerializedName("uid")
    public String uid;
}
