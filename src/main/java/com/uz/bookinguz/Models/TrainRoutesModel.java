/*
 * Holds the list of trains with their route stops; the same list reference is stored and returned.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.TrainRouteTrainJsonModel;

import java.util.List;

public class TrainRoutesModel {
    private List<TrainRouteTrainJsonModel> trains;

    public List<TrainRouteTrainJsonModel> getTrains() {
        return trains;
    }

    public void setTrains(List<TrainRouteTrainJsonModel> trains) {
        this.trains = trains;
    }
}
