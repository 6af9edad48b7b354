/*
 * Shows the signed-in user's tickets in a three-tab pager (new, actual, history), where each tab
 * is a PassengerInfoFragment reporting back through MyTicketsCallbacks. A host calls
 * setTicketParams before the views exist to pass a just-paid order id, a listener and the tab to
 * open. initViews then builds the pager and either fetches that order's documents or just reloads
 * both ticket lists. Loading goes through the application controller and is skipped while the user
 * is logged out. A network failure of the pay-result request is shown as a toast.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.uz.bookinguz.Models.ScheduleModel;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.adapters.TabPagerAdapter;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.services.ErrorHandler.RequestType;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.DialogOptions;

public class MyTicketsFragment extends ActionBarFragment {

    /**
     * Receives the selected train and the hide-progress signal from the tabs; may be null, so
     * every use is guarded.
     */
    private BookingView listener;

    /**
     * When non-empty, initViews goes through onNewTicketAdded instead of a plain reload.
     */
    private String newTicketId;

    /**
     * Tab to select first; null falls back to New in setupPager.
     */
    private DialogOptions ticketType;

    protected ViewPager ticketsPager;

    protected TabLayout ticketsTabLayout;

    /**
     * Each tab gets its own MyTicketsCallbacks, but all of them forward to the same listener
     * field, so a later setTicketParams changes where every tab reports.
     */
    private void setupPager(final ViewPager pager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        PassengerInfoFragment newTicketsFragment = PassengerInfoFragments.builder().build();
        newTicketsFragment.setTypeAndListener(DialogOptions.New,
                new MyTicketsCallbacks());
        Bundle args = new Bundle();
        args.putInt("loader", 0);
        newTicketsFragment.setArguments(args);
        PassengerInfoFragment actualTicketsFragment = PassengerInfoFragments.builder().build();
        actualTicketsFragment.setTypeAndListener(DialogOptions.Actual,
                new MyTicketsCallbacks());
        Bundle income = new Bundle();
        income.putInt("loader", 1);
        actualTicketsFragment.setArguments(income);
        PassengerInfoFragment historyFragment = PassengerInfoFragments.builder().build();
        historyFragment.setTypeAndListener(DialogOptions.History,
                new MyTicketsCallbacks());
        Bundle newArgs = new Bundle();
        newArgs.putInt("loader", 2);
        historyFragment.setArguments(newArgs);
        // The add order fixes the tab positions 0, 1, 2, which must match each tab's "loader"
        // argument and the getCode() value used below.
        adapter.addFragment(newTicketsFragment, getString(R.string.newTicketsString));
        adapter.addFragment(actualTicketsFragment,
                getString(R.string.actualTicketsString));
        adapter.addFragment(historyFragment,
                getString(R.string.orderHistoryString));
        pager.setAdapter(adapter);
        if (ticketType == null) {
            ticketType = DialogOptions.New;
        }
        // getCode() is used as a pager index, so it must fall in 0..2 and follow the order the
        // tabs are added above.
        pager.setCurrentItem(ticketType.getCode());
    }

    /**
     * Must run only after ticketsPager and ticketsTabLayout are bound, because both are
     * dereferenced here without checks.
     */
    protected void initViews() {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setupPager(ticketsPager);
        // setupWithViewPager takes the tab titles from the adapter, so setupPager has to install
        // the adapter first.
        ticketsTabLayout.setupWithViewPager(ticketsPager);
        // Both branches end by calling loadFirstPage and loadNextPage; the new-ticket branch first
        // requests the paid order's documents.
        if (!TextUtils.isEmpty(newTicketId)) {
            onNewTicketAdded(newTicketId);
        } else {
            loadFirstPage();
            loadNextPage();
        }
        setTitleResAndSize(R.string.myTicketsString, 0);
    }

    /**
     * Reacts only to a NetworkErrorException on the pay-result request; every other request type
     * or exception class is ignored.
     */
    protected void onClientError(final RequestType requestType, final Exception exception) {
        if (requestType == RequestType.payResult) {
            if (exception instanceof NetworkErrorException) {
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            }
        }
    }

    /**
     * Must be called before the view is created, since initViews reads these fields; a null
     * routeType opens the New tab.
     */
    public void setTicketParams(final String newTicketId, final BookingView listener,
                                final DialogOptions routeType) {
        this.newTicketId = newTicketId;
        this.listener = listener;
        this.ticketType = routeType;
    }

    /**
     * Asks the controller for refundable tickets with id 0 and duration 10; when logged out it
     * returns without sending any request.
     */
    protected void loadFirstPage(){
        final ApplicationController controller =
                AppComponent.getInstance(getContext()).getApplicationController();
        if (!controller.isLoggedIn()) {
            return;
        }
        final ScheduleModel model = new ScheduleModel();
        model.setId(0);
        model.setDuration(10);
        controller.getRefundableTickets(model);
    }

    /**
     * Same request shape and login check as loadFirstPage, but calls getTickets instead of
     * getRefundableTickets.
     */
    protected void loadNextPage(){
        final ApplicationController controller =
                AppComponent.getInstance(getContext()).getApplicationController();
        if (!controller.isLoggedIn()) {
            return;
        }
        final ScheduleModel model = new ScheduleModel();
        model.setId(0);
        model.setDuration(10);
        controller.getTickets(model);
    }

    protected void onNewTicketAdded(final String newTicketId){
        UtilHelper.logMessage("MyTicketsFragment", "Added new ticket, id: " + newTicketId);
        // No ticket store exists: the id is the paid order's, and getDocuments (payResult) fetches that
        // order's tickets and stores them as local tickets.
        AppComponent.getInstance(getContext()).getUserService().getDocuments(newTicketId);
        loadFirstPage();
        loadNextPage();
    }

    /**
     * Calls UtilHelper.refreshHost only when paused in portrait; in landscape nothing extra
     * happens.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            UtilHelper.refreshHost();
        }
    }

    /**
     * Adapts tab events to the host listener; both methods do nothing when no listener was set.
     */
    private class MyTicketsCallbacks implements PassengerInfoFragment.Listener {

        @Override
        public void onResultSelected(final TrainInfo trainInfo) {
            if (listener != null) {
                listener.showSearchResult(trainInfo);
            }
        }

        @Override
        public void onLoadFinished() {
            if (listener != null) {
                listener.hideProgress();
            }
        }
    }
}
