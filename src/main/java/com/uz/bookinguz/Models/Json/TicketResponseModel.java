/*
 * Response envelope whose "data" payload carries a result code and the ticket pair.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class TicketResponseModel extends CommonParams {
    @SerializedName("data")
    public TicketResultModel data;
}
