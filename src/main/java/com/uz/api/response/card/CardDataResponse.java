/*
 * Result of PaymentApi.listCards: "data" holds a CardListResponse with the cards, and "value" is a
 * list of untyped elements.
 */
package com.uz.api.response.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class CardDataResponse implements Serializable
{

    @SerializedName("data")
    @Expose
    private CardListResponse data;
    @SerializedName("value")
    @Expose
    private List<Object> value = null;

    public CardListResponse getData() {
        return data;
    }
}
