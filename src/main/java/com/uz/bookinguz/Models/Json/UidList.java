/*
 * Maps the JSON array uid to a list of uid strings.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UidList
{
    @SerializedName("uid")
    public List<String> uids;
}
