/*
 * The "types_params" object of Vars; only its key "9" is read, into a PayParams, and Gson drops
 * any other keys.
 */
package com.uz.api.response.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TypeParams {

    @SerializedName("9")
    @Expose
    private PayParams entry;



    public PayParams getEntry() {
        return entry;
    }


}
