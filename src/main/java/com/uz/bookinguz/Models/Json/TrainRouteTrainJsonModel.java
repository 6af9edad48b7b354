/*
 * A train number with its ordered list of route stops, parcelled as the number followed by a typed
 * list of stops.
 */
package com.uz.bookinguz.Models.Json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrainRouteTrainJsonModel implements Parcelable {
    @SerializedName("number")
    public String number;
    @SerializedName("stations")
    public List<TrainRouteJsonModel> stations;

    protected TrainRouteTrainJsonModel(Parcel in) {
        number = in.readString();
        // createTypedArrayList uses the stop CREATOR to rebuild the list that writeTypedList
        // wrote, keeping the stops in their original order.
        stations = in.createTypedArrayList(TrainRouteJsonModel.CREATOR);
    }

    public static final Creator<TrainRouteTrainJsonModel> CREATOR = new Creator<TrainRouteTrainJsonModel>() {
        @Override
        public TrainRouteTrainJsonModel createFromParcel(Parcel in) {
            return new TrainRouteTrainJsonModel(in);
        }

        @Override
        public TrainRouteTrainJsonModel[] newArray(int size) {
            return new TrainRouteTrainJsonModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        // Written after the number, so the constructor must read it second.
        dest.writeTypedList(stations);
    }
}
