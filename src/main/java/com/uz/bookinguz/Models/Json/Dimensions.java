/*
 * Holds a width and height pair that Gson reads as floats, and is Serializable so it can pass
 * through Java serialization.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Dimensions implements Serializable
{
    @SerializedName("width")
    public float width;

    @SerializedName("height")
    public float height;
}
