/*
 * Wires PaymentSelectTypeFragment to its layout and to local broadcasts, and moves its two
 * network-bound steps off the calling thread. onCreate registers this object with its own view
 * notifier, so onViewCreated can bind the tab bar and pager and then run initViews. Four receivers
 * turn broadcast extras back into calls on the superclass. The fail receiver stays registered from
 * onCreate to onDestroy, and the other three from onStart to onStop. The superclass sends these
 * same actions, so a payment runs as startPayment, then the payment action, then
 * onPayStartReceived on a background thread, then the success or fail action.
 */
package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.model.PaymentSession;
import com.uz.bookinguz.Models.RouteMap;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ErrorHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnotatedPaymentSelectTypeFragment extends PaymentSelectTypeFragment
		implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    /**
     * Maps a "clientManagerException" broadcast to onPaymentException, reading the request type
     * under "method" and the exception under "exception".
     */
    private final BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no extras an empty Bundle stands in, so the lookups yield null rather than
            // dereferencing a null Bundle; the two receivers below use the same fallback.
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            ErrorHandler.RequestType method
                    = (ErrorHandler.RequestType) bundle.getSerializable("method");
            Exception exception = (Exception) bundle.getSerializable("exception");
            onPaymentException(method, exception);
        }
    };
    /**
     * Each filter gets its single action in registerReceiverFilters, which onCreate calls before
     * any receiver is registered.
     */
    private final IntentFilter sessionFilter = new IntentFilter();
	private final IntentFilter paymentFilter = new IntentFilter();
    private final IntentFilter clientExceptionFilter = new IntentFilter();
    private final IntentFilter failFilter = new IntentFilter();
	/**
	 * Handles the success action, reading the session under "SessionKey" and the return host under
	 * "UrlKey". That key is absent, and url is null, when the route title was not a valid URL.
	 */
	private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            PaymentSession sessionModel =
                    (PaymentSession) bundle.getSerializable("SessionKey");
            String url = bundle.getString("UrlKey");
            onPaymentInitialized(sessionModel, url);
        }
    };
	/**
	 * Delivers the route sent by broadcastPendingPayment to onPayStartReceived, which this class
	 * reroutes to a background thread.
	 */
	private final BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            RouteMap route = (RouteMap) bundle.getSerializable("PaymentKey");
            onPayStartReceived(route);
        }
    };
	/**
	 * Registered for the whole fragment lifetime rather than only while started, so a failed
	 * initialization still reaches the superclass while the fragment is stopped.
	 */
	private final BroadcastReceiver failReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPaymentInitializeFailed();
        }
    };

	/**
	 * The builder's build() creates this subclass, so callers get the wired-up fragment typed as
	 * PaymentSelectTypeFragment.
	 */
	public static PaymentSelectTypeFragmentBuilder builder() {
        return new PaymentSelectTypeFragmentBuilder();
    }

    private void registerReceiverFilters(Bundle savedInstanceState) {
        // Adds this object to whichever notifier is current; onCreate has just made
        // annotationHelper current, so the listener lands there.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        clientExceptionFilter.addAction("clientManagerException");
        paymentFilter.addAction("PaymentReceiveFilter");
        sessionFilter.addAction("InitializeSuccessReceiveFilter");
        failFilter.addAction("InitializeFailReceiveFilter");
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass view if it supplies one, otherwise inflates the payment type layout;
        // the result is kept in rootView for internalFindViewById.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_payment_select_type, container, false);
        }
        return rootView;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The notifier is process-wide state. annotationHelper is swapped in while super.onCreate
        // runs and the previous notifier is put back afterwards, so registrations made meanwhile
        // go to this fragment's notifier.
        OnViewChangedNotifier previousHelper =
                OnViewChangedNotifier.replaceNotifier(annotationHelper);
        registerReceiverFilters(savedInstanceState);
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(failReceiver, failFilter);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that the view exists, binding tabLayout and viewPager before
        // initViews runs.
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    protected void onPayStartReceived(final RouteMap route) {
        // The superclass version requests the payment session and gets it back as a return value,
        // so it is queued on BackgroundExecutor. Any Throwable goes to the default uncaught
        // exception handler instead of vanishing on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					AnnotatedPaymentSelectTypeFragment.super.onPayStartReceived(route);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
    }

    @Override
	public void onViewChanged(HasViews finder) {
		this.tabLayout = ((TabLayout) finder.internalFindViewById(R.id.placeTypeTabs));
		this.viewPager = ((ViewPager) finder.internalFindViewById(R.id.placeTypeViewPager));
        initViews();
    }

    @Override
    protected void startPayment(final String returnUrl) {
        // Also moved to the background, since the superclass may fetch the route from the user
        // service. onResume calls this, so that work starts off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					AnnotatedPaymentSelectTypeFragment.super.startPayment(returnUrl);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
    }

    @SuppressWarnings("unchecked")
	@Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when rootView is unset.
        return (rootView == null ? null : (T) rootView.findViewById(id));
    }

    @Override
	public void onStart() {
        super.onStart();
        // Exception, payment and session broadcasts are handled only while started.
        // LocalBroadcastManager delivers to the receivers registered at send time, so those sent
        // while stopped are not seen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(exceptionReceiver, clientExceptionFilter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(paymentReceiver, paymentFilter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sessionReceiver, sessionFilter);
    }

    @Override
	public void onStop() {
        // Mirrors onStart; failReceiver stays registered until onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(exceptionReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(paymentReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sessionReceiver);
        super.onStop();
    }

    @Override
	public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed view hierarchy; onViewChanged binds fresh ones when a
        // new view is created.
        rootView = null;
		tabLayout = null;
		viewPager = null;
    }

    @Override
	public void onDestroy() {
        // Paired with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(failReceiver);
        super.onDestroy();
    }

	public static class PaymentSelectTypeFragmentBuilder
			extends FragmentBuilder<PaymentSelectTypeFragmentBuilder, PaymentSelectTypeFragment> {

		public PaymentSelectTypeFragment build() {
            // Creates the subclass so its receivers and view binding take effect, and attaches the
            // builder's accumulated arguments.
            PaymentSelectTypeFragment mFragment = new AnnotatedPaymentSelectTypeFragment();
            mFragment.setArguments(args);
            return mFragment;
        }
    }
}
