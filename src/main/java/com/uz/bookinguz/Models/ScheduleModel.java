/*
 * A schedule entry holding an id, a duration, a direct flag, and start and end dates. Only id and
 * duration have setters. direct is a Boolean wrapper, so getDirect returns null while it is unset.
 */
package com.uz.bookinguz.Models;

import java.util.Date;
import java.util.List;

public class ScheduleModel {
    private int id;
    private int duration;
    private Boolean direct;
    private Date startDate;
    private Date endDate;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<Integer> getStopIndexes() {
        return null;
    }

    public Boolean getDirect() {
        return direct;
    }

    public Date getStartDate() {
        return startDate;
    }


    public Date getEndDate() {
        return endDate;
    }
}
