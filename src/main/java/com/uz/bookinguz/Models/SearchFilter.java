/*
 * Holds the options of a search as plain fields, with selected services packed into one int mask
 * by setFlag. Callers fill it with setters and read it back with getters. The mask is the only
 * value the class works out; nothing else is checked or derived.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.booking.model.BonusUsage;
import com.uz.bookinguz.booking.model.PassengerType;
import com.uz.bookinguz.booking.model.ServiceType;

import java.util.Date;

public class SearchFilter {
    private String station;
    private String time;
    private String number;
    /**
     * Bit mask of ServiceType flags. It starts at 0, which means no service is selected.
     */
    private int flags;
    private String notes;
    private boolean fixed;
    private String comment;
    private Date date;
    /**
     * Stored and returned as given; no method of this class calls it.
     */
    private BonusUsage listener;
    private int count;
    private boolean sameDay;
    private boolean sameStation;
    /**
     * Stays PassengerType.Full until setMode is called.
     */
    private PassengerType mode = PassengerType.Full;

    public SearchFilter() {
        sameDay = false;
        sameStation = false;
    }

    public void setMode(PassengerType mode) {
        this.mode = mode;
    }

    // Sets or clears the service bit in the flags mask.
    public void setFlag(ServiceType flag, boolean action) {
        // Setting ORs the bits in, so setting the same flag twice changes nothing.
        if (action) {
            this.flags |= flag.getFlag();
        } else {
            // Clearing XORs the bits out only when all of them are set, because XOR on an unset
            // bit would switch it on. For example, flags 6 cleared with a flag value of 2 gives 4,
            // while flags 4 cleared with 2 stays 4.
            if ((flags & flag.getFlag()) == flag.getFlag()) {
                this.flags ^= flag.getFlag();
            }
        }
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setSameDay(boolean sameDay) {
        this.sameDay = sameDay;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public void setSameStation(boolean sameStation) {
        this.sameStation = sameStation;
    }

    public String getTime() {
        return time;
    }

    public String getNumber() {
        return number;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public PassengerType getMode() {
        return mode;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isSameDay() {
        return sameDay;
    }

    public boolean isSameStation() {
        return sameStation;
    }

    public int getFlags() {
        return flags;
    }

    public Date getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }

    public String getComment() {
        return comment;
    }

    public BonusUsage getListener() {
        return listener;
    }

    public void setListener(BonusUsage listener) {
        this.listener = listener;
    }
}
