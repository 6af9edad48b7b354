package com.uz.bookinguz.Models;

import java.io.Serializable;

/**
 * Serializable so a booking can be passed whole. Every field is a String, boolean or int, so the
 * whole object serializes with no extra types.
 */
public class BookingDetailsModel implements Serializable {
    private String orderId;
    private String trainNumber;
    private String departureStation;
    private String arrivalStation;
    private String departureTime;
    private String arrivalTime;
    private String duration;
    /**
     * Price and duration are kept as text, so no arithmetic, rounding or currency handling happens
     * here.
     */
    private String price;
    private String date;
    /**
     * confirmed starts false and seats starts at 0 until the setters are called.
     */
    private boolean confirmed;
    private int seats;

    public String getOrderId() {
        return orderId;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getDepartureStation() {
        return departureStation;
    }

    public void setDepartureStation(String departureStation) {
        this.departureStation = departureStation;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSeats() {
        return seats;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalStation(String arrivalStation) {
        this.arrivalStation = arrivalStation;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalStation() {
        return arrivalStation;
    }
}
