/*
 * Adds the view wiring and threading that PassengerInfoFragment leaves to a subclass. The calls
 * run in this order. onCreate registers this fragment with its own view notifier. onCreateView
 * keeps or inflates the root view. onViewCreated fires the notifier, so onViewChanged looks up the
 * list, the empty layout and the button, then starts the loader through setupViews. A return
 * request resolves on a background executor, and its result is posted back to the UI thread. The
 * builder returns this class wherever a PassengerInfoFragment is asked for.
 */
package com.uz.bookinguz.Fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.resources.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wiring subclass of PassengerInfoFragment. It inflates the layout, binds the list, the empty view
 * and its button, runs the return-document request on a background executor and hands the result
 * back on the UI thread.
 */
public final class PassengerInfoFragments extends PassengerInfoFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The builder's args, such as the "loader" tab index that setupViews reads, become the
     * fragment's arguments.
     */
    public static PassengerInfoFragmentBuilder builder() {
        return new PassengerInfoFragmentBuilder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view, and the fragment's layout is
        // inflated only when it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_passenger_info, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds the listener to whichever notifier is current.
        // Swapping in this fragment's own notifier makes this fragment the one that receives
        // notifyViewChanged. Restoring the previous notifier afterwards leaves any enclosing
        // registration as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This has to run after super.onViewCreated, because the views are found through rootView,
        // which onCreateView has set by then.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ticketsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.passengerTicketsRecyclerView));
        emptyLayout = hasViews.internalFindViewById(R.id.emptyTicketsLayout);
        View view_orderTicketsButton = hasViews.internalFindViewById(R.id.orderTicketsButton);
        // The layout may lack the order button, and then no click handler is attached.
        if (view_orderTicketsButton != null) {
            view_orderTicketsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PassengerInfoFragments.this.onOrderTicketsClick();
                }

            });
        }
        // setupViews comes last because it needs ticketsRecyclerView and emptyLayout bound;
        // otherwise the loader's first result would hit null views.
        setupViews();
    }

    @Override
    protected void requestReturnDocument(final RouteSegment routeSegment) {
        // The task has an empty id and serial and no delay, so the route lookup in
        // requestReturnDocument runs off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The superclass resolves the route and then calls onReturnDocumentReceived,
                    // which is the override below, so the result crosses back to the UI thread
                    // there.
                    PassengerInfoFragments.super.requestReturnDocument(routeSegment);
                } catch (Throwable e) {
                    // The executor would otherwise swallow the error, so any throwable, including
                    // one from the resolver, goes to the process-wide default handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void onReturnDocumentReceived(final TrainInfo trainInfo) {
        // The superclass method clears the progress state and then shows a toast or calls the
        // listener, so it is posted to the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PassengerInfoFragments.super.onReturnDocumentReceived(trainInfo);
            }

        }, 0L);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root view, so every lookup
        // yields null.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public void onDestroyView() {
        // Dropping the references keeps the destroyed view tree from being held. A new view
        // rebinds them through onViewCreated.
        super.onDestroyView();
        rootView = null;
        ticketsRecyclerView = null;
        emptyLayout = null;
    }

    public static class PassengerInfoFragmentBuilder extends FragmentBuilder<PassengerInfoFragmentBuilder, PassengerInfoFragment> {

        /**
         * Always yields this subclass, with the builder's args set as the fragment arguments.
         */
        @Override
        public PassengerInfoFragment build() {
            PassengerInfoFragments fragment_ = new PassengerInfoFragments();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
