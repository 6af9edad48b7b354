/*
 * Forwards a selected route's trains and its from and to values to the BookingView's
 * showTicketList, with the element type kept generic over TrainCommonModel.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.TrainsFragment;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.services.BookingView;

import java.util.List;

public class TripSelectionCallbacks implements TrainsFragment.TransferItemsListener {
    private final BookingView presenter;

    public TripSelectionCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public <T extends TrainCommonModel> void onRouteSelected(List<T> trains, String from, String to) {
        presenter.showTicketList(trains, from, to);
    }
}
