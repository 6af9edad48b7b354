/*
 * Binds the ticket screen's views, runs the loading methods on a background executor, and forwards
 * client-error broadcasts to onClientError. onCreate temporarily installs this fragment's own
 * view-changed notifier, registers itself on it, and registers a local broadcast receiver for the
 * "clientManagerException" action. onViewCreated then fires the notifier, so onViewChanged looks
 * up the pager and tab layout and calls initViews. onDestroyView drops the view references, and
 * onDestroy unregisters the receiver. Instances come from the nested builder, which passes on the
 * builder's arguments.
 */
package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler.RequestType;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyTicketsFragmentInjected extends MyTicketsFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Gets its action in registerReceiver, which onCreate calls before the receiver is registered
     * with this filter.
     */
    private final IntentFilter intentFilter_ = (new IntentFilter());

    /**
     * Reads "method" and "exception" from the extras; a broadcast without extras gets an empty
     * bundle, so both values arrive as null instead of causing a failure.
     */
    private final BroadcastReceiver clientReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            RequestType method = ((RequestType) extras.getSerializable("method"));
            Exception exception = ((Exception) extras.getSerializable("exception"));
            MyTicketsFragmentInjected.this.onClientError(method, exception);
        }

    };

    public static MyTicketsFragmentBuilder builder() {
        return new MyTicketsFragmentBuilder();
    }

    /**
     * Registers on whichever notifier is current, which onCreate has just made this fragment's
     * own, and adds the action that clientReceiver_ listens for.
     */
    private void registerReceiver(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter_.addAction("clientManagerException");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it returns one; otherwise it inflates fragment_my_tickets
        // without attaching it. The result is kept for internalFindViewById.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_tickets, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the listener registration attach to it; restoring
        // the previous one afterwards leaves the current notifier unchanged once onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerReceiver(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so error broadcasts reach this fragment
        // for its whole life, including periods when it has no view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clientReceiver_, intentFilter_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the base class has handled the new view, so the bindings run
        // once for each created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the layout lacks the id, and initViews dereferences both
        // fields, so the layout must contain both ids.
        ticketsPager = ((ViewPager) hasViews.internalFindViewById(R.id.myTicketsViewPager));
        ticketsTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.myTicketsTabLayout));
        initViews();
    }

    @Override
    protected void loadFirstPage() {
        // Runs the base load on a background thread with zero delay. Any throwable is passed to
        // the default uncaught-exception handler so that it is not swallowed inside the executor
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MyTicketsFragmentInjected.super.loadFirstPage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void loadNextPage() {
        // Same background wrapping as loadFirstPage, around the base getTickets request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MyTicketsFragmentInjected.super.loadNextPage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void onNewTicketAdded(final String newTicketId) {
        // The whole base method runs inside this task. Its inner loadFirstPage and loadNextPage
        // calls resolve to the overrides in this class, so they each queue one more background
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MyTicketsFragmentInjected.super.onNewTicketAdded(newTicketId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Returns null before onCreateView and after onDestroyView. The cast is unchecked, so asking
     * for the wrong view type fails at the caller.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    /**
     * Drops references to the destroyed hierarchy; they are set again by onViewChanged when a new
     * view is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        ticketsPager = null;
        ticketsTabLayout = null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no error broadcast reaches a destroyed
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clientReceiver_);
        super.onDestroy();
    }

    public static class MyTicketsFragmentBuilder extends FragmentBuilder<MyTicketsFragmentBuilder, MyTicketsFragment> {


        /**
         * Creates the injected subclass but returns it as the base type, with any arguments
         * collected by the builder.
         */
        public MyTicketsFragment build() {
            MyTicketsFragmentInjected fragment_ = new MyTicketsFragmentInjected();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
