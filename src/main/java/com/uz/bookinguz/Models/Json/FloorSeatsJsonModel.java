package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.List;

/**
 * A class for seats data parsing
 */
public class FloorSeatsJsonModel {
    /**
     * Each JSON key maps to its own seat list; keys stay strings.
     */
    @SerializedName(value = "floor")
    public HashMap<String, List<SeatJsonModel>> floors;

}
