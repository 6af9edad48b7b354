/*
 * Gson body pairing a numeric bank code, read from the JSON key "bank", with an email address.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class BankDetailsJsonModel {
    @SerializedName("bank")
    public int bankCode;
    @SerializedName("email")
    public String email;
}
