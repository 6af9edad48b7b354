/*
 * Routes CartFragment events to the BookingView. A chosen return date becomes a local broadcast
 * carrying that date and both stations. A payment request hides the keyboard, adding
 * transportation shows retry, and an empty cart pops the back stack if resumed.
 */
package com.uz.bookinguz.callbacks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.uz.bookinguz.Fragments.CartFragment;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrainSearchCallbacks implements CartFragment.CartListener {
    private final BookingView presenter;

    public TrainSearchCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPaymentRequested() {
        presenter.hideKeyboard();
    }

    @Override
    public void onReturnDateSelected(int year, int month, int day, String departureStation, String arrivalStation) {
        presenter.hideProgress();
        // The calendar starts from the current moment, so the broadcast Date keeps the current
        // time of day and only year, month and day are replaced; month is a Calendar month, where
        // January is 0.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        Intent intent = new Intent("SearchBackTrainReceiveFilter");
        intent.putExtra("DateKey", calendar.getTime());
        intent.putExtra("FromStationKey", departureStation);
        intent.putExtra("ToStationKey", arrivalStation);
        LocalBroadcastManager.getInstance(UtilHelper.getCurrentActivity()).sendBroadcast(intent);
    }

    @Override
    public void onAddTransportationRequested() {
        presenter.showRetry();
    }

    @Override
    public void onCartEmpty() {
        presenter.popBackStackIfResumed();
    }
}
