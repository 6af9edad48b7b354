/*
 * Holds the "all" object of "pay_amounts", read as an Amount.
 */
package com.uz.api.response.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PayAmounts {

    @SerializedName("all")
    @Expose
    private Amount all;


    public Amount getAll() {
        return all;
    }

}
