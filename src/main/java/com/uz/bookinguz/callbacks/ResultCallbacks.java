/*
 * Routes SignInFragment events to the BookingView: a login request switches loading on, and
 * onEmailValid passes its message to showError.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.SignInFragment;
import com.uz.bookinguz.services.BookingView;

public class ResultCallbacks implements SignInFragment.SignInListener {
    private final BookingView presenter;

    public ResultCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginRequested() {
        presenter.setLoading(true);
    }

    @Override
    public void onEmailValid(String message) {
        presenter.showError(message);
    }
}
