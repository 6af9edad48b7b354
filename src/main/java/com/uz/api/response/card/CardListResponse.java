/*
 * The "cards" list of a card listing, with fault and token inherited from BaseResponse; cards is
 * null when the key is absent.
 */
package com.uz.api.response.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.uz.api.response.BaseResponse;

import java.util.List;

public final class CardListResponse extends BaseResponse {

    @SerializedName("cards")
    @Expose
    private List<Card> cards;


    public List<Card> getCards() {
        return cards;
    }

}
