/*
 * Forwards login-fragment callbacks to the ViewNavigator held from construction, with SMS-code and
 * OTP requests passing their card string to showError and setTitle.
 */
package com.uz.bookinguz.fragment.callbacks;

import com.uz.bookinguz.Fragments.masterpass.MasterPassLoginFragment;
import com.uz.bookinguz.services.ViewNavigator;

public class SelectCardCallbacks implements MasterPassLoginFragment.MasterPassLoginFragmentCallback {

    private final ViewNavigator presenter;

    public SelectCardCallbacks(final ViewNavigator presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginSubmitted(final String token, final String cardsList, final String msisdn) {
        // The success call with a fixed fragment name runs first; openScreenWithParams then
        // receives the token, cards list and msisdn in the order the callback got them.
        presenter.showSuccess("MasterpassSelectCardFragment");
        presenter.openScreenWithParams(token, cardsList, msisdn);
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
