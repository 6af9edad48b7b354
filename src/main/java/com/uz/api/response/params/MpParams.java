/*
 * Holds the "clientId" and "msisdn" strings of the "mp_params" object in PayParams; each is null
 * when absent.
 */
package com.uz.api.response.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MpParams {

    @SerializedName("clientId")
    @Expose
    private String clientId;

    @SerializedName("msisdn")
    @Expose
    private String msisdn;

    public String getClientId() {
        return clientId;
    }

    public String getMsisdn() {
        return msisdn;
    }

}
