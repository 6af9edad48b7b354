/*
 * Filter body for a tickets request: a paid-date range as strings, a list of ticket types, an
 * electronic flag and paging values.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Filter for tickets request
 */
public class TicketsFilterJsonModel {
    @SerializedName(value = "date_payed_from")
    public String datePayedFrom;
    @SerializedName(value = "date_payed_till")
    public String datePayedTill;
    @SerializedName(value = "ticket_type")
    public List<Integer> ticketTypes;
    /**
     * A Boolean so it can stay null and be left out under default Gson null handling.
     */
    @SerializedName(value = "is_electronic")
    public Boolean isElectronic;
    /**
     * Primitive ints are always written, so unset paging sends a limit of 0 and an offset of 0.
     */
    @SerializedName(value = "limit")
    public int limit;
    @SerializedName(value = "offset")
    public int offset;
}
