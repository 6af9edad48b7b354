/*
 * Summary of a wagon type built from a JSON wagon type, plus an order, a date and a visibility
 * flag that callers set. OrderComparator sorts instances by their order.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.WagonTypeJsonModel;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class WagonInfo
        implements Serializable {

    private String name;
    private String code;
    private int seatCount;
    private Date date;
    private int order;
    /**
     * Every new instance starts visible, including those built by fromJson, until
     * setVisible(false) is called.
     */
    private boolean visible = true;

    /**
     * Package-private. It copies only the type, class and place count, so order stays 0 and date
     * stays null.
     */
    static WagonInfo fromJson(WagonTypeJsonModel source) {
        WagonInfo item = new WagonInfo();
        item.setName(source.type);
        item.setCode(source.wagonClass);
        item.setSeatCount(source.places);
        return item;
    }

    // Sorts by order, highest first.
    public static class OrderComparator
            implements Comparator {

        public int compareByOrder(WagonInfo left,
                                  WagonInfo right) {
            // right is compared with left to reverse the usual order. For example, orders 1, 5, 3
            // sort as 5, 3, 1, and equal orders compare as 0.
            return Integer.valueOf(right.getOrder()).compareTo(
                    Integer.valueOf(left.getOrder())
            );
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments are cast, so sorting a list that holds any element other than
            // WagonInfo throws ClassCastException.
            return compareByOrder((WagonInfo) o1,
                    (WagonInfo) o2);
        }
    }

    public String getName() {
        return name;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getCode() {
        return code;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public int getOrder() {
        return order;
    }

    public boolean isVisible() {
        return visible;
    }
}
