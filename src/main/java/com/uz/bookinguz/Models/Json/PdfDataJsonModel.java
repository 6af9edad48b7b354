/*
 * Result payload holding a PDF as one string under the "pdf" key.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class PdfDataJsonModel extends BaseResultModel {
    @SerializedName(value = "pdf")
    public String pdf;
}
