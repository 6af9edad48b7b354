/*
 * One stop on a train route: title, arrival and departure times, distance, country and
 * coordinates, all held as strings just as Gson reads them. Stops travel between Android
 * components as Parcelables, written and read field by field in one fixed order. Stops compare by
 * value over all seven fields, so two separately built stops with the same strings match in lists,
 * sets and maps.
 */
package com.uz.bookinguz.Models.Json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TrainRouteJsonModel implements Parcelable {
    @SerializedName("title")
    public String title;
    @SerializedName("arrival_time")
    public String arrivalTime;
    @SerializedName("departure_time")
    public String departureTime;
    @SerializedName("distance")
    public String distance;
    @SerializedName("country_name")
    public String countryName;
    @SerializedName("lat")
    public String latitude;
    @SerializedName("long")
    public String longitude;

    /**
     * Reads the seven strings in the same order that writeToParcel writes them; any change to one
     * order must be made to the other, or the fields shift into each other.
     */
    protected TrainRouteJsonModel(Parcel in) {
        title = in.readString();
        arrivalTime = in.readString();
        departureTime = in.readString();
        distance = in.readString();
        countryName = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    /**
     * Factory that Android uses to rebuild stops; TrainRouteTrainJsonModel also passes it in to
     * rebuild its typed list of stations.
     */
    public static final Creator<TrainRouteJsonModel> CREATOR = new Creator<TrainRouteJsonModel>() {
        @Override
        public TrainRouteJsonModel createFromParcel(Parcel in) {
            return new TrainRouteJsonModel(in);
        }

        @Override
        public TrainRouteJsonModel[] newArray(int size) {
            return new TrainRouteJsonModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TrainRouteJsonModel)) return false;
        TrainRouteJsonModel that = (TrainRouteJsonModel) obj;
        // Each field pair counts as equal when both are null or both hold equal strings; the first
        // pair that differs returns false at once.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (arrivalTime != null ? !arrivalTime.equals(that.arrivalTime) : that.arrivalTime != null)
            return false;
        if (departureTime != null ? !departureTime.equals(that.departureTime) : that.departureTime != null)
            return false;
        if (distance != null ? !distance.equals(that.distance) : that.distance != null)
            return false;
        if (countryName != null ? !countryName.equals(that.countryName) : that.countryName != null)
            return false;
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
            return false;
        // The last field decides the result directly; for example, two stops that differ only in
        // longitude are unequal.
        return longitude != null ? longitude.equals(that.longitude) : that.longitude == null;

    }

    @Override
    public int hashCode() {
        // Folds the same seven fields that equals checks, using multiplier 31 and counting a null
        // as 0, so equal stops hash alike; for example, with only title "A" set, the result starts
        // at 65 and is multiplied by 31 six times, wrapping around in int arithmetic.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (arrivalTime != null ? arrivalTime.hashCode() : 0);
        result = 31 * result + (departureTime != null ? departureTime.hashCode() : 0);
        result = 31 * result + (distance != null ? distance.hashCode() : 0);
        result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(title);
        dest.writeString(arrivalTime);
        dest.writeString(departureTime);
        dest.writeString(distance);
        dest.writeString(countryName);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }
}
