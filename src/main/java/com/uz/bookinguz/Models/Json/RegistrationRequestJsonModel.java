/*
 * Request body for bonus account registration, holding name, contacts, a consent flag,
 * "stud_number" and the captcha answer.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for passing information for registration of bonus account request
 */
public class RegistrationRequestJsonModel {
    @SerializedName(value = "first_name")
    public String firstName;
    @SerializedName(value = "last_name")
    public String lastName;
    @SerializedName(value = "email")
    public String email;
    @SerializedName(value = "phone")
    public String phone;
    /**
     * A primitive, so Gson always writes it, and an unset flag goes out as false.
     */
    @SerializedName(value = "bonus_agree")
    public boolean bonusAgree;
    /**
     * Under default Gson settings null strings are skipped, so optional fields left unset are
     * omitted from the body.
     */
    @SerializedName(value = "stud_number")
    public String studNumber;
    @SerializedName(value = "captcha")
    public String captcha;
}
