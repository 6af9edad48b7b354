/*
 * Relays verification-code listener events to the ViewNavigator supplied in the constructor, with
 * SMS-code and OTP requests passing their card string to showError and setTitle.
 */
package com.uz.bookinguz.fragment.callbacks;

import com.uz.bookinguz.Fragments.masterpass.MasterPassVcodeFragment;
import com.uz.bookinguz.services.ViewNavigator;

public class LoginCallbacks implements MasterPassVcodeFragment.MasterPassVcodeListener {

    private final ViewNavigator presenter;

    public LoginCallbacks(final ViewNavigator presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onVerified(final String cvCode, final String token, final String cards) {
        // The success call with a fixed fragment name runs before navigation, and the next screen
        // receives the CV code, token and cards in the order the callback got them.
        presenter.showSuccess("MasterpassLoginFragment");
        presenter.openScreenWithParams(cvCode, token, cards);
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
