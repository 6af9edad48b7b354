/*
 * Response envelope with a "data" payload of type T; subclasses such as ApiResponseModel fix T so
 * Gson knows which class to build.
 */
package com.uz.bookinguz.Models.Json;

import com.google.gson.annotations.SerializedName;

public class GenericResponseModel<T> extends CommonParams {
    @SerializedName("data")
    public T data;
}
