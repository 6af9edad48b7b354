/*
 * Holds an email and password pair that Gson maps to the keys email and password.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class Credentials
{
    @SerializedName("email")
    public String email;

    @SerializedName("password")
    public String password;
}
