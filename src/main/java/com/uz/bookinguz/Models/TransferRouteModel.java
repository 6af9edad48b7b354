/*
 * A route with one interchange: its index, the departure and arrival trains, the interchange
 * duration and the total travel time. fromJson builds both trains through
 * TrainCommonModel.fromJson using the same date. equals, hashCode and toString all combine these
 * five fields. valid starts true, and no setter changes it.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.RouteSegmentJsonModel;

import java.io.Serializable;
import java.util.Date;

public class TransferRouteModel implements Serializable {
    private int index;
    private TrainCommonModel departure;
    private TrainCommonModel arrival;
    private String interchangeDuration;
    private String travelTime;
    private boolean valid = true;

    public static TransferRouteModel fromJson(RouteSegmentJsonModel routeJson, Date date) {
        TransferRouteModel route = new TransferRouteModel();
        route.setIndex(routeJson.index);
        // Both legs receive the same date argument as their travelDate.
        route.setArrival(TrainCommonModel.fromJson(routeJson.arrival, date));
        route.setDeparture(TrainCommonModel.fromJson(routeJson.departure, date));
        route.setInterchangeDuration(routeJson.interchangeDuration);
        route.setTravelTime(routeJson.travelTime);
        return route;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDeparture(TrainCommonModel departure) {
        this.departure = departure;
    }

    public void setInterchangeDuration(String interchangeDuration) {
        this.interchangeDuration = interchangeDuration;
    }

    public boolean isValid() {
        return valid;
    }

    public int getIndex() {
        return index;
    }

    public void setArrival(TrainCommonModel arrival) {
        this.arrival = arrival;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }

    public TrainCommonModel getDeparture() {
        return departure;
    }

    public TrainCommonModel getArrival() {
        return arrival;
    }

    public String getInterchangeDuration() {
        return interchangeDuration;
    }

    public String getTravelTime() {
        return travelTime;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TransferRouteModel)) return false;
        TransferRouteModel that = (TransferRouteModel) obj;
        if (index != that.index) return false;
        // The trains are compared with TrainCommonModel.equals; that class defines no equals, so
        // this is reference identity, and routes match only when they share the same train
        // objects.
        if (departure != null ? !departure.equals(that.departure) : that.departure != null)
            return false;
        if (arrival != null ? !arrival.equals(that.arrival) : that.arrival != null) return false;
        // interchangeDuration and travelTime must be non-null on this side; a null value here
        // throws NullPointerException.
        if (!interchangeDuration.equals(that.interchangeDuration)) return false;
        return travelTime.equals(that.travelTime);

    }

    @Override
    public int hashCode() {
        // Starts from index and folds in the same fields as equals, using multiplier 31; for
        // example, index 2 with both trains null gives 2*31*31 = 1922 before the two strings are
        // folded in.
        int result = index;
        result = 31 * result + (departure != null ? departure.hashCode() : 0);
        result = 31 * result + (arrival != null ? arrival.hashCode() : 0);
        result = 31 * result + interchangeDuration.hashCode();
        result = 31 * result + travelTime.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Calls toString on both trains, so both must be non-null; the printed label is
        // TrainsTransferRouteModel.
        return "TrainsTransferRouteModel{" +
                "index=" + index +
                ", departure=" + departure.toString() +
                ", arrival=" + arrival.toString() +
                ", interchangeDuration='" + interchangeDuration + '\'' +
                ", travelTime='" + travelTime + '\'' +
                '}';
    }
}
