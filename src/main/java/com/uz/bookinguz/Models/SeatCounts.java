/*
 * Three serializable int counts, all starting at 0.
 */
package com.uz.bookinguz.Models;

import java.io.Serializable;

public class SeatCounts
        implements Serializable {

    private int first;
    private int second;
    private int third;

    /**
     * The getters are final, so a subclass cannot override them, but it can still override the
     * setters.
     */
    public final int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public final int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public final int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }
}
