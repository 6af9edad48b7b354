/*
 * Carries the OrderTicket entries found under the tickets key, on top of BaseResultModel.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TicketsResponse extends BaseResultModel
{
    @SerializedName("tickets")
    public List<OrderTicket> tickets;
}
