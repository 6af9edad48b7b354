/*
 * Gson shape of a passenger: a uid string, first and last names, and a fiscal id, each mapped to
 * its snake_case JSON key.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class PassengerJsonModel {
    @SerializedName("uid")
    public String uid;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("fiscal_id")
    public String fiscalId;
}
