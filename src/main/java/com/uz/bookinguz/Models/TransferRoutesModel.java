/*
 * A titled group of transfer routes with a count, Serializable so the group can be passed whole.
 * The count is set separately and is not derived from the size of the routes list.
 */
package com.uz.bookinguz.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class TransferRoutesModel implements Serializable {
    private String title;
    private int count;
    private ArrayList<TransferRouteModel> routes;

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRoutes(ArrayList<TransferRouteModel> routes) {
        this.routes = routes;
    }

    public ArrayList<TransferRouteModel> getRoutes() {
        return routes;
    }
}
