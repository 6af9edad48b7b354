/*
 * Carries one train's stations, departure time, number, wagon, segment lines and active flag
 * through plain setters and getters. Nothing here is checked or derived.
 */
package com.uz.bookinguz.Models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Train summary. departure is a Date, but trainNumber is kept as text. The segments list is stored
 * as given, so later changes to it show here. wagonNumber starts at 0.
 */
public class TrainInfo
        implements Serializable {

    /**
     * Both station fields are plain text with no format checks.
     */
    private String toStation;
    private String uio;
    private String fromStation;
    private Date departure;
    private String trainNumber;
    private int wagonNumber;
    private List<TicketDetails> segments;
    /**
     * Starts false until setActive(true) is called.
     */
    private boolean active;

    public void setWagonNumber(int wagonNumber) {
        this.wagonNumber = wagonNumber;
    }

    public void setUio(String uio) {
        this.uio = uio;
    }

    public void setDeparture(Date departure) {
        this.departure = departure;
    }

    public void setSegments(List<TicketDetails> segments) {
        this.segments = segments;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public String getUio() {
        return uio;
    }

    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    public String getFromStation() {
        return fromStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }

    public String getToStation() {
        return toStation;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public Date getDeparture() {
        return departure;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public int getWagonNumber() {
        return wagonNumber;
    }

    public List<TicketDetails> getSegments() {
        return segments;
    }
}
