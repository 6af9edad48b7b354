/*
 * Forwards the three add-card listener events to the ViewNavigator given at construction, passing
 * each event's string on unchanged: a card addition goes to showInfo, an OTP request to setTitle
 * and an SMS-code request to showError.
 */
package com.uz.bookinguz.fragment.callbacks;

import com.uz.bookinguz.Fragments.masterpass.BaseAddCardFragment;
import com.uz.bookinguz.services.ViewNavigator;

public class CardFormCallbacks implements BaseAddCardFragment.AddCardListener {

    private final ViewNavigator presenter;

    public CardFormCallbacks(final ViewNavigator presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCardAdded(final String card) {
        presenter.showInfo(card);
    }

    @Override
    public void onOtpRequired(final String card) {
        presenter.setTitle(card);
    }

    @Override
    public void onSmsCodeRequired(final String card) {
        presenter.showError(card);
    }
}
