/*
 * Wraps a single "uid" string for a JSON body or reply.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * The uid string
 */
public class UidJsonModel2 {
    @SerializedName(value = "uid")
    public String uid;
}
