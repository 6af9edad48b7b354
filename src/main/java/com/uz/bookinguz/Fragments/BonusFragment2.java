/*
 * Binds the bonus-program screen to its layout and passes user-bonus results, received by local
 * broadcast, to onUserBonusReceived. onCreate first makes viewHelper the current notifier and adds
 * the "GetUserBonusReceiveFilter" action to the filter, then registers the receiver. The receiver
 * stays registered until onDestroy. Once the view exists, onViewCreated fires onViewChanged, which
 * looks up each widget in rootView and then calls setupView. onDestroyView clears every widget
 * reference bound there.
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
import android.widget.EditText;
import android.widget.TextView;

import com.uz.bookinguz.Models.OrderModel;
import com.uz.bookinguz.resources.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BonusFragment2
        extends BonusFragment
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Null before onCreateView and after onDestroyView, and in those periods internalFindViewById
     * returns null.
     */
    private View rootView;
    /**
     * Owned by this instance: it gets the listener registered during onCreate and is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private final IntentFilter bonusFilter = new IntentFilter();

    private final BroadcastReceiver bonusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            // Missing extras become an empty Bundle, so the lookup below returns null instead of
            // throwing, and onUserBonusReceived then receives null.
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            OrderModel esTicket = (OrderModel) bundle.getSerializable("UserBonusKey");
            onUserBonusReceived(esTicket);
        }
    };

    /**
     * build() creates a BonusFragment2 with the builder's arguments.
     */
    public static BonusFragmentBuilder builder() {
        return new BonusFragmentBuilder();
    }

    private void setupReceivers(Bundle bundle) {
        // The static registration goes to whichever notifier is current, which onCreate has just
        // set to viewHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must run before the receiver is registered in onCreate; an empty filter would match no
        // broadcasts.
        bonusFilter.addAction("GetUserBonusReceiveFilter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view returned by the superclass is used as is; the bonus layout is inflated only when
        // it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bonus_program, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewHelper current so the registration in setupReceivers lands on it; the previous
        // notifier is put back at the end.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        setupReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so bonus results arrive even while the fragment
        // is stopped or has no view.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(bonusReceiver, bonusFilter);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is set by now, so the lookups in onViewChanged find the inflated widgets.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        firstNameEdit = (EditText) finder.internalFindViewById(R.id.bonusNumberEditText);
        lastNameEdit = (EditText) finder.internalFindViewById(R.id.firstNameEditText);
        middleNameEdit = (EditText) finder.internalFindViewById(R.id.lastNameEditText);
        emailEdit = (EditText) finder.internalFindViewById(R.id.emailEditText);
        phoneEdit = (EditText) finder.internalFindViewById(R.id.phoneEditText);
        activeBonusText = (TextView) finder.internalFindViewById(R.id.bonusAvailableToUseTextView);
        pendingBonusText = (TextView) finder.internalFindViewById(R.id.bonusTotalUseTextView);
        totalBonusText = (TextView) finder.internalFindViewById(R.id.bonusAddedTextView);
        historyList = (RecyclerView) finder.internalFindViewById(R.id.bonusHistoryRecyclerView);
        // Runs after every lookup so setupView sees bound widgets.
        setupView();
    }

    // Runs the superclass implementation on a background thread.
    @Override
    protected void requestUserBonus() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                // Any throwable goes to the default uncaught-exception handler instead of staying
                // inside the executor.
                try {
                    BonusFragment2.super.requestUserBonus();
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView makes later internalFindViewById calls return null instead of reaching
        // a detached view.
        rootView = null;
        firstNameEdit = null;
        lastNameEdit = null;
        middleNameEdit = null;
        emailEdit = null;
        phoneEdit = null;
        activeBonusText = null;
        pendingBonusText = null;
        totalBonusText = null;
        historyList = null;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, while getActivity() is still used to reach the same
        // manager.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(bonusReceiver);
        super.onDestroy();
    }

    public static class BonusFragmentBuilder
            extends FragmentBuilder<BonusFragmentBuilder, BonusFragment> {

        public BonusFragment build() {
            // The declared type is BonusFragment, but the instance is always BonusFragment2, so
            // the receiver and the background override are in place.
            BonusFragment2 fragment = new BonusFragment2();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
