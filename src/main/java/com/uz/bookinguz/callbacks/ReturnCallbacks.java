/*
 * Resets local booking state after registration and then updates the view. onRegistered empties
 * the shared cart and clears the local database, both taken from the AppComponent for the current
 * activity. It then hides progress and shows the empty state.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.RegistrationFragment;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class ReturnCallbacks implements RegistrationFragment.RegistrationListener {
    private final BookingView presenter;

    public ReturnCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRegistered() {
        LocalDatabase db = AppComponent.getInstance(UtilHelper.getCurrentActivity()).getLocalDatabase();
        AppComponent.getInstance(UtilHelper.getCurrentActivity()).getBookingRepository().getCart().clearTickets();
        db.clear();
        presenter.hideProgress();
        presenter.showEmptyState();
    }
}
