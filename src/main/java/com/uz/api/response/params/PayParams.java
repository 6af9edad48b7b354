/*
 * The entry under key "9" of TypeParams, with an MpParams under "mp_params" and a PayAmounts under
 * "pay_amounts".
 */
package com.uz.api.response.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PayParams {

    @SerializedName("mp_params")
    @Expose
    private MpParams mpParams;
    @SerializedName("pay_amounts")
    @Expose
    private PayAmounts payAmounts;

    public MpParams getMpParams() {
        return mpParams;
    }

    public PayAmounts getPayAmounts() {
        return payAmounts;
    }

}
