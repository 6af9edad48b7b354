/*
 * Wraps the floors map of a seats JSON model, where each string key maps to a list of seat models.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.FloorSeatsJsonModel;
import com.uz.bookinguz.Models.Json.SeatJsonModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PlaceStatusMap
        implements Serializable {

    private HashMap<String, List<SeatJsonModel>> placeStatuses;

    public static PlaceStatusMap fromJson(FloorSeatsJsonModel obj) {
        PlaceStatusMap map = new PlaceStatusMap();
        // The map is kept by reference, so changes to the JSON model's map show here. Serializing
        // needs SeatJsonModel to be Serializable.
        map.placeStatuses = obj.floors;
        return map;
    }

    public HashMap<String, List<SeatJsonModel>> getPlaceStatuses() {
        return placeStatuses;
    }
}
