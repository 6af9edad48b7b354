/*
 * When a payment URL is ready, shows a message naming SearchTrainsFragment, then opens a New
 * prompt with that URL. If rateApp was set at construction, it then sends a local
 * RateAppReceiveFilter broadcast through UtilHelper's context, after the prompt has been
 * requested.
 */
package com.uz.bookinguz.callbacks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.uz.bookinguz.Fragments.PaymentSelectTypeFragment;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.DialogOptions;

public class TrainNameCallbacks implements PaymentSelectTypeFragment.PaymentTypeListener {
    private final BookingView presenter;
    private final boolean rateApp;

    public TrainNameCallbacks(BookingView presenter, boolean rateApp) {
        this.presenter = presenter;
        this.rateApp = rateApp;
    }

    @Override
    public void onUrlReady(String url) {
        presenter.showMessage("SearchTrainsFragment");
        presenter.showPrompt(url, DialogOptions.New);
        if (this.rateApp)
            LocalBroadcastManager.getInstance(UtilHelper.getContext()).sendBroadcast(new Intent("RateAppReceiveFilter"));
    }
}
