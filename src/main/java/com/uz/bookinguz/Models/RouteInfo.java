/*
 * Holds a level, origin, destination, duration and note through plain setters and getters with no
 * checks. level and duration start at 0, and the strings start at null.
 */
package com.uz.bookinguz.Models;

public class RouteInfo {

    private int level;
    private String origin;
    private String destination;
    private int duration;
    private String note;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getDuration() {
        return duration;
    }

    public String getNote() {
        return note;
    }
}
