/*
 * Wagon data built from a JSON model by fromJson and passed between Android components as a
 * Parcelable whose payload is the whole object in Java serialized form. writeToParcel serializes
 * this object, and the Parcel constructor reads that copy back and copies every field into the new
 * instance. equals and hashCode use all ten fields, so two wagons match only when the number,
 * names, services, prices and every other value agree. getPriceFor and getMinPrice read the prices
 * map, which holds prices as text keyed by seat type.
 */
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

public class WagonModel
        implements Parcelable, Serializable {

    private int number;
    private String name;
    private String code;
    private String schemeType;
    private Integer services;
    private boolean hasBedding;
    private int freeSeats;
    private HashMap<String, String> prices;
    /**
     * reservePrice is a plain int, while the prices map holds its prices as text.
     */
    private int reservePrice;
    private boolean bonusAllowed;

    public WagonModel() {

    }

    /**
     * A null payload leaves every field at its default of 0, false or null.
     */
    protected WagonModel(Parcel in) {
        Object item = in.readSerializable();
        if (item == null)
            return;

        // readSerializable builds a separate instance through Java deserialization. A constructor
        // cannot hand back that object, so its fields are copied one by one.
        WagonModel obj = (WagonModel) item;
        number = obj.number;
        name = obj.name;
        code = obj.code;
        schemeType = obj.schemeType;
        services = obj.services;
        hasBedding = obj.hasBedding;
        freeSeats = obj.freeSeats;
        prices = obj.prices;
        reservePrice = obj.reservePrice;
        bonusAllowed = obj.bonusAllowed;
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
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WagonModel)) return false;

        WagonModel that = (WagonModel) o;

        if (number != that.number) return false;
        if (hasBedding != that.hasBedding) return false;
        if (freeSeats != that.freeSeats) return false;
        if (reservePrice != that.reservePrice) return false;
        if (bonusAllowed != that.bonusAllowed) return false;
        if (!(name != null ? name.equals(that.name) : that.name == null))
            return false;
        if (!(code != null ? code.equals(that.code) : that.code == null))
            return false;
        // services is an Integer and is compared with equals, so two null values count as a match.
        if (!(services != null ? services.equals(that.services) : that.services == null))
            return false;
        if (!(prices != null ? prices.equals(that.prices) : that.prices == null))
            return false;
        return schemeType != null ? schemeType.equals(that.schemeType) : that.schemeType == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same fields as equals, so equal wagons get
        // equal hashes. A null reference or a false value adds 0.
        int result = number;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (services != null ? services.hashCode() : 0);
        result = 31 * result + (hasBedding ? 1 : 0);
        result = 31 * result + freeSeats;
        result = 31 * result + (prices != null ? prices.hashCode() : 0);
        result = 31 * result + reservePrice;
        result = 31 * result + (bonusAllowed ? 1 : 0);
        result = 31 * result + (schemeType != null ? schemeType.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one serializable entry holding the whole object, which is the entry the Parcel
        // constructor reads.
        dest.writeSerializable(this);
    }

    // Non-positive or missing prices are reported as 0.
    int getPriceFor(String seatType) {
        // Needs prices to be set. The map is keyed by seat type, and its values are prices
        // held as text.
        String s = this.prices.get(seatType);
        int price = 0;
        if (!TextUtils.isEmpty(s)) {
            // parseInt throws NumberFormatException on text that is not an int, such as "12.5".
            // "250" gives 250, "-5" drops to 0, and a missing key or "" gives 0.
            price = Integer.parseInt(s);
            if (price <= 0) price = 0;
        }
        return price;
    }

    // Smallest positive price, or Integer.MAX_VALUE when there is none.
    public int getMinPrice() {
        int resultValue = Integer.MAX_VALUE;
        // Zero and negative prices are skipped. For example, values "3", "0" and "1" give 1. Every
        // value must parse as an int.
        for (String str : prices.values()) {
            int val = Integer.parseInt(str);
            if (val > 0 && val < resultValue)
                resultValue = val;
        }

        // An empty prices map returns Integer.MAX_VALUE unchanged.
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
     * Unboxes services, so it throws NullPointerException when no services value was set.
     * getServiceTypes returns null in that case instead.
     */
    public int getServices() {
        return services;
    }

    public List<ServiceType> getServiceTypes() {
        // services is a bit mask, split into service types by ServiceType.fromMask.
        return services == null ? null : ServiceType.fromMask(services);
    }

    public boolean isBonusAllowed() {
        return bonusAllowed;
    }

    public boolean hasBedding() {
        return hasBedding;
    }

    /**
     * Fields are renamed from their JSON names. The prices map is the same object held by the
     * JSON model.
     */
    public static WagonModel fromJson(WagonJsonModel obj) {
        WagonModel wagonModel = new WagonModel();
        wagonModel.number = obj.num;
        wagonModel.name = obj.type;
        wagonModel.code = obj.wagonClass;
        wagonModel.schemeType = obj.schemeType;
        wagonModel.services = obj.services;
        wagonModel.hasBedding = obj.hasBedding;
        wagonModel.freeSeats = obj.placesCnt;
        wagonModel.prices = obj.cost;
        wagonModel.reservePrice = obj.costReserve;
        wagonModel.bonusAllowed = obj.allowBonus;
        return wagonModel;
    }

    public static class NumberComparator
            implements Comparator {

        public int compareByNumber(WagonModel left,
                                   WagonModel right) {
            // Sorts by number, lowest first; for example, 3, 1, 2 become 1, 2, 3.
            // Integer.compareTo avoids the overflow that subtracting two ints could cause.
            return Integer.valueOf(left.getNumber()).compareTo(
                    Integer.valueOf(right.getNumber())
            );
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments are cast, so any element other than WagonModel throws
            // ClassCastException during sorting.
            return compareByNumber((WagonModel) o1,
                    (WagonModel) o2);
        }
    }
}
