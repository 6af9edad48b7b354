/*
 * Concrete subclass that binds SelectPlacesFragment to its layout, its broadcasts and a background
 * executor. onCreate registers three local receivers for client exceptions, wagon lists and place
 * cancellations; each copies its intent extras into a call on the parent, and onDestroy
 * unregisters them. After onViewCreated, the notifier calls onViewChanged, which finds the views,
 * attaches the click handlers and then calls setupViews. loadWagons and loadPlaces run the parent
 * bodies on BackgroundExecutor and pass any throwable to the default uncaught-exception handler.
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

import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.resources.R;

import java.util.ArrayList;

public final class SelectPlacesFragmentInjected
        extends SelectPlacesFragment
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById searches only inside
     * it.
     */
    private View rootView;

    /**
     * Private notifier that delivers onViewChanged to this fragment alone.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public static SelectPlacesFragmentInjected.SelectPlacesFragmentBuilder builder() {
        return new SelectPlacesFragmentInjected.SelectPlacesFragmentBuilder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it supplies one; otherwise fragment_select_places is
        // inflated.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_select_places, container, false);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment with whichever notifier is installed, so the private one
        // is swapped in around it and the previous one is put back afterwards.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ adds the filter actions, so it must run before the receivers are registered with
        // those filters.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Each receiver registered here is unregistered in onDestroy(), so the three must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clientExceptionReceiver, clientExceptionFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(wagonsReceiver, wagonsFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(placeCancelReceiver, placeCancelFilter);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the view fields and then calls setupViews.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    private final IntentFilter clientExceptionFilter = new IntentFilter();
    /**
     * Extras are read from an empty Bundle when the intent has none, so handleError then gets null
     * for both the request type and the exception.
     */
    private final BroadcastReceiver clientExceptionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras;
            if (intent.getExtras() != null) {
                intentExtras = intent.getExtras();
            } else {
                intentExtras = new Bundle();
            }
            com.uz.bookinguz.services.ErrorHandler.RequestType methodArg0;
            methodArg0 = ((com.uz.bookinguz.services.ErrorHandler.RequestType) intentExtras.getSerializable("method"));
            Exception intentExtrasExtraE = ((Exception) intentExtras.getSerializable("exception"));
            SelectPlacesFragmentInjected.super.handleError(methodArg0, intentExtrasExtraE);
        }
    };
    private final IntentFilter wagonsFilter = new IntentFilter();
    /**
     * Without "WagonsKey", onWagonsReceived gets null.
     */
    private final BroadcastReceiver wagonsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras;
            if (intent.getExtras() != null) {
                intentExtras = intent.getExtras();
            } else {
                intentExtras = new Bundle();
            }
            ArrayList<WagonModel> intentExtrasExtraWagons = null;
            if (intentExtras.containsKey("WagonsKey")) {
                intentExtrasExtraWagons = (intentExtras.getParcelableArrayList("WagonsKey"));
            }
            SelectPlacesFragmentInjected.super.onWagonsReceived(intentExtrasExtraWagons);
        }
    };

    private final IntentFilter placeCancelFilter = new IntentFilter();
    /**
     * Without "PlaceKey", deselectPlace gets null.
     */
    private final BroadcastReceiver placeCancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras;
            if (intent.getExtras() != null) {
                intentExtras = intent.getExtras();
            } else {
                intentExtras = new Bundle();
            }
            WagonPlaceModel extrasExtraPlace = null;
            if (intentExtras.containsKey("PlaceKey")) {
                extrasExtraPlace = ((WagonPlaceModel) intentExtras.getParcelable("PlaceKey"));
            }
            SelectPlacesFragmentInjected.super.deselectPlace(extrasExtraPlace);
        }
    };

    private void init_(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        clientExceptionFilter.addAction("clientManagerException");
        // Matches the action that the parent's loadWagons sends.
        wagonsFilter.addAction("GetWagonsReceiveFilter");
        placeCancelFilter.addAction("CancelPlaceReceiveFilter");
    }

    /**
     * Returns at once; the wagon fetch and its broadcast or back-stack pop happen on the executor
     * thread.
     */
    @Override
    protected void loadWagons(final TrainModel train, final String stationFrom, final String stationTo) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SelectPlacesFragmentInjected.super.loadWagons(train, stationFrom, stationTo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Returns at once; reserveSeats and the place broadcast run on the executor thread.
     */
    @Override
    public void loadPlaces(final WagonModel wagon) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SelectPlacesFragmentInjected.super.loadPlaces(wagon);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The view fields are set before setupViews runs, because setupViews uses them. Each button is
     * null-checked, so a layout without one of them still binds.
     */
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        tabLayout =  hasViews.internalFindViewById(R.id.wagonTabs);
        viewPager =  hasViews.internalFindViewById(R.id.wagonViewPager);
        bottomSheetView =  hasViews.internalFindViewById(R.id.bottom_sheet);
        selectedCountTextView =  hasViews.internalFindViewById(R.id.selectedPlaceCountTextView);
        selectedPlacesRecycler =  hasViews.internalFindViewById(R.id.selectedPlacesRecyclerView);
        bottomSheetArrowView =  hasViews.internalFindViewById(R.id.bottomSheetArrowImageView);
        View view_confirm =  hasViews.internalFindViewById(R.id.registrationButton);
        View view_bottomsheet =  hasViews.internalFindViewById(R.id.bottomSheetHeaderLayout);
        View view_one = hasViews.internalFindViewById(R.id.floorOneButton);
        View view_two = hasViews.internalFindViewById(R.id.floorTwoButton);

        if (view_confirm != null) {
            view_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectPlacesFragmentInjected.super.confirmSelection();
                }
            });
        }
        if (view_bottomsheet != null) {
            view_bottomsheet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectPlacesFragmentInjected.super.toggleBottomSheet();
                }
            });
        }

        if (view_one != null) {
            view_one.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectPlacesFragmentInjected.super.onFloorOneClick();
                }
            });
        }

        if (view_two != null) {
            view_two.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SelectPlacesFragmentInjected.super.onFloorTwoClick();
                }
            });
        }

        setupViews();
    }

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails where the result is
     * used.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null after onDestroyView() has dropped rootView.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root view and view fields are dropped after super.onDestroyView(), so the fragment keeps no
        // reference to the old layout.
        rootView = null;
        tabLayout = null;
        viewPager = null;
        bottomSheetView = null;
        selectedCountTextView = null;
        selectedPlacesRecycler = null;
        bottomSheetArrowView = null;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same three receivers that onCreate() registered, before calling super.onDestroy().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clientExceptionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(wagonsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(placeCancelReceiver);
        super.onDestroy();
    }

    /**
     * build calls the Bundle overload of setArguments with the builder's args, so train, stations
     * and listener still have to be set through the parent's multi-argument setArguments.
     */
    public static class SelectPlacesFragmentBuilder
            extends org.androidannotations.api.builder.FragmentBuilder<SelectPlacesFragmentInjected.SelectPlacesFragmentBuilder, SelectPlacesFragment>
    {

        public SelectPlacesFragment build() {
            SelectPlacesFragmentInjected fragment_ = new SelectPlacesFragmentInjected();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
