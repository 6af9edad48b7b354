/*
 * Groups a ticket model under an order id and carries the order's documents as
 * ReturnedTicketJsonModel entries, along with an integer ticket state.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderWithDocs extends TicketJsonModel
{
    @SerializedName("order_id")
    public String orderId;

    @SerializedName("docs")
    public List<ReturnedTicketJsonModel> docs;

    @SerializedName("ticket_state")
    public int ticketState;
}
