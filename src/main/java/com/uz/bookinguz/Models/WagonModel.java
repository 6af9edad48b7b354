package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.uz.bookinguz.Models.Json.WagonJsonModel;
import com.uz.bookinguz.booking.model.ServiceType;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Wagon summary built from a JSON wagon record. It parcels itself by writing the whole object as
 * one Serializable, so every field must stay Serializable.
 */
public class WagonModel
        implements Parcelable, Serializable {

    private int number;
    private String name;
    private String code;
    private String description;
    private Integer typeId;
    private boolean reserved;
    private int freeSeats;
    private HashMap<String, String> seatCounts;
    private int totalSeats;
    private boolean bookable;

    public WagonModel() {

    }

    /**
     * Reads back the single Serializable that writeToParcel wrote and copies its fields. If null
     * was read, every field keeps its default.
     */
    protected WagonModel(Parcel in) {
        Object item = in.readSerializable();
        if (item == null)
            return;

        WagonModel obj = (WagonModel) item;
        number = obj.number;
        name = obj.name;
        code = obj.code;
        description = obj.description;
        typeId = obj.typeId;
        reserved = obj.reserved;
        freeSeats = obj.freeSeats;
        seatCounts = obj.seatCounts;
        totalSeats = obj.totalSeats;
        bookable = obj.bookable;
    }

    public static final Creator<WagonModel> CREATOR = new Creator<WagonModel>() {
        @Override
        public WagonModel createFromParcel(Parcel in) {
            return new WagonModel(in);
        }

        @Override
        public WagonModel[] newArray(int size) {
            return new WagonModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares all ten fields. hashCode mixes the same ten, so a field added to one must be added
     * to the other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WagonModel)) return false;

        WagonModel that = (WagonModel) o;

        if (number != that.number) return false;
        if (reserved != that.reserved) return false;
        if (freeSeats != that.freeSeats) return false;
        if (totalSeats != that.totalSeats) return false;
        if (bookable != that.bookable) return false;
        if (!(name != null ? name.equals(that.name) : that.name == null))
            return false;
        if (!(code != null ? code.equals(that.code) : that.code == null))
            return false;
        if (!(typeId != null ? typeId.equals(that.typeId) : that.typeId == null))
            return false;
        if (!(seatCounts != null ? seatCounts.equals(that.seatCounts) : that.seatCounts == null))
            return false;
        return description != null ? description.equals(that.description) : that.description == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier mix. For example, number 5 and a null name give 5*31+0 = 155
        // after the second step.
        int result = number;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (typeId != null ? typeId.hashCode() : 0);
        result = 31 * result + (reserved ? 1 : 0);
        result = 31 * result + freeSeats;
        result = 31 * result + (seatCounts != null ? seatCounts.hashCode() : 0);
        result = 31 * result + totalSeats;
        result = 31 * result + (bookable ? 1 : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one entry. The Parcel constructor reads exactly this one
        // entry, so the two must change together.
        dest.writeSerializable(this);
    }

    // Non-positive or missing counts are reported as 0.
    int getCountFor(String seatType) {
        // Needs seatCounts to be set. The map is keyed by seat type, and its values are counts
        // held as text.
        String s = this.seatCounts.get(seatType);
        int count = 0;
        if (!TextUtils.isEmpty(s)) {
            // Text that is not a whole number throws NumberFormatException here.
            count = Integer.parseInt(s);
            if (count <= 0) count = 0;
        }
        return count;
    }

    // Smallest positive count, or Integer.MAX_VALUE when there is none.
    public int getMinSeatCount() {
        int resultValue = Integer.MAX_VALUE;
        // Zero and negative counts are skipped. For example, values "3", "0" and "1" give 1. Every
        // value must parse as an int.
        for (String str : seatCounts.values()) {
            int val = Integer.parseInt(str);
            if (val > 0 && val < resultValue)
                resultValue = val;
        }

        return resultValue;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getCode() {
        return code;
    }

    public int getFreeSeats() {
        return freeSeats;
    }

    /**
     * Unboxes typeId, so it throws NullPointerException when no services value was set.
     * getSeatTypes returns null in that case instead.
     */
    public int getTypeId() {
        return typeId;
    }

    public List<ServiceType> getSeatTypes() {
        // typeId is a bit mask, split into service types by ServiceType.fromMask.
        return typeId == null ? null : ServiceType.fromMask(typeId);
    }

    public boolean isBookable() {
        return bookable;
    }

    public boolean isReserved() {
        return reserved;
    }

    /**
     * Fields are renamed from their JSON names. The seatCounts map is the same object held by the
     * JSON model.
     */
    public static WagonModel fromJson(WagonJsonModel obj) {
        WagonModel wagonModel = new WagonModel();
        wagonModel.number = obj.num;
        wagonModel.name = obj.type;
        wagonModel.code = obj.wagonClass;
        wagonModel.description = obj.schemeType;
        wagonModel.typeId = obj.services;
        wagonModel.reserved = obj.hasBedding;
        wagonModel.freeSeats = obj.placesCnt;
        wagonModel.seatCounts = obj.cost;
        wagonModel.totalSeats = obj.costReserve;
        wagonModel.bookable = obj.allowBonus;
        return wagonModel;
    }

    /**
     * Raw Comparator that sorts by ascending wagon number. Every element must be a WagonModel, or
     * the cast throws ClassCastException.
     */
    public static class NumberComparator
            implements Comparator {

        public int compareByNumber(WagonModel left,
                                   WagonModel right) {
            return Integer.valueOf(left.getNumber()).compareTo(
                    Integer.valueOf(right.getNumber())
            );
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByNumber((WagonModel) o1,
                    (WagonModel) o2);
        }
    }
}
