/*
 * Describes one train in search results together with its carriage list. It is built from a
 * TrainWithWagonsJsonModel through fromJson, from another TrainCommonModel, or from a Parcel. Free
 * seats are counted from visible carriages instead of the stored freePlaces, and
 * getAvailableCarriages filters with the same visibility test. Parcelling writes the whole object
 * as one serialized value, and the Parcel constructor copies the fields back from it.
 */
package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.uz.bookinguz.Models.Json.TrainWithWagonsJsonModel;
import com.uz.bookinguz.Models.Json.WagonTypeJsonModel;
import com.uz.bookinguz.utils.UtilHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TrainModel extends TrainCommonModel implements Parcelable, Serializable
{
    /**
     * Private to this class and separate from BaseTicketModel.dateFormat, with the same pattern
     * and locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private int trainCategory;

    private ArrayList<WagonInfo> carriages;

    public static final Creator<TrainModel> CREATOR = new Creator<TrainModel>()
    {
        public TrainModel create(Parcel source)
        {
            return new TrainModel(source);
        }

        public TrainModel[] createArray(int size)
        {
            return (new TrainModel[size]);
        }

        public TrainModel createFromParcel(Parcel source)
        {
            return this.create(source);
        }

        public TrainModel[] newArray(int size)
        {
            return this.createArray(size);
        }
    };

    public TrainModel()
    {
    }

    /**
     * Expects the value that writeToParcel wrote. A null value leaves every field at its default,
     * including a null carriage list.
     */
    public TrainModel(Parcel source)
    {
        Object object = source.readSerializable();
        if (object != null)
        {
            TrainModel model = (TrainModel) object;

            trainNumber = model.trainNumber;
            index = model.index;
            trainCategory = model.trainCategory;
            travelDate = model.travelDate;
            departureCode = model.departureCode;
            arrivalCode = model.arrivalCode;
            departureStation = model.departureStation;
            arrivalStation = model.arrivalStation;
            departureDateTime = model.departureDateTime;
            arrivalDateTime = model.arrivalDateTime;
            travelTime = model.travelTime;
            // The carriage list is shared with the deserialized object.
            carriages = model.carriages;
            freePlaces = model.freePlaces;
            allowsBooking = model.allowsBooking;
            express = model.express;
            full = model.full;
            sold = model.sold;
            unavailable = model.unavailable;
        }
    }

    /**
     * Copies the common fields only: trainCategory stays 0 and carriages stays null. Call
     * setCarriages before getFreePlaces or getAvailableCarriages, since both iterate that list.
     */
    public TrainModel(TrainCommonModel source)
    {
        trainNumber = source.getTrainNumber();
        index = source.getIndex();
        departureCode = source.getDepartureCode();
        arrivalCode = source.getArrivalCode();
        departureStation = source.getDepartureStation();
        arrivalStation = source.getArrivalStation();
        travelTime = source.getTravelTime();
        // When source is a TrainModel, this receives its computed sum of visible seats, because
        // getFreePlaces is overridden below.
        freePlaces = source.getFreePlaces();
        allowsBooking = source.isAllowsBooking();
        express = source.isExpress();
        full = source.isFull();
        sold = source.isSold();
        unavailable = source.isUnavailable();
        departureDateTime = source.getDepartureDateTime();
        arrivalDateTime = source.getArrivalDateTime();
        travelDate = source.getTravelDate();
    }

    /**
     * Field mapping: index takes category, trainCategory takes the JSON trainModel, express takes
     * allowRoundtrip, full takes allowStud, sold takes allowTransportation and unavailable takes
     * isEurope.
     */
    public static TrainModel fromJson(TrainWithWagonsJsonModel source, Date travelDate)
    {
        TrainModel result = new TrainModel();
        // Shared by both stations: the arrival time falls back to the departure time when missing
        Date time = new Date();

        result.setTravelDate(travelDate);
        result.setTrainNumber(source.number);
        result.setIndex(source.category);
        result.setTrainCategory(source.trainModel);

        // With fromStation missing, the arrival fallback is the current time. A missing or
        // unparsable date keeps the previous value of time.
        if (source.fromStation != null)
        {
            result.setDepartureStation(source.fromStation.stationTitle);
            result.setDepartureCode(source.fromStation.stationCode);
            try
            {
                if (source.fromStation.date != null)
                    time = dateFormat.parse(source.fromStation.date);
            } catch (ParseException e)
            {
                UtilHelper.logMessage(TrainModel.class.getSimpleName(), e.getMessage());
            }
            result.setDepartureDateTime(time);
        }

        if (source.toStation != null)
        {
            result.setArrivalStation(source.toStation.stationTitle);
            result.setArrivalCode(source.toStation.stationCode);
            try
            {
                if (source.toStation.date != null)
                    time = dateFormat.parse(source.toStation.date);
            } catch (ParseException e)
            {
                UtilHelper.logMessage(TrainModel.class.getSimpleName(), e.getMessage());
            }
            // In the fallback case, departure and arrival hold the same Date instance.
            result.setArrivalDateTime(time);
        }

        result.setTravelTime(source.travelTime);

        // Non-null after fromJson and empty when wagonTypes is missing, so both seat methods can
        // iterate it.
        ArrayList<WagonInfo> carriages = new ArrayList<>();

        if (source.wagonTypes != null)
        {
            for (WagonTypeJsonModel wagon : source.wagonTypes)
                carriages.add(WagonInfo.fromJson(wagon));
        }
        result.setCarriages(carriages);
        // Stored, but this class's getFreePlaces does not read it.
        result.freePlaces = source.totalPlaces;
        result.allowsBooking = source.allowBooking;
        result.express = source.allowRoundtrip;
        result.full = source.allowStud;
        result.sold = source.allowTransportation;
        result.unavailable = source.isEurope;
        return result;
    }

    public void setCarriages(ArrayList<WagonInfo> carriages)
    {
        this.carriages = carriages;
    }

    @Override
    public void setDepartureDateTime(Date departureDateTime)
    {
        this.departureDateTime = departureDateTime;
    }

    public void setTrainCategory(int trainCategory)
    {
        this.trainCategory = trainCategory;
    }

    @Override
    public void setArrivalDateTime(Date arrivalDateTime)
    {
        this.arrivalDateTime = arrivalDateTime;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Sums the seat counts of visible carriages instead of returning the freePlaces field. Example:
     * visible carriages with 10 and 4 seats plus a hidden one with 6 give 14.
     */
    @Override
    public int getFreePlaces()
    {
        int count = 0;
        for (WagonInfo carriage : carriages)
            count = carriage.isVisible() ? count + carriage.getSeatCount() : count;
        return count;
    }

    @Override
    public Date getDepartureDateTime()
    {
        return departureDateTime;
    }

    @Override
    public Date getArrivalDateTime()
    {
        return arrivalDateTime;
    }

    public int getTrainCategory() {
        return trainCategory;
    }

    public ArrayList<WagonInfo> getCarriages()
    {
        return carriages;
    }

    /**
     * Builds a new list on each call with the same visibility test as getFreePlaces, so the seat
     * counts in this list add up to getFreePlaces.
     */
    public ArrayList<WagonInfo> getAvailableCarriages()
    {
        ArrayList<WagonInfo> carriages = new ArrayList<>();

        for (WagonInfo carriage : this.carriages)
        {
            if (carriage.isVisible())
                carriages.add(carriage);
        }
        return carriages;
    }

    /**
     * Paired with the Parcel constructor, which reads this single value back.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeSerializable(this);
    }
}
