/*
 * Extends the ticket model with order data: the order id and number, the return date, barcode and
 * pdf strings, and the paid ticket's UidJsonModel under payed_ticket. A missing ticket_state key
 * leaves the primitive int at 0.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class OrderTicket extends TicketJsonModel
{
    @SerializedName("order_id")
    public String orderId;

    @SerializedName("order_num")
    public String orderNum;

    @SerializedName("return_date")
    public String returnDate;

    @SerializedName("ticket_state")
    public int ticketState;

    @SerializedName("barcode")
    public String barcode;

    @SerializedName("pdf")
    public String pdf;

    @SerializedName("payed_ticket")
    public UidJsonModel payedTicket;
}
