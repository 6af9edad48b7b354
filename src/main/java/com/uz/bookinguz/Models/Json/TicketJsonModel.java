/*
 * Full ticket as parsed by Gson: route stations, train, wagon, place, cost breakdown, passenger
 * name, order dates, flags, identifiers, and nested fiscal and privilege objects. Wrapper types
 * such as Boolean and Integer stay null when the server omits their key, so readers must check
 * them before unboxing, while the primitive ticketType falls back to 0.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * A full ticket information
 */
public class TicketJsonModel {
    /**
     * Reuses StationJsonModel, giving code, title and date strings for each end.
     */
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
    @SerializedName(value = "cost")
    public TicketCostJsonModel cost;
    @SerializedName(value = "first_name")
    public String firstName;
    @SerializedName(value = "last_name")
    public String lastName;
    @SerializedName(value = "date_ordered")
    public String dateOrdered;
    @SerializedName(value = "reserve_date")
    public String reserveDate;
    @SerializedName(value = "is_electronic")
    public Boolean isElectronic;
    @SerializedName(value = "is_europe")
    public Boolean isEurope;
    @SerializedName(value = "allow_transportation")
    public Boolean allowTransportation;
    @SerializedName(value = "uio")
    public String uio;
    @SerializedName(value = "transp_type")
    public Integer transpType;
    @SerializedName(value = "uid")
    public String uid;
    @SerializedName(value = "travel_uid")
    public String travelUid;
    @SerializedName(value = "place_type")
    public Integer placeType;
    @SerializedName(value = "child_birthday")
    public String childBirthday;
    @SerializedName(value = "ticket_type")
    public int ticketType;
    /**
     * An Integer here, whereas WagonJsonModel.services is an int and TicketCostJsonModel.services
     * is a list.
     */
    @SerializedName(value = "services")
    public Integer services;
    @SerializedName(value = "fiscal")
    public ItemIdHolder fiscal;
    @SerializedName(value = "privilege")
    public DocumentJsonModel privilege;
}
