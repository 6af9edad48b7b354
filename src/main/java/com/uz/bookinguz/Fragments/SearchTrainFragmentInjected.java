/*
 * An AndroidAnnotations-style subclass that binds the four label views once the layout exists and
 * connects the form to local broadcasts. While onCreate runs, its own OnViewChangedNotifier is
 * made current so that this fragment registers with it. onViewCreated then notifies it, and
 * onViewChanged finds the labels in contentView_ and calls refreshViews(). One receiver calls
 * onStationPicked() between onStart and onStop. Another, registered from onCreate to onDestroy,
 * passes a date and two station codes to applyStationSelection(). The builder creates this
 * subclass.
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
import android.widget.TextView;

import com.uz.bookinguz.resources.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.Date;

public final class SearchTrainFragmentInjected
        extends SearchTrainFragment
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final IntentFilter intentFilter_ = new IntentFilter();

    public static SearchTrainFragmentBuilder builder() {
        return new SearchTrainFragmentBuilder();
    }

    /**
     * Only adds the actions to the filters. The receivers are registered in onCreate and onStart().
     */
    private void registerReceivers(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter_.addAction("StationReceiveFilter");
        // backTrainFilter is declared further down, but field initializers run at construction, so
        // it exists before onCreate calls this method.
        backTrainFilter.addAction("SearchBackTrainReceiveFilter");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whichever notifier is current, so this
        // notifier is swapped in first. The previous one is put back once setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The back-train receiver lives from onCreate until onDestroy. The station receiver lives
        // only from onStart() until onStop().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(backTrainReceiver, backTrainFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(
            HasViews hasViews) {
        // Runs after onCreateView has set contentView_, so these lookups find the inflated labels.
        fromTextView = (TextView) hasViews.internalFindViewById(R.id.displayStationFrom);
        toTextView = (TextView) hasViews.internalFindViewById(R.id.displayStationTo);
        dateTextView = (TextView) hasViews.internalFindViewById(R.id.displayDate);
        timeTextView = (TextView) hasViews.internalFindViewById(R.id.displayTime);
        refreshViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    private final BroadcastReceiver stationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStationPicked();
        }
    };
    private final IntentFilter backTrainFilter = new IntentFilter();
    private final BroadcastReceiver backTrainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            // Missing extras become an empty bundle, so the date and both codes read as null
            // instead of throwing.
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            Date date = (Date) extras.getSerializable("DateKey");
            String fromStation = extras.getString("FromStationKey");
            String toStation = extras.getString("ToStationKey");
            applyStationSelection(date, fromStation, toStation);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stationReceiver, intentFilter_);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop(), matching the registration in onStart().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stationReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is destroyed; the next onCreateView and
        // onViewChanged set them again.
        contentView_ = null;
        fromTextView = null;
        toTextView = null;
        dateTextView = null;
        timeTextView = null;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backTrainReceiver);
        super.onDestroy();
    }

    public static class SearchTrainFragmentBuilder extends FragmentBuilder<SearchTrainFragmentBuilder, SearchTrainFragment> {
        @Override
        public SearchTrainFragment build() {
            SearchTrainFragmentInjected fragment_ = new SearchTrainFragmentInjected();
            // args is the argument bundle collected by FragmentBuilder.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
