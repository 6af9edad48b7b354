/*
 * Binds CartFragment to its layout and to local broadcasts. onCreate swaps in this instance's
 * view-change notifier, registers four receivers (one ticket revoked, several tickets revoked,
 * request errors, cart updated) and restores the previous notifier; onDestroy unregisters them.
 * After onCreateView supplies the view, onViewCreated triggers onViewChanged, which looks up every
 * view, attaches click handlers and finally calls loadCart. revokeTicket runs on a background
 * thread, and the broadcasts it sends come back through these receivers to remove tickets and
 * report the result.
 */
package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class CartFragmentAnnotated extends CartFragment implements HasViews, OnViewChangedListener {
    /**
     * This instance's notifier; views are bound through it once onViewCreated fires.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private View rootView;
    private final IntentFilter cancelFilter = new IntentFilter();
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give an empty bundle and so a null code, which onTicketCancelled
            // treats as a failed cancellation.
            String ticketCode = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("RevocationTicketIdKey");
            CartFragmentAnnotated.this.onTicketCancelled(ticketCode);
        }
    };
    private final IntentFilter ticketsFilter = new IntentFilter();
    private final BroadcastReceiver ticketsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A raw list, null when the key is absent; removeTickets ignores null.
            ArrayList ticketList = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getParcelableArrayList("RevocationTicketsIdsKey");
            CartFragmentAnnotated.this.removeTickets(ticketList);
        }
    };
    private final IntentFilter errorFilter = new IntentFilter();
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras() != null?intent.getExtras():new Bundle();
            // Either value may be null for an intent without these extras; a null type matches
            // none of the toast cases in onRequestError.
            ErrorHandler.RequestType method = (ErrorHandler.RequestType)bundle.getSerializable("method");
            Exception e = (Exception)bundle.getSerializable("exception");
            CartFragmentAnnotated.this.onRequestError(method, e);
        }
    };
    private final IntentFilter cartUpdateFilter = new IntentFilter();
    private final BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Here a cart update only re-evaluates the return-trip row; the total is refreshed by
            // the base class's own cart listener.
            CartFragmentAnnotated.this.updateReturnVisibility();
        }
    };

    public static CartFragmentAnnotated.CartFragmentBuilder builder() {
        return new CartFragmentAnnotated.CartFragmentBuilder();
    }

    /**
     * Registers this fragment with whichever notifier is current (annotationHelper during
     * onCreate) and gives each filter its single action.
     */
    private void initIntentFilters(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.cancelFilter.addAction("RevocationTicketReceiveFilter");
        this.ticketsFilter.addAction("RevocationTicketsReceiveFilter");
        this.errorFilter.addAction("clientManagerException");
        this.cartUpdateFilter.addAction("CartUpdatedReceiveFilter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base class's view if it provides one; otherwise fragment_cart is inflated.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        }

        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be swapped before initIntentFilters so the registration lands on
        // annotationHelper. It is restored afterwards so that other components keep theirs.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        this.initIntentFilters(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered in onCreate and released in onDestroy, so the receivers outlive individual
        // views of this fragment.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.cancelReceiver, this.cancelFilter);
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.ticketsReceiver, this.ticketsFilter);
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.errorReceiver, this.errorFilter);
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.cartUpdateReceiver, this.cartUpdateFilter);
        OnViewChangedNotifier.replaceNotifier(previousValue);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, which is why it is triggered here and not in
        // onCreate.
        this.annotationHelper.notifyViewChanged(this);
    }

    // Runs the revocation on a background thread
    @Override
    protected void revokeTicket(final TicketModel ticket) {
        // Scheduled with no delay. Any throwable is handed to the thread's default
        // uncaught-exception handler rather than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CartFragmentAnnotated.super.revokeTicket(ticket);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Lookups return null while rootView is unset; the click wiring below checks each button
        // for null.
        this.cardLayout = (LinearLayout)finder.internalFindViewById(R.id.cardLayout);
        this.emptyCartView = (TextView)finder.internalFindViewById(R.id.emptyCartTextView);
        this.cartRecyclerView = (RecyclerView)finder.internalFindViewById(R.id.cartRecyclerView);
        this.totalCostView = (TextView)finder.internalFindViewById(R.id.cartTotalCostTextView);
        this.returnTicketLayout = (LinearLayout)finder.internalFindViewById(R.id.returnTicketLayout);
        this.addTransportationButton = (Button)finder.internalFindViewById(R.id.addTransportationButton);
        this.transportationInfoView = (TextView)finder.internalFindViewById(R.id.transportationInfo);
        View view = finder.internalFindViewById(R.id.paymentButton);
        View view2 = finder.internalFindViewById(R.id.selectReturnTicketButton);
        if(view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartFragmentAnnotated.this.onPaymentClick();
                }
            });
        }

        if(this.addTransportationButton != null) {
            this.addTransportationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartFragmentAnnotated.this.onAddTransportationClick();
                }
            });
        }

        if(view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartFragmentAnnotated.this.onSelectReturnClick();
                }
            });
        }

        // loadCart comes last because it needs every view field bound above.
        this.loadCart();
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        // Returns null before onCreateView and after onDestroyView clears rootView.
        return this.rootView == null?null:this.rootView.findViewById(resId);
    }

    @Override
    public void onDestroyView() {
        // super runs first, so the cart listener and timer are released before the fields are
        // nulled. A total-cost update already posted then finds a null view and skips it.
        super.onDestroyView();
        this.rootView = null;
        this.cardLayout = null;
        this.emptyCartView = null;
        this.cartRecyclerView = null;
        this.totalCostView = null;
        this.returnTicketLayout = null;
        this.addTransportationButton = null;
        this.transportationInfoView = null;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before super.onDestroy.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.cancelReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.ticketsReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.errorReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.cartUpdateReceiver);
        super.onDestroy();
    }

    public static class CartFragmentBuilder extends FragmentBuilder<CartFragmentAnnotated.CartFragmentBuilder, CartFragment> {
        public CartFragmentBuilder() {
        }

        @Override
        public CartFragment build() {
            // The builder's collected arguments go onto a new annotated instance, which callers
            // receive typed as CartFragment.
            CartFragmentAnnotated fragment_ = new CartFragmentAnnotated();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
