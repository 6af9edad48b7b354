/*
 * Supplies view binding, threading and broadcast wiring for TransportationFragment.
 * onCreate(Bundle) makes this fragment's own OnViewChangedNotifier current while init registers
 * the fragment on it. onViewCreated then calls onViewChanged, which looks up the spinner, radio
 * group and cart button and runs initViews. A cart-button click reaches proceedToPayment, and its
 * addTransportation call is moved onto a worker thread here. The success broadcast from the
 * superclass body comes back through the ticket receiver as onTransportationAdded, and failures
 * arrive as a separate broadcast handled by onApiError.
 */
package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.services.ErrorHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketTransportationFragment extends TransportationFragment implements HasViews, OnViewChangedListener {
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private final IntentFilter transportationTicketFilter = new IntentFilter();
    /**
     * LocalBroadcastManager delivers to this receiver on the main thread, even when sendBroadcast
     * is called from the worker thread, so onTransportationAdded can show toasts there.
     */
    private final BroadcastReceiver transportationTicketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only between onStart() and onStop(). A broadcast outside that window leaves the
            // ticket in the session for onResume() to handle.
            TicketTransportationFragment.this.onTransportationAdded();
        }
    };
    private final IntentFilter clientManagerExceptionFilter = new IntentFilter();
    private final BroadcastReceiver clientManagerExceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without extras gets an empty Bundle, so both lookups below return null
            // instead of throwing. onApiError then gets a null request type, which fails its
            // addTransportationToTicket test and shows the cannot-add toast.
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            TicketTransportationFragment.this.onApiError(method, exception);
        }
    };

    public static TicketTransportationFragmentBuilder builder() {
        return new TicketTransportationFragmentBuilder();
    }

    private void init(Bundle savedInstanceState) {
        // Registers while onCreate(Bundle) has made this fragment's notifier current, so onViewChanged
        // fires from this fragment's notifyViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        transportationTicketFilter.addAction("GetTransportationTicketReceiveFilter");
        // The error receiver reads the request type from the "method" extra and the exception from
        // the "exception" extra of intents with this action.
        clientManagerExceptionFilter.addAction("clientManagerException");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // If the superclass returns null, the layout is inflated with attachToRoot false, because
        // the fragment manager attaches the returned view itself. contentView is kept for
        // internalFindViewById.
        contentView = super.onCreateView(inflater, group, bundle);
        if (contentView == null) {
            contentView = inflater.inflate(com.uz.bookinguz.res.R.layout.fragment_transportation, group, false);
        }
        return contentView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier returns the notifier that was current, and it is put back at the end so
        // that listeners registered later do not attach to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(bundle);
        super.onCreate(bundle);
        // The error receiver stays registered until the fragment is destroyed
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clientManagerExceptionReceiver, clientManagerExceptionFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Reaches onViewChanged(this) through the registration made in init, after onCreateView
        // has set contentView.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    protected void addTransportation(TicketModel ticket, com.uz.bookinguz.booking.model.CargoType cargoType) {
        // Runs the superclass body on a worker thread with zero delay, so its repository call does
        // not block the main thread. A throwable goes to the default uncaught exception handler
        // and is not lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TicketTransportationFragment.super.addTransportation(ticket, cargoType);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ticketsSpinner = (Spinner) hasViews.internalFindViewById(com.uz.bookinguz.res.R.id.ticketsSpinner);
        transportationRadioGroup = (RadioGroup) hasViews.internalFindViewById(com.uz.bookinguz.res.R.id.transportationRadioGroup);
        View toCartButton = hasViews.internalFindViewById(com.uz.bookinguz.res.R.id.toCartButton);
        if (toCartButton != null) {
            toCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TicketTransportationFragment.this.proceedToPayment();
                }
            });
        }
        // initViews sets the adapter and listeners on ticketsSpinner and transportationRadioGroup,
        // so both lookups above must come first.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(transportationTicketReceiver, transportationTicketFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transportationTicketReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView(), so internalFindViewById returns null and the old
        // views are not held. onCreateView and onViewChanged set them again for a new view.
        contentView = null;
        ticketsSpinner = null;
        transportationRadioGroup = null;
    }

    @Override
    public void onDestroy() {
        // Counterpart of the registration in onCreate(Bundle).
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clientManagerExceptionReceiver);
        super.onDestroy();
    }

    public static class TicketTransportationFragmentBuilder extends FragmentBuilder<TicketTransportationFragmentBuilder, TransportationFragment> {
        /**
         * The builder's args become the fragment arguments before the fragment is returned as a
         * TransportationFragment.
         */
        public TransportationFragment build() {
            TicketTransportationFragment fragment = new TicketTransportationFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
