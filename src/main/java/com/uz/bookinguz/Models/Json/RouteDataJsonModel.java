package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * Information for the individual route search request
 */
public class RouteDataJsonModel extends BaseResultModel {
    /**
     * A single segment, unlike the list in RoutesDataJsonModel.
     */
    @SerializedName(value = "route")
    public RouteSegmentJsonModel route;
}
