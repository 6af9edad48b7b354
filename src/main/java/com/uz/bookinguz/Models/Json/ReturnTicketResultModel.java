/*
 * Result payload adding the "return_ticket" object to the inherited result code.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class ReturnTicketResultModel extends BaseResultModel {
    @SerializedName("return_ticket")
    public ReturnTicketJsonModel returnTicket;
}
