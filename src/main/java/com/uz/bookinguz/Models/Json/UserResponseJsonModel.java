package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The user information for a bonus account
 */

public class UserResponseJsonModel extends CommonParams {
    /**
     * The user sits in data.user; both levels can be null.
     */
    @SerializedName(value = "data")
    public UserDataJsonModel data;
}
