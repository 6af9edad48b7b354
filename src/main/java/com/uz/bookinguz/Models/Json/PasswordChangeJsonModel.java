/*
 * Request body sending two strings, "password_new" and "password", mapped by Gson.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class PasswordChangeJsonModel {
    @SerializedName(value = "password_new")
    public String passwordNew;
    @SerializedName(value = "password")
    public String password;
}
