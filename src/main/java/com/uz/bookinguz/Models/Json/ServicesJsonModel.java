/*
 * A service code and its cost as integers, read by Gson and passed between Android components
 * either as a Parcelable or as a Serializable.
 */
package com.uz.bookinguz.Models.Json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServicesJsonModel implements Parcelable, Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("cost")
    public int cost;

    /**
     * Reads code and then cost, the order in which writeToParcel writes them; swapping either side
     * would mix up the two ints.
     */
    protected ServicesJsonModel(Parcel in) {
        code = in.readInt();
        cost = in.readInt();
    }

    /**
     * Parcelable factory that the Android framework calls to rebuild single instances and arrays.
     */
    public static final Creator<ServicesJsonModel> CREATOR = new Creator<ServicesJsonModel>() {
        @Override
        public ServicesJsonModel createFromParcel(Parcel in) {
            return new ServicesJsonModel(in);
        }

        @Override
        public ServicesJsonModel[] newArray(int size) {
            return new ServicesJsonModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(cost);
    }
}
