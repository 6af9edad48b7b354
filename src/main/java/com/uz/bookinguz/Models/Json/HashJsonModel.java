package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A class for hash string parsing
 */
public class HashJsonModel {
    /**
     * Null when the response has no "hash" key, since Gson leaves absent fields unset.
     */
    @SerializedName(value = "hash")
    public String hash;

}
