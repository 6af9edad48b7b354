/*
 * Adds an ImageInfo under the data key to the common envelope parameters.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class ImageResult extends CommonParams
{
    @SerializedName("data")
    public ImageInfo data;
}
