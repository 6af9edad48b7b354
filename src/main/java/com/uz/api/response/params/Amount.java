/*
 * Holds the integer "amount" key; the boxed Integer stays null when the key is missing.
 */
package com.uz.api.response.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Amount {

    @SerializedName("amount")
    @Expose
    private Integer amount;


    public Integer getAmount() {
        return amount;
    }


}
