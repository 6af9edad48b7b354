/*
 * Passes a submitted seat selection straight to the BookingView. The train, both stations, the
 * wagon class, the wagon number and the chosen places all go unchanged to showTrainSelection, with
 * no checks or copying here.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.SelectPlacesFragment;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.booking.model.WagonClass;

import java.util.ArrayList;

public class SeatSelectionCallbacks implements SelectPlacesFragment.SubmitListener {
    private final BookingView presenter;

    public SeatSelectionCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSubmit(TrainModel train, String departureStation, String arrivalStation, WagonClass wagonClass, String wagonNumber, ArrayList<WagonPlaceModel> selectedPlaces) {
        presenter.showTrainSelection(train, departureStation, arrivalStation, wagonClass, wagonNumber, selectedPlaces);
    }
}
