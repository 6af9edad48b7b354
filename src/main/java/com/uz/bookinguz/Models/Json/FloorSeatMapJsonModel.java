package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;

/**
 * A class for seatmap data parsing
 */
public class FloorSeatMapJsonModel {
    /**
     * Keys are the JSON object's own keys, kept as strings even when they look numeric.
     */
    @SerializedName(value = "floor")
    public HashMap<String, Dimensions> floors;
}
