/*
 * The "data" part of PayResponse, holding a "fault" and, under the key "f", a Vars object with
 * token and type parameters.
 */
package com.uz.api.response.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.uz.api.core.model.response.Fault;

public final class ErrorDetails{

    @SerializedName("fault")
    @Expose
    private Fault fault;
    @SerializedName("f")
    @Expose
    private Vars f;


    public Fault getFault() {
        return fault;
    }

    public Vars getF() {
        return f;
    }


}
