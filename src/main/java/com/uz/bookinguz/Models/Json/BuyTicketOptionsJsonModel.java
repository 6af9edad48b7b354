/*
 * Ticket options extended with the buy_uio string, serialized by Gson alongside the inherited
 * option fields.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class BuyTicketOptionsJsonModel extends TicketOptionsJsonModel {
    @SerializedName("buy_uio")
    public String buyUio;
}
