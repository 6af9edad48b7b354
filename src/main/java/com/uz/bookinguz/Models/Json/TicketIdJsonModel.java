package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A ticket uid with its transportation type
 */
public class TicketIdJsonModel {
    @SerializedName(value = "uid")
    public String uid;
    /**
     * Primitive here, unlike the boxed transpType in TicketJsonModel; an absent key reads 0.
     */
    @SerializedName(value = "transp_type")
    public int transpType;
}
