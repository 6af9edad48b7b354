/*
 * A titled list of entries, where each entry pairs a wagon number with that wagon's place numbers.
 */
package com.uz.bookinguz.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WagonPlacesGroup
        implements Serializable {

    private String title;
    private ArrayList<WagonPlacesModel> placesList;

    public WagonPlacesGroup() {
        // 23 is only the starting capacity; the list grows when more entries are added.
        placesList = new ArrayList<>(23);
    }

    public ArrayList<WagonPlacesModel> getPlacesList() {
        return placesList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addPlaces(String wagonNumber,
                          List<String> placeNumbers) {
        WagonPlacesModel placesModel = new WagonPlacesModel();
        placesModel.setWagonNumber(wagonNumber);
        // The given list is stored as it is and not copied, so later changes to it show in the
        // group.
        placesModel.setPlaces(placeNumbers);
        this.placesList.add(placesModel);
    }

    public String getTitle() {
        return title;
    }
}
