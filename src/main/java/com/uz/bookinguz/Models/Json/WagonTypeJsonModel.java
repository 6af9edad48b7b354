package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A specific class with extra data for wagon information
 */
public class WagonTypeJsonModel {
    @SerializedName(value = "class")
    public String wagonClass;
    /**
     * An int here, while PlacesDataJsonModel maps the same key to lists.
     */
    @SerializedName(value = "places")
    public int places;
    @SerializedName(value = "type")
    public String type;
}
