/*
 * Wagon as parsed from the server: class, type and scheme strings, a cost map, bedding and bonus
 * flags, and int counts.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;

/**
 * A class for wagon data parsing
 */
public class WagonJsonModel {
    /**
     * The JSON key "class" is a Java keyword, which is why the field is named wagonClass.
     */
    @SerializedName(value = "class")
    public String wagonClass;
    @SerializedName(value = "services")
    public int services;
    @SerializedName(value = "type")
    public String type;
    /**
     * A string-to-string map; because Gson fills a HashMap, the keys come back in no fixed order.
     */
    @SerializedName(value = "cost")
    public HashMap<String, String> cost;
    @SerializedName(value = "has_bedding")
    public boolean hasBedding;
    @SerializedName(value = "allow_bonus")
    public boolean allowBonus;
    @SerializedName(value = "scheme_type")
    public String schemeType;
    @SerializedName(value = "places_cnt")
    public int placesCnt;
    @SerializedName(value = "cost_reserve")
    public int costReserve;
    @SerializedName(value = "num")
    public int num;
}
