/*
 * Holds a scheme type code and a map from keys to lists of place numbers, both copied from a
 * places response by fromJson. In a Parcel the code goes first as a string. The map follows inside
 * a Bundle, stored as a Serializable under the key "places".
 */
package com.uz.bookinguz.Models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.uz.bookinguz.Models.Json.PlacesResponseJsonModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class WagonResponseModel
        implements Parcelable, Serializable {

    private String code;
    private HashMap<String, List<String>> places;

    public WagonResponseModel() {
    }

    public WagonResponseModel(Parcel in) {
        code = in.readString();
        // The class loader lets the Bundle resolve classes while unparcelling. The cast checks
        // only for HashMap; the String and List element types are not checked.
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        places = (HashMap<String, List<String>>) bundle.getSerializable("places");
    }

    public static final Creator<WagonResponseModel> CREATOR =
            new Creator<WagonResponseModel>() {
                @Override
                public WagonResponseModel createFromParcel(Parcel in) {
                    return new WagonResponseModel(in);
                }

                @Override
                public WagonResponseModel[] newArray(int size) {
                    return new WagonResponseModel[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        Bundle bundle = new Bundle();
        // This key must match the one read back in the Parcel constructor.
        bundle.putSerializable("places", places);
        dest.writeBundle(bundle);
    }

    public HashMap<String, List<String>> getPlaces() {
        return places;
    }

    public String getCode() {
        return code;
    }

    public static WagonResponseModel fromJson(PlacesResponseJsonModel obj) {
        WagonResponseModel wagonResponseModel = new WagonResponseModel();
        // obj.data must be non-null because both fields come from it. The map is shared with the
        // JSON model and not copied.
        wagonResponseModel.code = obj.data.schemeType;
        wagonResponseModel.places = obj.data.places;
        return wagonResponseModel;
    }
}
