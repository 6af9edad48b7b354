package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;

/**
 * Information on stations update status
 */
public class StationsUpdateDataJsonModel extends BaseResultModel {
    /**
     * The type of update
     */
    @SerializedName(value = "update_type")
    public int updateType;

    /**
     * The update date and time
     */
    @SerializedName(value = "update_time")
    public String updateTime;

    /**
     * Information for all stations
     */
    @SerializedName(value = "stations")
    public HashMap<String, StationNamesJsonModel> stations;
}
