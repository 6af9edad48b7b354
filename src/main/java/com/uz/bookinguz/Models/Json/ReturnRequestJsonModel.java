package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A class for passing information for return tickets request
 */
public class ReturnRequestJsonModel {
    @SerializedName(value = "uio")
    public String uio;
    /**
     * A null list drops the key under Gson's default settings.
     */
    @SerializedName(value = "return_uids")
    public List<String> returnUids;
}
