/*
 * Cost part of a ticket: int cost and return value, optional bonus figures, and a list of
 * services.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The cost data for the ticket
 */
public class TicketCostJsonModel {
    @SerializedName(value = "cost")
    public int cost;
    /**
     * An Integer, so null means the key was absent, whereas cost and returnValue read 0 in that
     * case.
     */
    @SerializedName(value = "bonus_added")
    public Integer bonusAdded;
    @SerializedName(value = "bonus_used")
    public Integer bonusUsed;
    @SerializedName(value = "return")
    public int returnValue;
    @SerializedName(value = "services")
    public List<ServicesJsonModel> services;
}
