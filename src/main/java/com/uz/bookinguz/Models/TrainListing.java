/*
 * Pairs a title with a list of scheme models. setTrains keeps the given list itself, so later
 * changes to that list show here.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.SchemeJsonModel;

import java.util.List;

public class TrainListing {

    private String title;
    private List<SchemeJsonModel> trains;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrains(List<SchemeJsonModel> trains) {
        this.trains = trains;
    }

    public List<SchemeJsonModel> getTrains() {
        return trains;
    }
}
