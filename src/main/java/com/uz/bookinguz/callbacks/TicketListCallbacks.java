/*
 * Maps the return-ticket list's outcomes to navigation. Confirming opens a History prompt, while
 * cancelling and failing both pop the back stack if the view is resumed.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.ReturnTicketFragment2;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.booking.model.DialogOptions;

public class TicketListCallbacks implements ReturnTicketFragment2.ReturnTicketListener {
    private final BookingView presenter;

    public TicketListCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    private void openHistory(){
        // No value is given for the first argument, which TrainNameCallbacks fills with a URL.
        presenter.showPrompt(null, DialogOptions.History);
    }

    @Override
    public void onConfirmed() {
        openHistory();
    }

    @Override
    public void onCancelled() {
        presenter.popBackStackIfResumed();
    }

    @Override
    public void onFailed() {
        presenter.popBackStackIfResumed();
    }
}
