/*
 * Flattened train summary built by fromJson from a TrainInfoJsonModel: number, category index,
 * station codes and titles, departure and arrival date-times, free places, travel time and five
 * flags. Station dates are parsed with one shared US-locale pattern; a parse error is logged and a
 * fallback date is kept. Every other value is copied across field by field. The class is
 * Serializable, so a train can be passed whole, as it is inside TransferRouteModel.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.TrainInfoJsonModel;
import com.uz.bookinguz.utils.UtilHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrainCommonModel implements Serializable {
    /**
     * Expects year-month-day followed by hours:minutes:seconds; Locale.US keeps parsing
     * independent of the device locale.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    String trainNumber;
    /**
     * Holds the JSON category value assigned in fromJson, not a position in a list.
     */
    int index;
    String departureCode;
    String arrivalCode;
    String departureStation;
    String arrivalStation;
    String travelTime;
    int freePlaces;
    boolean allowsBooking;
    boolean express;
    boolean full;
    boolean sold;
    boolean unavailable;
    Date departureDateTime;
    Date arrivalDateTime;
    Date travelDate;

    /**
     * The station blocks are optional: a null fromStation or toStation leaves that side's title,
     * code and date-time null, while the remaining fields are still copied.
     */
    public static TrainCommonModel fromJson(TrainInfoJsonModel trainInfo, Date travelDate) {
        TrainCommonModel train = new TrainCommonModel();
        train.setTrainNumber(trainInfo.number);
        train.setIndex(trainInfo.category);
        // Used for missing or unparsable dates; the arrival reuses the value left by the departure
        Date dateTime = new Date();
        if (trainInfo.fromStation != null) {
            train.setDepartureStation(trainInfo.fromStation.stationTitle);
            train.setDepartureCode(trainInfo.fromStation.stationCode);
            try {
                // A null date skips parsing and keeps the current value of dateTime.
                if (trainInfo.fromStation.date != null)
                    dateTime = dateFormat.parse(trainInfo.fromStation.date);
            } catch (ParseException ex) {
                // On a malformed date the error is only logged, and dateTime keeps its previous
                // value instead of failing the whole train.
                UtilHelper.logMessage("TrainCommonModel", ex.getMessage());
            }
            train.setDepartureDateTime(dateTime);
        }
        if (trainInfo.toStation != null) {
            train.setArrivalStation(trainInfo.toStation.stationTitle);
            train.setArrivalCode(trainInfo.toStation.stationCode);
            try {
                // When fromStation was null, a missing or bad arrival date falls back to the time
                // at which fromJson started.
                if (trainInfo.toStation.date != null)
                    dateTime = dateFormat.parse(trainInfo.toStation.date);
            } catch (ParseException ex) {
                UtilHelper.logMessage("TrainCommonModel", ex.getMessage());
            }
            train.setArrivalDateTime(dateTime);
        }
        train.setFreePlaces(trainInfo.totalPlaces);
        train.setTravelTime(trainInfo.travelTime);
        train.setFull(trainInfo.allowStud);
        train.setAllowsBooking(trainInfo.allowBooking);
        train.setSold(trainInfo.allowTransportation);
        train.setExpress(trainInfo.allowRoundtrip);
        train.setUnavailable(trainInfo.isEurope);
        // travelDate is the date passed in by the caller, stored as given and not derived from the
        // station dates.
        train.setTravelDate(travelDate);

        return train;
    }

    public Date getTravelDate() {
        return travelDate;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setTravelDate(Date travelDate) {
        this.travelDate = travelDate;
    }


    public void setAllowsBooking(boolean allowsBooking) {
        this.allowsBooking = allowsBooking;
    }

    public String getTrainNumber() {
        return trainNumber;
    }


    public void setFreePlaces(int freePlaces) {
        this.freePlaces = freePlaces;
    }

    public void setDepartureCode(String departureCode) {
        this.departureCode = departureCode;
    }

    public void setDepartureDateTime(Date departureDateTime) {
        this.departureDateTime = departureDateTime;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

    public int getIndex() {
        return index;
    }

    public void setArrivalCode(String arrivalCode) {
        this.arrivalCode = arrivalCode;
    }

    public void setArrivalDateTime(Date arrivalDateTime) {
        this.arrivalDateTime = arrivalDateTime;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public String getDepartureCode() {
        return departureCode;
    }

    public void setDepartureStation(String departureStation) {
        this.departureStation = departureStation;
    }

    public void setSold(boolean sold) {
        this.sold = sold;
    }

    public String getArrivalCode() {
        return arrivalCode;
    }

    public void setArrivalStation(String arrivalStation) {
        this.arrivalStation = arrivalStation;
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    public String getDepartureStation() {
        return departureStation;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }

    public String getArrivalStation() {
        return arrivalStation;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public int getFreePlaces() {
        return freePlaces;
    }

    public boolean isAllowsBooking() {
        return allowsBooking;
    }

    public boolean isExpress() {
        return express;
    }

    public boolean isFull() {
        return full;
    }

    public boolean isSold() {
        return sold;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public Date getDepartureDateTime() {
        return departureDateTime;
    }

    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    /**
     * The flags full, sold, express and unavailable carry allow_stud, allow_transportation,
     * allow_roundtrip and is_europe (fromJson); these two read them under the callers' names.
     */
    public boolean allowsStudentTickets() {
        return full;
    }

    public boolean isInternational() {
        return unavailable;
    }
}
