/*
 * Wires the return-ticket form of ReturnTicketFormFragment to its layout, to local broadcasts and
 * to a background thread. onCreate swaps in this fragment's own OnViewChangedNotifier, registers
 * the fragment as its listener and subscribes two broadcast receivers. onCreateView keeps the root
 * view, and onViewCreated fires the notifier so onViewChanged can bind the form fields through
 * internalFindViewById and attach the button handlers. Return-ticket broadcasts go to
 * onDocumentReturned and client-error broadcasts go to onRequestError. requestReturnDocument runs
 * the base request off the main thread, onDestroyView drops the view references and onDestroy
 * unregisters both receivers.
 */
package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.app.R;
import com.uz.bookinguz.services.ErrorHandler.RequestType;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReturnTicketFragment
        extends ReturnTicketFormFragment
        implements HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter returnTicketFilter = new IntentFilter();
    /**
     * Reads the serializable extra under RevertDocumentKey as a TrainInfo and hands it to
     * onDocumentReturned. A broadcast without extras falls back to an empty Bundle, so
     * onDocumentReturned then receives null instead of the read throwing.
     */
    private final BroadcastReceiver returnTicketReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TrainInfo returnableDocument;
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            returnableDocument = (TrainInfo) extras.getSerializable("RevertDocumentKey");
            ReturnTicketFragment.this.onDocumentReturned(returnableDocument);
        }
    };
    private final IntentFilter clientErrorFilter = new IntentFilter();
    /**
     * Unpacks the RequestType under method and the Exception under exception and forwards both to
     * onRequestError. If extras are missing, both values arrive as null.
     */
    private final BroadcastReceiver clientErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            RequestType type;
            Exception exception;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            type = (RequestType) extras.getSerializable("method");
            exception = (Exception) extras.getSerializable("exception");
            ReturnTicketFragment.this.onRequestError(type, exception);
        }
    };

    /**
     * Callers create the fragment here rather than through the constructor, so that arguments set
     * on the builder are attached.
     */
    public static ReturnTicketFragmentBuilder builder() {
        return new ReturnTicketFragmentBuilder();
    }

    private void registerReceivers(Bundle savedInstanceState) {
        // This registers with whichever notifier is current. It only reaches
        // onViewChangedNotifier_ because onCreate(Bundle) swaps that notifier in before calling here.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // These action strings must match the ones the senders broadcast, or the receivers never
        // fire.
        returnTicketFilter.addAction("ReturnTicketReceiveFilter");
        this.clientErrorFilter.addAction("clientManagerException");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class gets the first chance to supply a view, and fragment_return_tickets is
        // inflated only when it returns null. The root is kept because internalFindViewById
        // searches it.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.fragment_return_tickets, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current so the last step can restore it.
        // Any listener registration made in between, including any during super.onCreate, lands on
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        registerReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Each receiver registered here is unregistered in onDestroy(); keep the two lists in step.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.returnTicketReceiver, this.returnTicketFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.clientErrorReceiver, this.clientErrorFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, when contentView_ is already set, so onViewChanged can
        // resolve the field views.
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    protected void requestReturnDocument(final RouteSegment routeSegment) {
        // The base request runs on BackgroundExecutor instead of the calling thread. Any Throwable
        // is passed to the default uncaught exception handler rather than being lost on the
        // executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ReturnTicketFragment.super.requestReturnDocument(routeSegment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class ReturnTicketFragmentBuilder extends FragmentBuilder<ReturnTicketFragmentBuilder, ReturnTicketFormFragment> {
        /**
         * Builds a ReturnTicketFragment but returns it as the base form type, with the builder's
         * args bundle as its arguments.
         */
        public ReturnTicketFormFragment build() {
            ReturnTicketFragment fragment_Return = new ReturnTicketFragment();
            fragment_Return.setArguments(this.args);
            return fragment_Return;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is absent from the layout or no view is held, so any
        // of these fields can be null.
        this.guestContainer = (LinearLayout) hasViews.internalFindViewById(R.id.loginLayout);
        this.userContainer = (LinearLayout) hasViews.internalFindViewById(R.id.returnTicketLayout);
        this.uidLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.uidTextInputLayout);
        this.uidEditText = (EditText) hasViews.internalFindViewById(R.id.uidEditText);
        this.fiscalLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.fiscalTextInputLayout);
        this.fiscalEditText = (EditText) hasViews.internalFindViewById(R.id.fiscalEditText);
        this.firstNameLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.firstNameTextInputLayout);
        this.firstNameEditText = (EditText) hasViews.internalFindViewById(R.id.firstNameEditText);
        this.lastNameLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.lastNameTextInputLayout);
        this.lastNameEditText = (EditText) hasViews.internalFindViewById(R.id.lastNameEditText);
        View view_loginButton = hasViews.internalFindViewById(R.id.loginButton);
        View view_returnTicketButton = hasViews.internalFindViewById(R.id.returnTicketButton);
        // The null check lets a layout without this button bind without failing. A tap here
        // cancels through notifyCancelled rather than submitting.
        if (view_loginButton != null) {
            view_loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReturnTicketFragment.this.notifyCancelled();
                }
            });
        }
        if (view_returnTicketButton != null) {
            view_returnTicketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReturnTicketFragment.this.validateAndSubmit();
                }
            });
        }
        // setupViews runs last, after every field and click handler has been bound.
        setupViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before inflation and after onDestroyView() clears the view, so lookups then return null.
        if (this.contentView_ == null) {
            return null;
        }
        return this.contentView_.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped after super.onDestroyView(), so none outlive the view hierarchy.
        this.contentView_ = null;
        this.guestContainer = null;
        this.userContainer = null;
        this.uidLayout = null;
        this.uidEditText = null;
        this.fiscalLayout = null;
        this.fiscalEditText = null;
        this.firstNameLayout = null;
        this.firstNameEditText = null;
        this.lastNameLayout = null;
        this.lastNameEditText = null;
    }

    @Override
    public void onDestroy() {
        // Unregister before super.onDestroy() so the receivers stop before the base teardown.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.returnTicketReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.clientErrorReceiver);
        super.onDestroy();
    }
}
