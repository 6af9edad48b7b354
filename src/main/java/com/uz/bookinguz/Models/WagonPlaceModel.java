/*
 * Describes one seat: its number, its seat type, whether it is occupied and the wagon it belongs
 * to. It is sent through a Parcel field by field, and getCount looks up the seat's price in the
 * wagon's price map, using seatType as the key.
 */
package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WagonPlaceModel
        implements Parcelable, Serializable {

    private WagonModel wagon;
    private String placeNumber;
    private boolean occupied;
    private String seatType;

    public WagonPlaceModel() {
    }

    protected WagonPlaceModel(Parcel in) {
        // Reads must follow the write order in writeToParcel: place number, wagon, seat type, then
        // the occupied byte.
        placeNumber = in.readString();
        wagon = (WagonModel) in.readSerializable();
        seatType = in.readString();
        occupied = in.readByte() != 0;
    }

    public static final Creator<WagonPlaceModel> CREATOR = new Creator<WagonPlaceModel>() {
        @Override
        public WagonPlaceModel createFromParcel(Parcel in) {
            return new WagonPlaceModel(in);
        }

        @Override
        public WagonPlaceModel[] newArray(int size) {
            return new WagonPlaceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeNumber);
        dest.writeSerializable(wagon);
        dest.writeString(seatType);
        // The boolean is written as one byte, 1 for true and 0 for false. Any nonzero byte reads
        // back as true.
        dest.writeByte((byte) (occupied ? 1 : 0));
    }

    public String getPlaceNumber() {
        return placeNumber;
    }

    public void setWagon(WagonModel wagon) {
        this.wagon = wagon;
    }

    public void setPlaceNumber(String placeNumber) {
        this.placeNumber = placeNumber;
    }

    public void setOccupied(boolean occupied) {
        this.occupied = occupied;
    }

    public int getCount() {
        // Needs wagon to be set. It returns 0 when the wagon has no positive price for this seat
        // type; for example, a price of "120" for the seat type gives 120.
        return this.wagon.getPriceFor(this.seatType);
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public boolean isOccupied() {
        return occupied;
    }

    public WagonModel getWagon() {
        return wagon;
    }
}
