/*
 * Pairs a wagon number with a list of place numbers. It travels in a Parcel as two entries: a
 * string, then a string list.
 */
package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class WagonPlacesModel
        implements Parcelable, Serializable {

    private String wagonNumber;
    private List<String> places;

    public WagonPlacesModel() {
    }

    protected WagonPlacesModel(Parcel in) {
        wagonNumber = in.readString();
        // Reads in the same order writeToParcel writes. createStringArrayList returns a new
        // ArrayList, or null if null was written.
        places = in.createStringArrayList();
    }

    public String getWagonNumber() {
        return wagonNumber;
    }

    public void setWagonNumber(String wagonNumber) {
        this.wagonNumber = wagonNumber;
    }

    public static final Creator<WagonPlacesModel> CREATOR = new Creator<WagonPlacesModel>() {
        @Override
        public WagonPlacesModel createFromParcel(Parcel in) {
            return new WagonPlacesModel(in);
        }

        @Override
        public WagonPlacesModel[] newArray(int size) {
            return new WagonPlacesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wagonNumber);
        // writeStringList accepts null and writes a marker that reads back as null.
        dest.writeStringList(places);
    }

    public void setPlaces(List<String> places) {
        this.places = places;
    }

    public List<String> getPlaces() {
        return places;
    }
}
