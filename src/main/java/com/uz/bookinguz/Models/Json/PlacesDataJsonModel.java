/*
 * Result payload describing the places in a wagon, plus its scheme type string.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.List;

/**
 * Information for places available in the wagon
 */
public class PlacesDataJsonModel extends BaseResultModel {
    /**
     * Gson builds a HashMap from the JSON object, so key order is lost, while each list keeps its
     * array order.
     */
    @SerializedName(value = "places")
    public HashMap<String, List<String>> places;
    @SerializedName(value = "scheme_type")
    public String schemeType;

}
