/*
 * Wraps ChangePasswordFragment with view binding, click wiring, background execution and a local
 * broadcast receiver, using the AndroidAnnotations runtime. onCreate adds the
 * "ChangePasswordReceiveFilter" action and registers the receiver. onViewCreated then triggers
 * onViewChanged, which looks up the layout's fields and attaches the button. onDestroyView and
 * onDestroy undo these steps in reverse. changePassword runs the parent's version off the calling
 * thread, and the receiver turns each broadcast's boolean into a call to onPasswordChanged.
 * Because the receiver lives from onCreate to onDestroy, it outlasts any single view.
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

import com.uz.bookinguz.resources.R;

public final class ChangePasswordFragment2
		extends ChangePasswordFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

	/**
	 * Set in onCreateView and cleared in onDestroyView. internalFindViewById reads it, so every
	 * lookup returns null while no view exists.
	 */
	private View rootView;

	/**
	 * Holds this fragment as its listener once onCreate has registered it. notifyViewChanged in
	 * onViewCreated then calls onViewChanged.
	 */
	private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

	private final IntentFilter changePasswordFilter_ = new IntentFilter();

	private final BroadcastReceiver changePasswordReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no extras is read from an empty bundle, so getBoolean yields false
			// and the change counts as failed.
			Bundle bundle = (intent.getExtras() == null? new Bundle(): intent.getExtras());
			boolean IsPasswordChanged;
			IsPasswordChanged = bundle.getBoolean("IsPasswordChangedKey");
			onPasswordChanged(IsPasswordChanged);
		}
	};

	/**
	 * The Fragment's Builder for injection
	 */
	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Must run while onViewChangedNotifier_ is the current notifier, because
	 * registerOnViewChangedListener attaches to whichever notifier is current. onCreate arranges
	 * this.
	 */
	private void onViewChanged_(Bundle savedInstanceState) {
		org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
		changePasswordFilter_.addAction("ChangePasswordReceiveFilter");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent's view is used if it returns one. Otherwise the change-password layout is
		// inflated without attaching it to the container.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this fragment's notifier for the registration below and restores the previous
		// one at the end, so the swap covers only this call.
		org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		onViewChanged_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Registered here and unregistered only in onDestroy, so the receiver stays active across
		// view re-creation.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changePasswordReceiver_, changePasswordFilter_);
		org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	protected void changePassword(final String oldPassword, final String newPassword) {
		// Any Throwable from the parent's changePassword goes to the default uncaught exception
		// handler of the worker thread rather than stopping silently inside the executor.
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ChangePasswordFragment2.super.changePassword(oldPassword, newPassword);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
		// Binds fields declared in ChangePasswordFragment. An id missing from the layout leaves
		// its field null, and a missing button simply gets no click listener.
		newPasswordLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.oldPasswordTextInputLayout));
		currentPasswordEdit = ((EditText) hasViews.internalFindViewById(R.id.oldPasswordEditText));
		passwordLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.newPasswordTextInputLayout));
		passwordEdit = ((EditText) hasViews.internalFindViewById(R.id.newPasswordStringEditText));
		confirmPasswordLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.confirmPasswordTextInputLayout));
		confirmPasswordEdit = ((EditText) hasViews.internalFindViewById(R.id.confirmPasswordEditText));
		View view_changePasswordButton = hasViews.internalFindViewById(R.id.changePasswordButton);
		if (view_changePasswordButton != null) {
			view_changePasswordButton.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							validateAndChangePassword();
						}
					});
		}
		// setupView runs last, after every field has been bound.
		setupView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		if (rootView == null) {
			return null;
		}
		return ((T) rootView.findViewById(id));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these references releases the old view hierarchy while the fragment instance
		// itself survives.
		rootView = null;
		newPasswordLayout = null;
		currentPasswordEdit = null;
		passwordLayout = null;
		passwordEdit = null;
		confirmPasswordLayout = null;
		confirmPasswordEdit = null;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate and runs before the parent's teardown.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changePasswordReceiver_);
		super.onDestroy();
	}

	public static class Builder
			extends org.androidannotations.api.builder.FragmentBuilder<Builder, ChangePasswordFragment> {


		@Override
		public ChangePasswordFragment build() {
			// Returns this subclass so the builder's caller gets the bound, receiver-equipped
			// version, with the builder's args set as the fragment's arguments.
			ChangePasswordFragment2 fragment_ = new ChangePasswordFragment2();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
