/*
 * Fragment built on WagonSchemeFragment that inflates its layout, binds the view fields and
 * connects two local broadcasts to the base class. onCreate makes annotationState the current
 * view-change notifier while this fragment registers with it. onViewCreated then fires
 * onViewChanged, which looks up the views and calls setupViews. "GetWagonPlacesReceiveFilter"
 * broadcasts reach onWagonPlacesReceived between onAttach and onDetach, and
 * "DrawSchemeReceiveFilter" broadcasts reach onDrawSchemeReceived between onStart and onStop.
 * Instances come from newBuilder().build().
 */
package com.uz.bookinguz.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlacesGroup;
import com.uz.bookinguz.resources.R;

public final class WagonSchemeFragmentBinder
        extends WagonSchemeFragment
        implements org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Notifier that holds this fragment as its listener; its notifyViewChanged call in
     * onViewCreated drives the view binding.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier annotationState = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View rootView;

    public static WagonSchemeFragmentBuilder newBuilder()
    {
        return new WagonSchemeFragmentBuilder();
    }

    /**
     * Registers with whichever notifier is current; onCreate has just swapped in annotationState,
     * so the registration lands there.
     */
    private void registerDrawFilter(Bundle savedInstanceState)
    {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        drawSchemeFilter.addAction("DrawSchemeReceiveFilter");
    }

    @Override
    public View onCreateView(
            
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When super.onCreateView returns no view, fragment_wagon_scheme is inflated without attaching it to
        // container. The result is kept in rootView for internalFindViewById(int).
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wagon_scheme, container, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(
            Activity activity) {
        super.onAttach(activity);
        // The places receiver is passed here and again in onDetach(), and the draw receiver in onStart() and
        // onStop(). Keep each pair in step.
        wagonPlacesFilter.addAction("GetWagonPlacesReceiveFilter");
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(wagonPlacesReceiver, wagonPlacesFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, and that notifier is restored after
        // super.onCreate, so registrations made elsewhere do not go to this fragment's notifier.
        org.androidannotations.api.view.OnViewChangedNotifier previousState = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(annotationState);
        registerDrawFilter(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged with this fragment as the finder; rootView is already stored by then,
        // so the lookups resolve.
        annotationState.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // setupViews, called at the end, uses floorOneButton, floorTwoButton and progressLayout
        // without checks, so those ids must exist in the inflated view.
        floorOneLayout = ((RelativeLayout) finder.internalFindViewById(R.id.schemeFloorOneRelativeLayout));
        floorTwoLayout = ((RelativeLayout) finder.internalFindViewById(R.id.schemeFloorTwoRelativeLayout));
        floorOneButton = ((Button) finder.internalFindViewById(R.id.floorOneButton));
        floorTwoButton = ((Button) finder.internalFindViewById(R.id.floorTwoButton));
        progressLayout = ((RelativeLayout) finder.internalFindViewById(R.id.placesLayoutProgressBar));
        titleLayout = ((RelativeLayout) finder.internalFindViewById(R.id.selectPlacesTitleLayout));
        twoWagonLayout = ((LinearLayout) finder.internalFindViewById(R.id.twoWagonLayout));
        setupViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the root view exists and after onDestroyView(), so lookups at those times leave
        // null fields.
        return rootView == null ? null : ((T) rootView.findViewById(id));
    }

    private final IntentFilter wagonPlacesFilter = new IntentFilter();

    private final BroadcastReceiver wagonPlacesReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            // Missing extras give an empty Bundle, so both values become null;
            // onWagonPlacesReceived then ignores a null wagon model unless the fragment has none
            // either.
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            WagonPlacesGroup wagonPlacesGroup = ((WagonPlacesGroup) extras.getSerializable("Wagon"));
            WagonModel wagonModel = ((WagonModel) extras.getParcelable("WagonKey"));
            WagonSchemeFragmentBinder.this.onWagonPlacesReceived(wagonPlacesGroup, wagonModel);
        }
    };

    private final IntentFilter drawSchemeFilter = new IntentFilter();

    private final BroadcastReceiver drawSchemeReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            // A missing extra gives null, which still clears schemeRequested but skips revealing
            // floor one.
            Integer wagonNumber = ((Integer) extras.getSerializable("WagonNumberKey"));
            WagonSchemeFragmentBinder.this.onDrawSchemeReceived(wagonNumber);
        }
    };

    @Override
    public void onDetach() {
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(wagonPlacesReceiver);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Draw broadcasts sent while the fragment is stopped are not delivered here, so
        // schemeRequested stays set until a later delivered broadcast or onDestroyView().
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(drawSchemeReceiver, drawSchemeFilter);
    }

    @Override
    public void onStop() {
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(drawSchemeReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Views are dropped after super.onDestroyView(). The null checks in refreshPlaceImages and in the
        // delayed progress runnable then skip their work.
        super.onDestroyView();
        rootView = null;
        floorOneLayout = null;
        floorTwoLayout = null;
        floorOneButton = null;
        floorTwoButton = null;
        progressLayout = null;
        titleLayout = null;
        twoWagonLayout = null;
    }

    public static class WagonSchemeFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<WagonSchemeFragmentBuilder, WagonSchemeFragment> {


        /**
         * Always creates the binder subclass, so the view binding and receivers are in place, and
         * attaches the arguments collected by the builder.
         */
        public WagonSchemeFragment build() {
            WagonSchemeFragmentBinder fragment_ = new WagonSchemeFragmentBinder();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
