/*
 * Generic TrainRouteMapFragment subclass that binds the route screen's views and feeds local
 * broadcasts into the superclass. onCreate registers a receiver for "GetTrainRouteModel", kept
 * until onDestroy, whose KeyStations list goes to onRoutesLoaded. A second receiver for
 * "clientManagerException" passes the request type and exception to onRequestError, but only
 * between onStart and onStop. Once the view exists, onViewChanged looks up each view, finds or
 * makes the map fragment and calls initialize. buildAndBroadcastRoute runs the superclass work on
 * BackgroundExecutor.
 */
package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * T, the route model type, is passed on unchanged to the superclass and the builder.
 */
public final class TrainRouteFragment_<T extends TrainCommonModel>
    extends TrainRouteMapFragment<T>
    implements HasViews, OnViewChangedListener
{
    /**
     * Current only while onCreate runs; it is the notifier fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Layout root; null before onCreateView and after onDestroyView.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins; fragment_train_route is inflated only when it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_train_route, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets initFilters and super.onCreate, so this fragment's listener
        // registration lands on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initFilters(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The routes receiver stays registered until onDestroy(). The error receiver only lives between
        // onStart() and onStop().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiveRoutesReceiver, receiveRoutesFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void initFilters(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The filters are final fields made at construction. Their actions are added here, before
        // any registerReceiver call uses them.
        receiveRoutesFilter.addAction("GetTrainRouteModel");
        onErrorFilter.addAction("clientManagerException");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the view tree exists when onViewChanged binds fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static factory for the builder; T is chosen at the call site.
     */
    public static <T extends TrainCommonModel> TrainRouteFragment_.TrainRouteFragmentBuilder<T> builder() {
        return new TrainRouteFragment_.TrainRouteFragmentBuilder<>();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void buildAndBroadcastRoute(final List<T> routes) {
        // Route building runs off the calling thread. A throwable goes to the default
        // uncaught-exception handler instead of back to the caller.
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0, "") {
                @Override
                @SuppressWarnings("unchecked")
                public void execute() {
                    try {
                        TrainRouteFragment_.super.buildAndBroadcastRoute(routes);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
        );
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. After onDestroyView() clears rootView, every
        // lookup returns null.
        routeList = ((RecyclerView) hasViews.internalFindViewById(R.id.firstRouteStations));
        slidingPanel = ((SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.slidePanel));
        routeTitle = ((TextView) hasViews.internalFindViewById(R.id.routeHeader));
        durationText = ((TextView) hasViews.internalFindViewById(R.id.routeHeaderTravelTime));
        detailsCard = ((CardView) hasViews.internalFindViewById(R.id.touchedRouteStation));
        closeButton = ((ImageView) hasViews.internalFindViewById(R.id.closeTouchedRouteStation));
        arrivalText = ((TextView) hasViews.internalFindViewById(R.id.touchedStationArrival));
        departureText = ((TextView) hasViews.internalFindViewById(R.id.touchedStationDeparture));
        distanceText = ((TextView) hasViews.internalFindViewById(R.id.touchedStationDistance));
        coordinatesText = ((TextView) hasViews.internalFindViewById(R.id.touchedStationCoordinates));
        expandIcon = ((ImageView) hasViews.internalFindViewById(R.id.bottomRouteSheetArrowImageView));
        routeInfoLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.dragView));
        // The map fragment is found through getChildFragmentManager(), not the view tree, and
        // onDestroyView() does not clear it.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // A map fragment is found only when one is already attached under R.id.map, for example
        // one the child FragmentManager restored after recreation.
        if (mapFragment == null) {
            // R.id.map is an empty container, so the map fragment that onResume adds to it is made
            // here.
            mapFragment = new SupportMapFragment();
        }
        // Called last, once every view field and mapFragment are assigned.
        initialize();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once onDestroyView() has cleared rootView.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after super.onStart, so error broadcasts sent while the fragment is stopped
        // are not delivered to it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onErrorReceiver, onErrorFilter);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop(), mirroring the registration after super.onStart().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onErrorReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped after super.onDestroyView(); mapFragment is left as it is.
        rootView = null;
        routeList = null;
        slidingPanel = null;
        routeTitle = null;
        durationText = null;
        detailsCard = null;
        closeButton = null;
        arrivalText = null;
        departureText = null;
        distanceText = null;
        coordinatesText = null;
        expandIcon = null;
        routeInfoLayout = null;
    }

    @Override
    public void onDestroy() {
        // Uses getActivity(), so the fragment must still be attached here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiveRoutesReceiver);
        super.onDestroy();
    }

    /**
     * Final field set at construction, so it already exists when onCreate registers it.
     */
    private final BroadcastReceiver receiveRoutesReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            @SuppressWarnings("unchecked")
            Bundle b = ((intent.getExtras()!= null)?intent.getExtras():new Bundle());
            // Raw list; without a KeyStations entry it is null and reaches onRoutesLoaded as null.
            ArrayList parcels = b.getParcelableArrayList("KeyStations");
            onRoutesLoaded(parcels);
        }

    }
;
    private final IntentFilter receiveRoutesFilter = new IntentFilter();
    /**
     * Separate receiver whose registration follows the fragment's start and stop rather than its
     * creation.
     */
    private final BroadcastReceiver onErrorReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Absent extras become an empty Bundle, so the lookups below never see a null Bundle.
            Bundle b = ((intent.getExtras()!= null)?intent.getExtras():new Bundle());
            // Missing keys give null for both values, which onRequestError then receives; other
            // stored types make these casts throw ClassCastException.
            ErrorHandler.RequestType method = ((ErrorHandler.RequestType)b.getSerializable("method"));
            Exception exception = ((Exception)b.getSerializable("exception"));
            onRequestError(method, exception);
        }

    }
;
    private final IntentFilter onErrorFilter = new IntentFilter();

    /**
     * Builder whose build() creates the fragment and hands over the accumulated args.
     */
    public static class TrainRouteFragmentBuilder<T extends TrainCommonModel>
        extends FragmentBuilder<TrainRouteFragment_.TrainRouteFragmentBuilder<T>, TrainRouteMapFragment<T> >
    {


        public TrainRouteMapFragment<T> build() {
            // Raw instance returned as TrainRouteMapFragment<T>, with the builder's args attached.
            TrainRouteFragment_ fragment_ = new TrainRouteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
