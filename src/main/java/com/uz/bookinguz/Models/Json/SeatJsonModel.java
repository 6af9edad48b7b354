/*
 * One seat on a seat map, with float placement and size read from the short keys x, y, w and h,
 * plus pos, num, type and headrest strings. It is Serializable, and so are all of its field types.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A class for seat data parsing
 */
public class SeatJsonModel implements Serializable {
    @SerializedName(value = "x")
    public float coordX;
    @SerializedName(value = "y")
    public float coordY;
    @SerializedName(value = "w")
    public float width;
    @SerializedName(value = "h")
    public float height;
    /**
     * Separate from coordX and coordY, it is kept as the raw "pos" string.
     */
    @SerializedName(value = "pos")
    public String position;
    @SerializedName(value = "num")
    public String seatNumber;
    @SerializedName(value = "type")
    public String seatType;
    @SerializedName(value = "headrest")
    public String headrest;
}
