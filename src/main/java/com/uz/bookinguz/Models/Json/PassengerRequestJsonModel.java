package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for passing information for order ticket request
 */
public class PassengerRequestJsonModel extends TrainWagonJsonModel {
    /**
     * Adds passenger keys on top of the inherited train, wagon and query keys.
     */
    @SerializedName(value = "last_name")
    public String lastName;
    @SerializedName(value = "first_name")
    public String firstName;
    @SerializedName(value = "place")
    public String place;
    @SerializedName(value = "captcha")
    public String captcha;
}
