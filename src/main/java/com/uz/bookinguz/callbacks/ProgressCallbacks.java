/*
 * Maps LoginFragment events onto BookingView calls. The authorized flag, fixed at construction,
 * decides what a successful login does: when true it pops the back stack if resumed, and when
 * false it shows the empty state. Register hides retry, and forgot-password calls onLoadStart.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Fragments.LoginFragment;
import com.uz.bookinguz.services.BookingView;

public class ProgressCallbacks implements LoginFragment.LoginListener {
    private final BookingView presenter;
    private final boolean authorized;

    public ProgressCallbacks(BookingView presenter, boolean authorized) {
        this.presenter = presenter;
        this.authorized = authorized;
    }

    @Override
    public void onLoginSuccess() {
        if (authorized)
            presenter.popBackStackIfResumed();
        else
            presenter.showEmptyState();
    }

    @Override
    public void onRegister() {
        presenter.hideRetry();
    }

    @Override
    public void onForgotPassword() {
        presenter.onLoadStart();
    }
}
