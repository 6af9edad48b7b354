/*
 * Reacts to ticket-registration events. Finishing advances the shared CartState step counter and
 * sets its flag, then shows a message naming TrainWagonTypesFragment. A train change shows a
 * SearchTrainsFragment message and hides the empty state. A round-trip pair is added to the shared
 * cart.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.TicketRegistrationFragment;
import com.uz.bookinguz.Models.TicketPair;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.CartState;
import com.uz.bookinguz.utils.UtilHelper;

public class WagonTypeCallbacks implements TicketRegistrationFragment.RegistrationCallback {
    private final BookingView presenter;

    public WagonTypeCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFinished() {
        // CartState is updated through static fields, so any code reading CartState sees this
        // change.
        CartState.stepIndex++;
        CartState.flagged = true;
        presenter.showMessage("TrainWagonTypesFragment");
    }

    @Override
    public void onTrainChanged(TrainModel train) {
        presenter.showMessage("SearchTrainsFragment");
        presenter.hideEmptyState();
    }

    @Override
    public void onRoundTripTicket(TicketPair ticketPair) {
        AppComponent.getInstance(UtilHelper.getCurrentActivity()).getBookingRepository().getCart().addTicketPair(ticketPair);
    }
}
