/*
 * Maps the JSON key "tkn" to the token string; this is the "vars" object of Vars.
 */
package com.uz.api.response.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TokenParam {

    @SerializedName("tkn")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }


}
