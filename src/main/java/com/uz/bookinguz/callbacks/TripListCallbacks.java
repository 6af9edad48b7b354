/*
 * Hands the trains chosen in TrainsFragment, with the departure and arrival station ids, unchanged
 * to the BookingView's showOrderList; the generic signature accepts a list of any TrainCommonModel
 * subtype.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.TrainsFragment;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.services.BookingView;

import java.util.List;

public class TripListCallbacks implements TrainsFragment.TrainsListener {
    private final BookingView presenter;

    public TripListCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public <T extends TrainCommonModel> void onTrainsSelected(List<T> showTrains, String departureStationId, String arrivalStationId) {
        presenter.showOrderList(showTrains, departureStationId, arrivalStationId);
    }
}
