/*
 * Adds an image string, under the JSON key image, to BaseResultModel.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class ImageInfo extends BaseResultModel
{
    @SerializedName("image")
    public String image;
}
