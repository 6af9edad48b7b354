/*
 * Handles CabinetFragment actions, and only logout does more than a single view call. onLogout
 * takes the controller, database and repository from AppComponent and builds a new
 * NotificationScheduler over a DataProvider. In order, it empties the cart, calls isReady, calls
 * rescheduleLocal, clears the database, disables the scheduler and turns loading off. Bonus calls
 * onLoadFinish, and change-password shows the keyboard.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.CabinetFragment;
import com.uz.bookinguz.Implementations.DataProvider;
import com.uz.bookinguz.Implementations.JsonSerializer;
import com.uz.bookinguz.Implementations.NotificationScheduler;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class SearchCallbacks implements CabinetFragment.Callback {
    private final BookingView presenter;

    public SearchCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLogout() {
        ApplicationController controller = AppComponent.getInstance(UtilHelper.getCurrentActivity()).getApplicationController();
        LocalDatabase db = AppComponent.getInstance(UtilHelper.getCurrentActivity()).getLocalDatabase();
        BookingRepository repository = AppComponent.getInstance(UtilHelper.getCurrentActivity()).getBookingRepository();
        // A new scheduler is built on every logout from UtilHelper's context and its content
        // resolver, rather than taken from AppComponent.
        NotificationScheduler schedule = new NotificationScheduler(UtilHelper.getContext(), new DataProvider(UtilHelper.getContext().getContentResolver(), new JsonSerializer()));
        repository.getCart().clearTickets();
        controller.isReady();
        schedule.rescheduleLocal();
        db.clear();
        schedule.setEnabled(false);
        presenter.setLoading(false);
    }

    @Override
    public void onBonus() {
        presenter.onLoadFinish();
    }

    @Override
    public void onChangePassword() {
        presenter.showKeyboard();
    }
}
