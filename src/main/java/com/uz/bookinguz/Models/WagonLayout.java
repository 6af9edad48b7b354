/*
 * Combines a wagon scheme type with its seat category map and its seat status map, both built from
 * the same scheme JSON in fromJson.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.SchemeJsonModel;

import java.io.Serializable;

public class WagonLayout
        implements Serializable {

    private String wagonType;
    private PlaceCategoryMap placeMap;
    private PlaceStatusMap statusMap;

    public static WagonLayout fromJson(SchemeJsonModel obj) {
        WagonLayout wagonLayout = new WagonLayout();
        wagonLayout.wagonType = obj.schemeType;
        // Each nested fromJson reads a field of the map it is given, so obj.model and obj.places
        // must be non-null.
        wagonLayout.placeMap = PlaceCategoryMap.fromJson(obj.model);
        wagonLayout.statusMap = PlaceStatusMap.fromJson(obj.places);
        return wagonLayout;
    }

    public PlaceCategoryMap getPlaceMap() {
        return placeMap;
    }

    public PlaceStatusMap getStatusMap() {
        return statusMap;
    }
}
