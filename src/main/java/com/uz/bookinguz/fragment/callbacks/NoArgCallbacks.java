/*
 * Maps the card-selection listener onto the ViewNavigator passed to the constructor. Cancellation
 * calls finish and failure calls goBack, while a received token, an SMS-code request and an OTP
 * request hand their string to showInfo, showError and setTitle respectively.
 */
package com.uz.bookinguz.fragment.callbacks;

import com.uz.bookinguz.Fragments.masterpass.MasterPassSelectCardFragment;
import com.uz.bookinguz.services.ViewNavigator;

public class NoArgCallbacks implements MasterPassSelectCardFragment.MasterPassSelectCardListener {

    private final ViewNavigator presenter;

    public NoArgCallbacks(final ViewNavigator presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCancelled() {
        presenter.finish();
    }

    @Override
    public void onTokenReceived(final String card) {
        presenter.showInfo(card);
    }

    @Override
    public void onFailed() {
        presenter.goBack();
    }

    @Override
    public void onSmsCodeRequired(final String card) {
        presenter.showError(card);
    }

    @Override
    public void onOtpRequired(final String card) {
        presenter.setTitle(card);
    }
}
