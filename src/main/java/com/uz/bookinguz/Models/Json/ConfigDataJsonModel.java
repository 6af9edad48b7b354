/*
 * Result payload whose remote config arrives as one raw string under "config".
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * Remote config data
 */
public class ConfigDataJsonModel extends BaseResultModel {
    @SerializedName(value = "config")
    public String config;
}
