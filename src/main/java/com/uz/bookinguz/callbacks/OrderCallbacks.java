/*
 * Forwards the return-ticket form's results to the BookingView: cancelling turns loading off, and
 * a returned TrainInfo is passed to showSearchResult.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.ReturnTicketFormFragment;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.services.BookingView;

public class OrderCallbacks implements ReturnTicketFormFragment.ReturnTicketListener {
    private final BookingView presenter;

    public OrderCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCancelled() {
        presenter.setLoading(false);
    }

    @Override
    public void onReturned(TrainInfo trainInfo) {
        presenter.showSearchResult(trainInfo);
    }


}
