/*
 * Request body that Gson writes with an int device OS id and the config version string.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

/**
 * Device information for remote config request
 */
public class ConfigRequestJsonModel {
    @SerializedName(value = "device_os_id")
    public int deviceOsId;
    @SerializedName(value = "config_version")
    public String configVersion;
}
