/*
 * Return-ticket payload: a uio string, the from and to stations, the train string, the wagon, and
 * a list of returned ticket documents read from "docs".
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReturnTicketJsonModel {
    @SerializedName("uio")
    public String uio;
    @SerializedName("from")
    public StationJsonModel from;
    @SerializedName("to")
    public StationJsonModel to;
    @SerializedName("train")
    public String train;
    @SerializedName("wagon")
    public WagonJsonModel wagon;
    @SerializedName("docs")
    public List<ReturnedTicketJsonModel> docs;
}
