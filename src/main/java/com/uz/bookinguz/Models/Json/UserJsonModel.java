/*
 * User profile for a bonus account: name, email, phone, "stud_number" and bonus, all held as
 * strings.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The user information for a bonus account
 */

public class UserJsonModel {
    @SerializedName(value = "first_name")
    public String firstName;
    @SerializedName(value = "last_name")
    public String lastName;
    @SerializedName(value = "email")
    public String email;
    @SerializedName(value = "phone")
    public String phone;
    @SerializedName(value = "stud_number")
    public String studNumber;
    /**
     * A plain string, unlike BonusDataJsonModel.bonus, which is a nested BonusAccountJsonModel.
     */
    @SerializedName(value = "bonus")
    public String bonus;
}
