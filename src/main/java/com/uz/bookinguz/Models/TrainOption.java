/*
 * A selectable option made of a station text and a value. create sets those two fields, and
 * selected stays false until setSelected is called.
 */
package com.uz.bookinguz.Models;

import java.io.Serializable;

public class TrainOption
        implements Serializable {

    private String station;
    private boolean selected;
    private String value;

    public static TrainOption create(String station,
                                     String value) {

        TrainOption item = new TrainOption();
        item.station = station;
        item.value = value;
        return item;
    }

    public String getStation() {
        return station;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }
}
