/*
 * Top-level response that nests PdfDataJsonModel under "data" beside the CommonParams fields.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class PdfResponseJsonModel extends CommonParams {
    @SerializedName(value = "data")
    public PdfDataJsonModel data;
}
