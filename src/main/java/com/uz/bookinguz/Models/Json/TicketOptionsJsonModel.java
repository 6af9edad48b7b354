/*
 * Ticket options layered on the passenger request fields: a bedding flag, a services value, child
 * and student values, and a bonus mode.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class TicketOptionsJsonModel extends PassengerRequestJsonModel {
    /**
     * The Boolean and Integer wrappers stay null when unset, and Gson omits null fields by
     * default; the primitive services field is always written.
     */
    @SerializedName("no_bedding")
    public Boolean noBedding;
    @SerializedName("services")
    public int services;
    @SerializedName("child")
    public String child;
    @SerializedName("stud")
    public String stud;
    @SerializedName("bonus_mode")
    public Integer bonusMode;
}
