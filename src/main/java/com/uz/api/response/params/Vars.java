/*
 * The object under key "f" of ErrorDetails, reading "vars" as a TokenParam and "types_params" as a
 * TypeParams.
 */
package com.uz.api.response.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Vars {

    @SerializedName("vars")
    @Expose
    private TokenParam vars;
    @SerializedName("types_params")
    @Expose
    private TypeParams typesParams;

    public TokenParam getVars() {
        return vars;
    }

    public TypeParams getTypesParams() {
        return typesParams;
    }

}
