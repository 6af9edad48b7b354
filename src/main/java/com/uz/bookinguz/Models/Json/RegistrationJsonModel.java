/*
 * Registration request body for Gson: email, password, first and last names, phone, student number
 * and a bonus_agree flag, each mapped to its snake_case JSON key.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class RegistrationJsonModel {
    @SerializedName("email")
    public String email;
    @SerializedName("password")
    public String password;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("phone")
    public String phone;
    /**
     * Primitive boolean, so Gson always writes it, as false when never set.
     */
    @SerializedName("bonus_agree")
    public boolean bonusAgree;
    @SerializedName("stud_number")
    public String studentNumber;
}
