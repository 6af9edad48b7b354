/*
 * Result payload carrying an int "bonus_result_code"; a missing key leaves it at 0.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class BonusResultDataJsonModel extends BaseResultModel {
    @SerializedName(value = "bonus_result_code")
    public int bonusResultCode;

}
