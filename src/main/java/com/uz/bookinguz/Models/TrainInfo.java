package com.uz.bookinguz.Models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Train summary. departure is a Date, but arrival is kept as text. The segments list is stored as
 * given, so later changes to it show here. duration starts at 0.
 */
public class TrainInfo
        implements Serializable {

    private String number;
    private String origin;
    private String destination;
    private Date departure;
    private String arrival;
    private int duration;
    private List<TicketDetails> segments;
    private boolean active;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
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

    public String getOrigin() {
        return origin;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public Date getDeparture() {
        return departure;
    }

    public String getArrival() {
        return arrival;
    }

    public int getDuration() {
        return duration;
    }

    public List<TicketDetails> getSegments() {
        return segments;
    }
}
