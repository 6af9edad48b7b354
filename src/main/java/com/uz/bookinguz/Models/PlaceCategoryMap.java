/*
 * Wraps the floors map of a seat map JSON model, which is keyed by string and holds Dimensions
 * values.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.Dimensions;
import com.uz.bookinguz.Models.Json.FloorSeatMapJsonModel;

import java.io.Serializable;
import java.util.HashMap;

public class PlaceCategoryMap
        implements Serializable {

    private HashMap<String, Dimensions> categories;

    public static PlaceCategoryMap fromJson(FloorSeatMapJsonModel obj) {
        PlaceCategoryMap map = new PlaceCategoryMap();
        // The JSON model's map is kept and not copied. Serializing this object needs Dimensions to
        // be Serializable as well.
        map.categories = obj.floors;
        return map;
    }

    public HashMap<String, Dimensions> getCategories() {
        return categories;
    }
}
