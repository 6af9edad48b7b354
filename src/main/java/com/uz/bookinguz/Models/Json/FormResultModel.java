/*
 * Result payload carrying a result code and the payment form read from the "form" key.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class FormResultModel extends BaseResultModel {
    @SerializedName("form")
    public PaymentFormJsonModel form;
}
