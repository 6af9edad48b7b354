/*
 * Result payload adding the "uios" string list to the inherited result code.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UiosResultModel extends BaseResultModel {
    @SerializedName("uios")
    public List<String> uios;
}
