/*
 * Condensed ticket used for lists: stations, train, wagon, place, order date and uid, plus two int
 * counters.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A short ticket information
 */
public class TicketShortJsonModel {
    @SerializedName(value = "from")
    public StationJsonModel fromStation;
    @SerializedName(value = "to")
    public StationJsonModel toStation;
    @SerializedName(value = "train")
    public String train;
    @SerializedName(value = "wagon")
    public WagonJsonModel wagon;
    @SerializedName(value = "place")
    public String place;
    @SerializedName(value = "date_ordered")
    public String dateOrdered;
    @SerializedName(value = "uid")
    public String uid;
    /**
     * Primitive ints, so missing counters parse as 0 and cannot be told apart from a real zero.
     */
    @SerializedName(value = "count_added")
    public int countAdded;
    @SerializedName(value = "count_used")
    public int countUsed;
}
