/*
 * Gson body holding a single email field, serialized under the key "email".
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class EmailJsonModel {
    @SerializedName("email")
    public String email;
}
