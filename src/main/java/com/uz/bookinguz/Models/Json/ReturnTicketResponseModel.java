/*
 * Response envelope whose "data" payload carries a result code and a return ticket.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class ReturnTicketResponseModel extends CommonParams {
    @SerializedName("data")
    public ReturnTicketResultModel data;
}
