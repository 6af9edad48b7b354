/*
 * When a transportation ticket is added, pops the back stack if the view is resumed; the added
 * TicketModel itself is not used.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.TransportationFragment;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.services.BookingView;

public class TicketCallbacks implements TransportationFragment.TransportationListener {
    private final BookingView presenter;

    public TicketCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTicketAdded(TicketModel ticket) {
        presenter.popBackStackIfResumed();
    }
}
