/*
 * Result payload of a routes search: the route segments, a token string and an int count.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Information for all routes search request
 */
public class RoutesDataJsonModel extends BaseResultModel {
    @SerializedName(value = "routes")
    public List<RouteSegmentJsonModel> routes;
    @SerializedName(value = "token")
    public String token;
    /**
     * Read from the server rather than derived from routes.size().
     */
    @SerializedName(value = "count")
    public int count;
}
