package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The user information for a bonus account
 */

public class UserDataJsonModel extends BaseResultModel {
    /**
     * Null when the response carries no "user" object.
     */
    @SerializedName(value = "user")
    public UserJsonModel user;
}
