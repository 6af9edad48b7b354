/*
 * Gson-mapped bonus account: the account string, holder name, email and phone, plus the nested
 * places count read from the JSON key "count".
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class BonusAccountJsonModel {
    @SerializedName(value = "account")
    public String account;
    @SerializedName(value = "first_name")
    public String firstName;
    @SerializedName(value = "last_name")
    public String lastName;
    @SerializedName(value = "email")
    public String email;
    @SerializedName(value = "phone")
    public String phone;
    /**
     * Stays null when the "count" key is absent.
     */
    @SerializedName(value = "count")
    public PlacesCountJsonModel count;
}
