/*
 * Completes LoginFragment with the fragment_login layout, field binding, button wiring, a
 * background requestLogin and two local broadcast receivers, using the AndroidAnnotations runtime.
 * Tapping the login button reaches attemptLogin, which calls requestLogin. Here that call runs on
 * a background thread, and its "LoginReceiveFilter" broadcast comes back through loginReceiver_ to
 * onLoginResult. Errors broadcast as "clientManagerException" reach onApiError through
 * clientExceptionReceiver_. Both receivers are registered only between onStart and onStop.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.StringPair;
import com.uz.bookinguz.services.ErrorHandler.RequestType;
import com.uz.bookinguz.resources.R;

public final class LoginFragmentWithReceivers
		extends LoginFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

	private View rootView;

	private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

	/**
	 * Each of the two filters gets one action in onViewChanged_: login results for this one,
	 * client errors for the next.
	 */
	private final IntentFilter loginFilter_ = new IntentFilter();

	private final IntentFilter clientExceptionFilter_ = new IntentFilter();

	private final BroadcastReceiver loginReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without extras reads as a failed login, since getBoolean on the empty
			// bundle returns false.
			Bundle bundle = (intent.getExtras() == null? new Bundle(): intent.getExtras());
			boolean IsLogin;
			IsLogin = bundle.getBoolean("IsLoginKey");
			onLoginResult(IsLogin);
		}
	};

	private final BroadcastReceiver clientExceptionReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = (intent.getExtras() == null? new Bundle(): intent.getExtras());
			RequestType method;
			// Missing keys give null for both values, and onApiError then does nothing because
			// null never equals userLogin. The casts require the sender to store a RequestType
			// under "method" and an Exception under "exception".
			method = ((RequestType) bundle.getSerializable("method"));
			Exception e;
			e = ((Exception) bundle.getSerializable("exception"));
			onApiError(method, e);
		}
	};

	/**
	 * The Fragment's Builder for injection
	 */
	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Only the filters' actions and the listener registration happen here. onCreate runs this
	 * while this fragment's notifier is current.
	 */
	private void onViewChanged_(Bundle savedInstanceState) {
		org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
		loginFilter_.addAction("LoginReceiveFilter");
		clientExceptionFilter_.addAction("clientManagerException");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent's view is used when present. Otherwise fragment_login is inflated without
		// attaching it to the container.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_login, container, false);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier swap covers both onViewChanged_ and the parent's onCreate, after which the
		// previous notifier is restored.
		org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		onViewChanged_(savedInstanceState);
		super.onCreate(savedInstanceState);
		org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	protected void requestLogin(final StringPair credentials) {
		// Moves the parent's session-service call off the calling thread, and the broadcast it
		// sends is delivered back on the main thread. Any Throwable goes to the default uncaught
		// exception handler.
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					LoginFragmentWithReceivers.super.requestLogin(credentials);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
		// Binds the six inherited fields. A missing id leaves its field null, and a missing button
		// gets no listener.
		loginInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.login));
		passwordInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.password));
		loginEditText = ((EditText) hasViews.internalFindViewById(R.id.loginEditText));
		passwordEditText = ((EditText) hasViews.internalFindViewById(R.id.passwordEditText));
		mainLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.mainLayout));
		rightText = ((TextView) hasViews.internalFindViewById(R.id.rightTextView));
		View view_loginButton = hasViews.internalFindViewById(R.id.loginButton);
		View view_registrationButton = hasViews.internalFindViewById(R.id.registrationButton);
		View view_forgotPasswordButton = hasViews.internalFindViewById(R.id.forgotPasswordButton);
		if (view_loginButton != null) {
			view_loginButton.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							attemptLogin();
						}
					});
		}
		if (view_registrationButton != null) {
			view_registrationButton.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onRegisterClicked();
						}
					});
		}
		if (view_forgotPasswordButton != null) {
			view_forgotPasswordButton.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onForgotPasswordClicked();
						}
					});
		}
		// setupViews comes last because it reads mainLayout, rightText and passwordEditText, which
		// are bound above.
		setupViews();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before the view exists and after onDestroyView, so late lookups cannot
		// reach a discarded hierarchy.
		if (rootView == null) {
			return null;
		}
		return ((T) rootView.findViewById(id));
	}

	@Override
	public void onStart() {
		super.onStart();
		// LocalBroadcastManager reaches only receivers registered at send time. A login result
		// broadcast while the fragment is stopped therefore never calls onLoginResult.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver_, loginFilter_);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clientExceptionReceiver_, clientExceptionFilter_);
	}

	@Override
	public void onStop() {
		// Unregisters both receivers before the parent's onStop, reversing onStart.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver_);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clientExceptionReceiver_);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the view and every bound field. The parent's credentials and listener survive.
		rootView = null;
		loginInputLayout = null;
		passwordInputLayout = null;
		loginEditText = null;
		passwordEditText = null;
		mainLayout = null;
		rightText = null;
	}

	public static class Builder
			extends org.androidannotations.api.builder.FragmentBuilder<Builder, LoginFragment> {


		@Override
		public LoginFragment build() {
			// Builds this subclass as a LoginFragment, with the builder's args as its arguments.
			LoginFragmentWithReceivers fragment_ = new LoginFragmentWithReceivers();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
