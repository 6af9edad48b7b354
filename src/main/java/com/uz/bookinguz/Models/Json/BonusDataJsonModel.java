/*
 * Result payload that adds the bonus account under "bonus" to the fields of BaseResultModel.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class BonusDataJsonModel extends BaseResultModel {
    @SerializedName(value = "bonus")
    public BonusAccountJsonModel bonus;

}
