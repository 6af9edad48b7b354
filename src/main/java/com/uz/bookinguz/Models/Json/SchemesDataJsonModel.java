/*
 * Result payload pairing a list of SchemeJsonModel items with a hash string sent alongside them.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The second level of schemes data
 */
public class SchemesDataJsonModel extends BaseResultModel {
    @SerializedName(value = "hash")
    public String hash;
    @SerializedName(value = "schemes")
    public List<SchemeJsonModel> schemes;
}
