/*
 * Response envelope whose "data" payload is read as a TicketsResponse object.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class UserDataResponseModel extends CommonParams {
    @SerializedName("data")
    public TicketsResponse data;
}
