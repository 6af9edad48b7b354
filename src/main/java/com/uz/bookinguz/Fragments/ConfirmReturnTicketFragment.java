/*
 * Confirms a ticket return on top of ReturnTicketFragment2, adding view binding, button wiring,
 * background execution and a local broadcast receiver through the AndroidAnnotations runtime. The
 * confirm button leads to onConfirmClicked, whose revertTicket call is moved onto a background
 * thread here. The parent's revertTicket broadcasts "ConfirmRevertReceiveFilter", which
 * revertReceiver_ catches and turns into onRevertResult on the main thread. onViewCreated binds
 * the ticket fields and then calls initialize, so the ticket passed to setReturnTicket must be in
 * place before the view is created.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.uz.bookinguz.resources.R;

public final class ConfirmReturnTicketFragment
		extends com.uz.bookinguz.Fragments.ReturnTicketFragment2 implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

	private View rootView;

	private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

	private final IntentFilter revertFilter_ = new IntentFilter();

	/**
	 * Missing extras give an empty bundle, so IsRevertKey reads as false and onRevertResult
	 * reports failure to the listener.
	 */
	private final BroadcastReceiver revertReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = (intent.getExtras() == null? new Bundle(): intent.getExtras());
			boolean IsRevert;
			IsRevert = bundle.getBoolean("IsRevertKey");
			onRevertResult(IsRevert);
		}
	};

	/**
	 * The Fragment's Builder for injection
	 */
	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Called only from onCreate while onViewChangedNotifier_ is current, so this fragment is
	 * registered with its own notifier.
	 */
	private void onViewChanged_(Bundle savedInstanceState) {
		org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
		revertFilter_.addAction("ConfirmRevertReceiveFilter");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to inflating the confirm-return layout only when the parent supplies no view.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_confirm_return_ticket, container, false);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceNotifier returns the notifier it displaced. Restoring that notifier at the end
		// limits the swap to this method.
		org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		onViewChanged_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The receiver stays registered from here until onDestroy, across view re-creation.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(revertReceiver_, revertFilter_);
		org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
		// Each lookup returns null when the id is absent from the inflated layout. fillViews,
		// reached through initialize below, uses these fields without null checks.
		trainNumberView = ((TextView) hasViews.internalFindViewById(R.id.trainNumberTextView));
		stationFromView = ((TextView) hasViews.internalFindViewById(R.id.stationFromTitle));
		stationToView = ((TextView) hasViews.internalFindViewById(R.id.stationToTitle));
		departureDateView = ((TextView) hasViews.internalFindViewById(R.id.departureDateTitle));
		docsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.docsRecyclerView));
		totalSumView = ((TextView) hasViews.internalFindViewById(R.id.returnTotalSumTextView));
		electronicIcon = ((ImageView) hasViews.internalFindViewById(R.id.isElectronicImageView));
		View view_confirmButton = hasViews.internalFindViewById(R.id.confirmButton);
		View view_cancelButton = hasViews.internalFindViewById(R.id.cancelButton);
		if (view_confirmButton != null) {
			view_confirmButton.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onConfirmClicked();
						}
					});
		}
		if (view_cancelButton != null) {
			view_cancelButton.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onCancelClicked();
						}
					});
		}
		// initialize runs after every field and listener is bound, since fillViews writes into
		// these views.
		initialize();
	}

	@Override
	protected void revertTicket() {
		// The parent's revertTicket and its session-service call run on the executor's thread. Any
		// Throwable goes to the default uncaught exception handler.
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ConfirmReturnTicketFragment.super.revertTicket();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Before onCreateView or after onDestroyView there is no root view, so every lookup yields
		// null.
		if (rootView == null) {
			return null;
		}
		return ((T) rootView.findViewById(id));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references so the destroyed hierarchy is not retained. The ticket and
		// adapter held by the parent are kept.
		rootView = null;
		trainNumberView = null;
		stationFromView = null;
		stationToView = null;
		departureDateView = null;
		docsRecyclerView = null;
		totalSumView = null;
		electronicIcon = null;
	}

	@Override
	public void onDestroy() {
		// Undoes the onCreate registration before the parent's teardown.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(revertReceiver_);
		super.onDestroy();
	}

	public static class Builder
			extends org.androidannotations.api.builder.FragmentBuilder<Builder, com.uz.bookinguz.Fragments.ReturnTicketFragment2> {


		@Override
		public com.uz.bookinguz.Fragments.ReturnTicketFragment2 build() {
			// The builder is typed to ReturnTicketFragment2 but returns this subclass, with the
			// builder's args as fragment arguments.
			ConfirmReturnTicketFragment fragment_ = new ConfirmReturnTicketFragment();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
