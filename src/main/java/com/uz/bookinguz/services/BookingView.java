/*
 * Screen contract that the booking logic drives. It covers loading indicators, show and hide pairs
 * for retry and empty states, the keyboard, error, message and prompt display, and presenting
 * lists of trains, tickets and wagons or a single search result.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.booking.model.DialogOptions;
import com.uz.bookinguz.booking.model.WagonClass;

import java.util.ArrayList;
import java.util.List;

public interface BookingView {

    public void popBackStackIfResumed();

    public void onLoadStart();

    public void onLoadFinish();

    public void clearFields();

    void showRetry();

    void hideRetry();

    void showEmptyState();

    void hideEmptyState();

    void showError(String message);

    void showMessage(String message);

    public void showKeyboard();

    public void hideKeyboard();

    /**
     * A boolean loading switch offered alongside the onLoadStart and onLoadFinish pair.
     */
    void setLoading(boolean b);

    <T extends TrainCommonModel> void showOrderList(List<T> list, String from, String to);

    <T extends TrainCommonModel> void showTicketList(List<T> list, String from, String to);

    <T extends TrainCommonModel> void showWagons(T model, String from, String to, List<WagonModel> list, WagonInfo wagonInfo);

    void showSearchResult(TrainInfo trainInfo);

    /**
     * Shows places for one train and wagon class under a title, using the given list of wagon
     * places.
     */
    void showTrainSelection(TrainModel priceItem, String from, String to, WagonClass type, String title, ArrayList<WagonPlaceModel> wagonPlaces);

    void showPrompt(String message, DialogOptions confirm_delete);

    void hideProgress();
}
