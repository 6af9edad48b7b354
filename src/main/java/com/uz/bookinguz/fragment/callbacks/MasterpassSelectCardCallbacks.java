/*
 * Routes the payment-fragment callbacks to the ViewNavigator supplied in the constructor, with
 * SMS-code and OTP requests passing their card string to showError and setTitle.
 */
package com.uz.bookinguz.fragment.callbacks;

import com.uz.bookinguz.Fragments.masterpass.MasterPassFragment;
import com.uz.bookinguz.services.ViewNavigator;

public class MasterpassSelectCardCallbacks implements MasterPassFragment.MasterPassFragmentCallback {

    private final ViewNavigator presenter;

    public MasterpassSelectCardCallbacks(final ViewNavigator presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPaymentConfirmed(final String cvCode, final String token, final String needRegister) {

        // A confirmed payment calls showWarning and then showSuccess with the same fixed fragment
        // name, and only after both opens the screen with the CV code, token and registration flag
        // in the order received.
        presenter.showWarning("MasterpassSelectCardFragment");
        presenter.showSuccess("MasterpassSelectCardFragment");
        presenter.openScreenWithParams(cvCode, token, needRegister);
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
