/*
 * Shows a tabbed choice of payment methods for an order and drives payment session setup through
 * local broadcasts. startPayment picks or fetches a route and broadcasts it. onPayStartReceived
 * reads the amount, asks the payment service for a session and broadcasts success or failure.
 * onPaymentInitialized or onPaymentInitializeFailed then builds the tabs: a card tab, plus a
 * Masterpass tab when the session supports it on KitKat or newer. paymentState, sessionReady,
 * pendingPayment and the cached session let repeated calls reuse earlier steps. Results arriving
 * while paused are dropped, and while paymentState is still InInitializeProgress, onResume resends
 * the pending route.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.a.api.PaymentService;
import com.a.model.PaymentParams;
import com.a.model.PaymentSession;
import com.payment.model.card.CardType;
import com.uz.bookinguz.Fragments.masterpass.MasterPassRootFragment;
import com.uz.bookinguz.Fragments.masterpass.MasterpassRootFragment;
import com.uz.bookinguz.Fragments.callbacks.IndexCallback;
import com.uz.bookinguz.Implementations.WebClient;
import com.uz.bookinguz.Models.RouteMap;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.Settings.AppSettings;
import com.uz.bookinguz.adapters.TypedTabPagerAdapter;
import com.uz.bookinguz.callbacks.BackPressHandler;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.PaymentState;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class PaymentSelectTypeFragment extends ActionBarFragment implements IndexCallback,
		BackPressHandler{

	protected TabLayout tabLayout;
	protected ViewPager viewPager;

	/**
	 * Receives the return URL; the instance given to setListener is handed to the card and
	 * Masterpass pages as their callback.
	 */
	public interface PaymentTypeListener {
		void onUrlReady(String returnUrl);
	}

	/**
	 * Runs once the tab bar and pager are bound; it only locks the screen to portrait.
	 */
	protected void initViews() {
		UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void setTabCustomView(TabLayout tabLayout, int id, int position) {
		// A null parent inflates the layout without attaching it. getTabAt(position) must already
		// exist, which setupWithViewPager provides for each adapter page.
		View tabView = LayoutInflater.from(getContext()).inflate(id, null);
		tabLayout.getTabAt(position).setCustomView(tabView);
	}

	private String getPaymentUrl() {
		// TextUtils.isEmpty treats null as empty. With neither an order nor a customer id, the
		// test base URL is chosen; if either is set, the regular one is.
		return TextUtils.isEmpty(orderId) && TextUtils.isEmpty(customerId) ?
               WebClient.testBaseUrl :
               WebClient.baseUrl;
	}

    /**
     * Parsed from the route's "amount" value in onPayStartReceived and passed to the card page; it
     * stays 0 until such a route arrives.
     */
    private int amount;

	private final PageChangeListener pageChangeListener = new PageChangeListener();

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		/**
		 * <p>This method will be invoked when a new page becomes selected. Animation is not
		 * necessarily complete.</p>
		 *
		 * @param position Position index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			// The adapter is the TypedTabPagerAdapter set in setupPagerAdapter. Selecting the
			// Masterpass page starts its payment with the session that onPaymentInitialized stored
			// under "StoreSessionModel".
			Fragment fragment = ((TypedTabPagerAdapter) viewPager.getAdapter()).getItem(position);
			if (fragment instanceof MasterpassRootFragment) {
				PaymentSession session = (PaymentSession) UtilHelper.getSessionValue("StoreSessionModel");
				((MasterpassRootFragment) fragment).startMasterpassPayment(session);
			}
			// currentPage is static, so the last selected index is shared by every instance of
			// this fragment.
			currentPage = position;
		}
	}

	private void setupPagerAdapter(ViewPager pager, PaymentSession sessionModel,
                                   PaymentState paymentState) {
		final TypedTabPagerAdapter adapter = new TypedTabPagerAdapter(getChildFragmentManager());
		// Removing first keeps the listener from being added twice, since the tabs are rebuilt on
		// each success or failure broadcast.
		pager.removeOnPageChangeListener(pageChangeListener);
		pager.addOnPageChangeListener(pageChangeListener);
		PaymentFragmentInjected.PaymentFragmentBuilder builder = PaymentFragmentInjected.builder();
		PaymentFragment2 fragment = builder.build();
		// The card page is index 0 and gets the ids, state, amount and return URL as they are at
		// this moment.
		fragment.setPaymentParams(customerId, orderId, paymentState, amount,
				returnUrl);
		fragment.setCallback(listener);
		adapter.addFragment(fragment, getString(R.string.cardTabTitle));
		// The Masterpass tab is only offered on KitKat and newer
		if (sessionModel != null
			&& sessionModel.getSupportedTypes().contains(CardType.MASTER_PASS) &&
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// Index 1 exists only under this condition. setupPaymentTabs tests the same condition
			// before styling tab 1, and the two must stay in step or getTabAt(1) returns null. The
			// title is empty because that tab gets a custom view.
			final MasterpassRootFragment masterpassRootFragment =
					MasterPassRootFragment.newBuilder()
					.build();
			masterpassRootFragment.setCallbacks(listener, orderId, customerId);
			masterpassRootFragment.setStepListener(PaymentSelectTypeFragment.this);
			adapter.addFragment(masterpassRootFragment, "");

		}

		pager.setAdapter(adapter);
        // Kept so isBackHandled can reach the current page.
        pagerAdapter = adapter;
    }

	public static int currentPage = 0;



	private void setupPaymentTabs(PaymentSession session) {
		UtilHelper.showToast(getString(R.string.pleaseWaitString));
		setupPagerAdapter(viewPager, session, paymentState);
		// setupWithViewPager creates one tab per adapter page, so the custom views below can only
		// be set after it.
		tabLayout.setupWithViewPager(viewPager);
		UtilHelper.equalizeTabWidths(tabLayout);
		boolean isKitkatAbove = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
		if (isKitkatAbove && session != null && session.getSupportedTypes().contains(CardType.MASTER_PASS)) {
			setTabCustomView(tabLayout, R.layout.masterpass_tab_layout, 1);
		}
		setTabCustomView(tabLayout, R.layout.pay_card_tab_layout, 0);
		UtilHelper.clearHostState();
	}

	private PaymentState paymentState;

	protected void onPaymentInitialized(PaymentSession sessionModel,
                                        String url) {
		// Results arriving while paused are ignored and paymentState is left unchanged, so
		// onResume decides whether to start again.
		if (paused) {
			UtilHelper.clearHostState();
			return;
		}
		// While a payment is in progress the session is not replaced; the user only sees the wait
		// message.
		if (paymentState == PaymentState.InPayProgress) {
			UtilHelper.showToast(getString(R.string.pleaseWaitString));
			return;
		}
		// Caches the session and URL so a later startPayment can rebroadcast them without a new
		// request.
		sessionReady = true;
		paymentState = PaymentState.InitializeSuccess;
		UtilHelper.logMessage("PaymentSelectTypeFragment", "onInitializeSuccessReceiver: " + url);
		returnUrl = url;
		UtilHelper.logMessage("PaymentSelectTypeFragment", "setup session");
		this.paymentSession = sessionModel;
		UtilHelper.putSessionValue("StoreSessionModel", sessionModel);
		UtilHelper.clearHostState();
		setupPaymentTabs(sessionModel);
		UtilHelper.logMessage("PaymentSelectTypeFragment", "onInitializeSuccessReceiver ended");
	}

	private String orderId;
	private String customerId;
    private PaymentTypeListener listener;
    private TypedTabPagerAdapter pagerAdapter;
    /**
     * Route fetched by startPayment; kept so a retry rebroadcasts it instead of fetching again.
     */
    private RouteMap pendingPayment;
	/**
	 * True after a successful initialization and false after a failure; while true, startPayment
	 * reuses paymentSession.
	 */
	private boolean sessionReady;
	private String returnUrl;

	protected void onPaymentInitializeFailed() {
		// Clearing the stored session leaves a null under "StoreSessionModel", and the tabs are
		// rebuilt with the card page alone because the session passed is null.
		paymentState = PaymentState.InitializeFailed;
		sessionReady = false;
		UtilHelper.putSessionValue("StoreSessionModel", null);
		UtilHelper.logMessage("PaymentSelectTypeFragment", "onInitializeFailReceiver");
		UtilHelper.showToastRes(R.string.plategkaInitializeFailMessage);
		setupPaymentTabs(null);
		UtilHelper.clearHostState();
	}

	protected void onPaymentException(ErrorHandler.RequestType method,
                                      Exception exception) {
		// Only a network failure during payStart is shown to the user; other exceptions are just
		// logged.
		UtilHelper.logMessage("PaymentSelectTypeFragment", "onException: " + method + " " + exception.getMessage());
		if (method == ErrorHandler.RequestType.payStart && exception instanceof NetworkErrorException) {
			UtilHelper.showToastRes(R.string.networkErrorTryAgain);
		}
	}

	protected void onPayStartReceived(RouteMap route) {
		UtilHelper.logMessage("PaymentSelectTypeFragment", "onPayStartReceiver: " + (route != null ? route.getTitle() : ""));
		// With no route or no values nothing is broadcast, so neither the success nor the fail
		// handler runs.
		if (route != null && route.getValues() != null) {
            // Only the "amount" entry is read; for "1500" amount becomes 1500, and a non-numeric
            // value makes parseInt throw NumberFormatException.
            for (Map.Entry<String, String> entry : route.getValues().entrySet()) {
                if (entry.getKey().equals("amount")) {
                    amount = Integer.parseInt(entry.getValue());
                }
            }
			PaymentService netManager = AppComponent.getInstance(getContext()).getNetworkService();
			UtilHelper.logMessage("PaymentSelectTypeFragment", "plategkaManager initialize");

			// If the base URL is malformed, actualUrl stays null, no session is requested and the
			// fail action is broadcast below.
			URL actualUrl = null;
			try {
				actualUrl = new URL(getPaymentUrl());
			} catch (MalformedURLException ignored) {
				// Ignored
			}
			PaymentSession paymentSession = null;
			URL successFailUrl = null;
			if (actualUrl != null) {
				final AppSettings appSettings = AppComponent.getInstance(getContext()).getCartService()
						.getSearchParams();
				// SDK 19 is KitKat; older devices get their own bank list.
				List<String> types = Build.VERSION.SDK_INT < 19
									 ? appSettings.getBanksForLessAndroid()
									 : appSettings.getSupportedBanks();
				ApplicationController sessionService = AppComponent.getInstance(getContext()).getSessionService();
				if (sessionService.isLoggedIn()) {
					sessionService.getSettings();
				}
				// The session is built from the route title, its values, the payment host and the
				// bank list. The call hands the session back as its return value, so this thread
				// waits for it.
				paymentSession = netManager
						.createSession(new PaymentParams(
                                route.getTitle(),
                                route.getValues(), actualUrl.getHost(), types));
				try {
					// The route title is also parsed as a URL, and only its host goes out under
					// "UrlKey". If the title is not a URL, the key is omitted and
					// onPaymentInitialized receives null.
					successFailUrl = new URL(route.getTitle());
				} catch (MalformedURLException e) {
					UtilHelper.logException("PaymentSelectTypeFragment", "can't create url", e);
				}
			}
			if (paymentSession != null) {
				UtilHelper.logMessage("PaymentSelectTypeFragment", "sessionModel not null");
				final Intent intent = new Intent("InitializeSuccessReceiveFilter");
				intent.putExtra("SessionKey", paymentSession);
				if (successFailUrl != null) {
					intent.putExtra("UrlKey", successFailUrl.getHost());
				}
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			} else {
				UtilHelper.logMessage("PaymentSelectTypeFragment", "sessionModel is null");
                final Intent failIntent = new Intent("InitializeFailReceiveFilter");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(failIntent);
			}
		}
		UtilHelper.logMessage("PaymentSelectTypeFragment", "onPayStartReceiver ended");
	}

	public void setListener(PaymentTypeListener listener) {
		this.listener = listener;
	}

	public void setOrderInfo(String customerId, String orderId, List<TicketModel> tickets) {
		this.customerId = customerId;
		this.orderId = orderId;
	}

	@Override
	public boolean isBackHandled() {
		// Back is consumed only when the current page is itself a BackPressHandler and reports it
		// handled; before the tabs exist, pagerAdapter is null and false is returned.
		return pagerAdapter != null &&
				pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof BackPressHandler &&
				((BackPressHandler) pagerAdapter.getItem(viewPager.getCurrentItem())).isBackHandled();
	}

	private PaymentSession paymentSession;

	/**
	 * Three cases, checked in order. A ready session is rebroadcast as a success with the given
	 * return URL. A route already fetched is rebroadcast for onPayStartReceived. Otherwise the
	 * route is fetched and the state becomes InInitializeProgress.
	 */
	protected void startPayment(String returnUrl) {
		if (paused) {
			UtilHelper.clearHostState();
			return;
		}
		if (sessionReady) {
			final Intent intent = new Intent("InitializeSuccessReceiveFilter");
			UtilHelper.putSessionValue("StoreSessionModel", null);
			UtilHelper.putSessionValue("StoreSessionModel", paymentSession);
			intent.putExtra("SessionKey", paymentSession);
			intent.putExtra("UrlKey", returnUrl);
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		} else if (pendingPayment != null) {
			broadcastPendingPayment();
		} else {
			UtilHelper.logMessage("PaymentSelectTypeFragment", "onStartPay");
			paymentState = PaymentState.InInitializeProgress;
			final BookingRepository userService = AppComponent.getInstance(getContext())
					.getUserService();
			final RouteMap route;
			// With no order or customer id the user profile serves as the route; otherwise the
			// order's route info is used, matching the URL choice in getPaymentUrl.
			if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(customerId)) {
				route = userService.getUserProfile();
			} else {
				route = userService.getRouteInfo(orderId, customerId);
			}
			if (route != null) {
				pendingPayment = route;
				broadcastPendingPayment();
			} else {
				// A missing route goes straight to the fail handler.
				final Intent intent = new Intent("InitializeFailReceiveFilter");
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			}
		}
	}

	/**
	 * Sends the pending route under "PaymentKey" to the payment receiver; does nothing when none
	 * is pending.
	 */
	private void broadcastPendingPayment() {
		if (pendingPayment != null) {
			UtilHelper.logMessage("PaymentSelectTypeFragment", "payment not null");
			final Intent intent = new Intent("PaymentReceiveFilter");
			intent.putExtra("PaymentKey", pendingPayment);
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		}
	}

	@Override
	public void onIndexChanged(int position) {
		// Ignores index changes before the pager is bound or once the fragment is no longer added.
		if (viewPager != null && isAdded()) {
			viewPager.setCurrentItem(position, true);
		}
	}

	/**
	 * True between onPause and onResume; onPaymentInitialized and startPayment return early while
	 * it is set.
	 */
	private boolean paused;

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// If showing the toast throws while the activity is finishing, resume stops here.
		// Otherwise the exception is swallowed and setup continues.
		try {
			UtilHelper.showToast(getString(R.string.pleaseWaitString));
		} catch (RuntimeException e) {
			if (getActivity().isFinishing()) {
                return;
            }
		}
        getActivity()
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A fresh fragment (null state) or one interrupted during initialization runs startPayment
		// again; any other state keeps the current tabs.
		if (paymentState == null || paymentState == PaymentState.InInitializeProgress) {
			startPayment(returnUrl);
		} else {
			UtilHelper.clearHostState();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		UtilHelper.clearHostState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
