/*
 * Serializable entry with a number, a date and a label. The Date is stored as given, so changing
 * that Date object later also changes the entry.
 */
package com.uz.bookinguz.Models;

import java.io.Serializable;
import java.util.Date;

public class ScheduleEntry
        implements Serializable {

    private int number;
    private Date date;
    private String label;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }
}
