/*
 * Answers the server-select dialog's payment-test event only by clearing the BookingView's fields.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.dialogs.ServerSelectDialog;

public class StopServerCallbacks implements ServerSelectDialog.TestListener {
    private final BookingView presenter;

    public StopServerCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPaymentTest() {
        presenter.clearFields();
    }
}
