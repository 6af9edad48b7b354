/*
 * One entry of a card list, read from the capitalised JSON keys "Name", "Value1" and "UniqueId";
 * these fields have no @Expose, which the Gson used here does not require.
 */
package com.uz.api.response.card;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card  implements Serializable
{

    @SerializedName("Name")
    private String name;
    @SerializedName("Value1")
    private String value1;

    @SerializedName("UniqueId")
    private String uniqueId;


    public String getName() {
        return name;
    }


    public String getValue1() {
        return value1;
    }

    public String getUniqueId() {
        return uniqueId;
    }


}
