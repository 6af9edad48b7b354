/*
 * Gson-mapped object holding the "account" string plus the inherited fault and token;
 * ResultResponse reads its "data" into it.
 */
package com.uz.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountInfo  extends BaseResponse implements Serializable
{

    @SerializedName("account")
    private String account;

    public String getAccount() {
        return account;
    }

}
