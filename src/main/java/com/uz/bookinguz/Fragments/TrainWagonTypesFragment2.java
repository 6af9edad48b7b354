/*
 * Extends the wagon-types fragment with view binding, broadcast handling and background loading.
 * onCreate installs its own view-change notifier while initFilters registers the fragment as a
 * listener and fills the three intent filters. onViewCreated then fires onViewChanged, which binds
 * the RecyclerView into wagonList and calls initialize. Between onStart and onStop, three local
 * receivers pass wagon lists to onWagonsLoaded or onWagonsReloaded and pass request failures to
 * onRequestError. loadWagons runs the inherited load off the calling thread, and builder()
 * produces instances carrying the argument bundle.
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

import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.resources.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class TrainWagonTypesFragment2 extends TrainWagonTypesFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private final IntentFilter singleFilter = new IntentFilter();
    private final BroadcastReceiver singleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the intent has no extras, an empty Bundle stands in, so the lookup returns null
            // instead of throwing; that null list is passed to the handler unchanged.
            ArrayList parcelableArrayList = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getParcelableArrayList("KeyForTrainModel1");
            TrainWagonTypesFragment2.this.onWagonsLoaded(parcelableArrayList);
        }
    };
    private final IntentFilter doubleFilter = new IntentFilter();
    /**
     * Reads the same extra key as singleReceiver and differs only in the handler it calls, so the
     * action name alone decides between a first load and a reload.
     */
    private final BroadcastReceiver doubleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList parcelableArrayList = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getParcelableArrayList("KeyForTrainModel1");
            TrainWagonTypesFragment2.this.onWagonsReloaded(parcelableArrayList);
        }
    };
    private final IntentFilter exceptionFilter = new IntentFilter();
    private final BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            // Either value is null when its key is absent, and a stored value of another type
            // makes the cast throw.
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            TrainWagonTypesFragment2.this.onRequestError(method, exception);
        }
    };

    public static TrainWagonTypesFragmentBuilder builder() {
        return new TrainWagonTypesFragmentBuilder();
    }

    /**
     * The listener is registered on whichever notifier is current, so this must run while
     * annotationHelper is installed; onCreate guarantees that.
     */
    private void initFilters(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        singleFilter.addAction("GetWagonForWagonTypesReceiveFilterSingle");
        doubleFilter.addAction("GetWagonForWagonTypesReceiveFilterDouble");
        exceptionFilter.addAction("clientManagerException");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // A view supplied by the superclass wins; otherwise the layout is inflated with
        // attachToRoot false, leaving the container to the fragment manager.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_train_wagon_types, viewGroup, false);
        }
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The previous notifier is saved and restored after super.onCreate, so this fragment's
        // listener registration stays bound to annotationHelper alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        initFilters(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // This is the point where onViewChanged binds wagonList and runs initialize, once for each
        // newly created view.
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    // Runs the superclass implementation on a background thread.
    @Override
    protected <T extends TrainCommonModel> void loadWagons(final T train) {
        // Without the try block, an exception in the inherited load would end on the executor
        // thread; it is routed to the default uncaught-exception handler instead.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TrainWagonTypesFragment2.super.loadWagons(train);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookup goes through internalFindViewById, so wagonList is null if the layout lacks
        // this id.
        this.wagonList = (RecyclerView) hasViews.internalFindViewById(R.id.trainWagonTypesRecyclerView);
        initialize();
    }

    @Override
    public <T extends View> T internalFindViewById(int findViewById) {
        // Lookups return null before inflation and after onDestroyView() clears rootView.
        return this.rootView == null ? null : this.rootView.findViewById(findViewById);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows super.onStart() and is undone in onStop() before super.onStop(). Every
        // receiver added here must also be removed there.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.singleReceiver, this.singleFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.doubleReceiver, this.doubleFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.exceptionReceiver, this.exceptionFilter);
    }

    @Override
    public void onStop() {
        // Each receiver registered in onStart is unregistered here, so no broadcast reaches the
        // fragment after it stops.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.singleReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.doubleReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.exceptionReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both fields drops references to the destroyed view hierarchy; a later
        // onViewCreated binds them again.
        this.rootView = null;
        this.wagonList = null;
    }

    public static class TrainWagonTypesFragmentBuilder extends FragmentBuilder<TrainWagonTypesFragmentBuilder, TrainWagonTypesFragment> {
        @Override
        public TrainWagonTypesFragment build() {
            // The builder declares the base type, but build always creates this subclass so that
            // the binding and receivers above are active, and it attaches the collected args.
            TrainWagonTypesFragment2 fragment = new TrainWagonTypesFragment2();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
