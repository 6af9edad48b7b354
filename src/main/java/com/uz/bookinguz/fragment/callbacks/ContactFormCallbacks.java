/*
 * Adapts the code-confirmation listener to the ViewNavigator held from construction. A confirmed
 * code opens a screen with the token and cards strings in that order, and an OTP request passes
 * its card string to setTitle.
 */
package com.uz.bookinguz.fragment.callbacks;

import com.uz.bookinguz.Fragments.masterpass.ConfirmMasterPassCodeFragment;
import com.uz.bookinguz.services.ViewNavigator;

public class ContactFormCallbacks implements ConfirmMasterPassCodeFragment.ConfirmCodeListener {

    private final ViewNavigator presenter;

    public ContactFormCallbacks(final ViewNavigator presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCodeConfirmed(final String token, final String cards) {
        presenter.openScreen(token, cards);
    }

    @Override
    public void onSmsCodeRequired(final String card) {
    }

    @Override
    public void onOtpRequired(final String card) {
        presenter.setTitle(card);
    }
}
