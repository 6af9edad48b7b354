/*
 * Gson shape of a document identified by its serial and number, both kept as strings.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class DocumentJsonModel {
    @SerializedName("serial")
    public String serial;
    @SerializedName("number")
    public String number;
}
