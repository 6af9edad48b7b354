package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Intent;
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
import com.payments.model.types.CardType;
import com.uz.bookinguz.Fragments.masterpass.MasterPassRootFragment;
import com.uz.bookinguz.Fragments.masterpass.MasterpassRootFragment;
import com.uz.bookinguz.Fragments.masterpass.callbacks.IndexCallback;
import com.uz.bookinguz.Implementations.WebClient;
import com.uz.bookinguz.Models.RouteMap;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.settings.AppSettings;
import com.uz.bookinguz.adapters.TypedTabPagerAdapter;
import com.uz.bookinguz.callbacks.BackPressHandler;
import com.uz.bookinguz.res.AppStrings;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.states.PaymentState;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Payment screen with a card tab and, when the session supports Masterpass on KitKat or newer, a
 * Masterpass tab. Local broadcasts drive setup: startPayment posts the route, onPayStartReceived
 * turns it into a session, and the success or failure broadcast builds the tabs.
 */
public class PaymentSelectTypeFragment extends ActionBarFragment implements IndexCallback,
		BackPressHandler{

	protected TabLayout tabLayout;
	protected ViewPager viewPager;

	public interface PaymentTypeListener {
		void onUrlReady(String returnUrl);
	}

	protected void initViews() {
		UtilHelper.setStep(1);
	}

	private void setTabCustomView(TabLayout tabLayout, int id, int position) {
		View tabView = LayoutInflater.from(k()).inflate(id, null);
		tabLayout.getTabAt(position).setCustomView(tabView);
	}

	/**
	 * Picks WebClient.testBaseUrl when both ids are empty (null or ""); a non-empty id picks
	 * WebClient.baseUrl. startPayment uses the same test to choose the profile route.
	 */
	private String getPaymentUrl() {
		return TextUtils.isEmpty(orderId) && TextUtils.isEmpty(customerId) ?
               WebClient.testBaseUrl :
               WebClient.baseUrl;
	}

    private int amount;

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		/**
		 * <p>This method will be invoked when a new page becomes selected. Animation is not
		 * necessarily complete.</p>
		 *
		 * @param position Position index of the new selected page.
		 */
		@Override
		public void b(int position) {
			// Starting Masterpass reads the session from "StoreSessionModel". onPaymentInitialized
			// stores it there before it builds the tabs.
			Fragment fragment = ((TypedTabPagerAdapter) viewPager.getAdapter()).getItem(position);
			if (fragment instanceof MasterpassRootFragment) {
				PaymentSession session = (PaymentSession) UtilHelper.getValue("StoreSessionModel");
				((MasterpassRootFragment) fragment).startMasterpassPayment(session);
			}
			currentPage = position;
		}
	}

	private void setupPagerAdapter(ViewPager pager, PaymentSession sessionModel,
                                   PaymentState paymentState) {
		final TypedTabPagerAdapter adapter = new TypedTabPagerAdapter(o());
		pager.a(new PageChangeListener());
		PaymentFragment_.Builder builder = PaymentFragment_.clearCvv();
		PaymentFragment2 fragment = builder.build();
		fragment.setPaymentInfo(customerId, orderId, paymentState, amount,
				returnUrl);
		fragment.setListener(listener);
		// The card tab is always added first, so it is position 0. Masterpass, if present, is
		// position 1.
		adapter.addFragment(fragment, getString(AppStrings.StringIds.cardTabTitle));
		// The Masterpass tab is only offered on KitKat and newer
		if (sessionModel != null
			&& sessionModel.getSupportedTypes().contains(CardType.MASTER_PASS) &&
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			final MasterpassRootFragment masterpassRootFragment =
					MasterPassRootFragment.builder()
					.build();
			masterpassRootFragment.setPaymentInfo(listener, orderId, customerId);
			masterpassRootFragment.setIndexCallback(PaymentSelectTypeFragment.this);
			adapter.addFragment(masterpassRootFragment, "");

		}

		pager.setAdapter(adapter);
        pagerAdapter = adapter;
    }

	/**
	 * This is static, so the last selected page is shared by every instance and outlives this
	 * fragment.
	 */
	public static int currentPage = 0;



	private void setupPaymentTabs(PaymentSession session) {
		UtilHelper.showProgress(getString(AppStrings.StringIds.pleaseWaitString));
		setupPagerAdapter(viewPager, session, paymentState);
		tabLayout.setupWithViewPager(viewPager);
		UtilHelper.styleTabs(tabLayout);
		boolean isKitkatAbove = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
		// This condition must match the one in setupPagerAdapter. If it allowed a tab the adapter
		// did not add, getTabAt(1) would return null and setTabCustomView would throw.
		if (isKitkatAbove && session != null && session.getSupportedTypes().contains(CardType.MASTER_PASS)) {
			setTabCustomView(tabLayout, AppStrings.Layout.masterpass_tab_layout, 1);
		}
		setTabCustomView(tabLayout, AppStrings.Layout.pay_card_tab_layout, 0);
		UtilHelper.hideProgress();
	}

	private PaymentState paymentState;

	/**
	 * While paused, the result is dropped and pendingPayment stays set. onResume then rebroadcasts
	 * the route and a new session is created.
	 */
	protected void onPaymentInitialized(PaymentSession sessionModel,
                                        String url) {
		if (paused) {
			UtilHelper.hideProgress();
			return;
		}
		// While a payment is in progress, a repeated initialization only keeps the progress
		// indicator up and leaves the tabs alone.
		if (paymentState == PaymentState.InPayProgress) {
			UtilHelper.showProgress(getString(AppStrings.StringIds.pleaseWaitString));
			return;
		}
		// sessionReady lets a later startPayment resend this session instead of creating a new
		// one.
		sessionReady = true;
		paymentState = PaymentState.InitializeSuccess;
		UtilHelper.log("PaymentSelectTypeFragment", "onInitializeSuccessReceiver: " + url);
		returnUrl = url;
		UtilHelper.log("PaymentSelectTypeFragment", "setup session");
		this.paymentSession = sessionModel;
		UtilHelper.putValue("StoreSessionModel", sessionModel);
		UtilHelper.hideProgress();
		setupPaymentTabs(sessionModel);
		UtilHelper.log("PaymentSelectTypeFragment", "onInitializeSuccessReceiver ended");
	}

	private String orderId;
	private String customerId;
    private PaymentTypeListener listener;
    private TypedTabPagerAdapter pagerAdapter;
    private RouteMap pendingPayment;
	private boolean sessionReady;
	private String returnUrl;

	/**
	 * On failure the tabs are still built, with only the card tab because the session is null. The
	 * stored session is cleared so Masterpass cannot read a stale one.
	 */
	protected void onPaymentInitializeFailed() {
		paymentState = PaymentState.InitializeFailed;
		sessionReady = false;
		UtilHelper.putValue("StoreSessionModel", null);
		UtilHelper.log("PaymentSelectTypeFragment", "onInitializeFailReceiver");
		UtilHelper.showToast(AppStrings.StringIds.plategkaInitializeFailMessage);
		setupPaymentTabs(null);
		UtilHelper.hideProgress();
	}

	/**
	 * Only a NetworkErrorException during payStart is shown to the user; other failures are only
	 * logged. exception must not be null.
	 */
	protected void onPaymentException(ErrorHandler.RequestType method,
                                      Exception exception) {
		UtilHelper.log("PaymentSelectTypeFragment", "onException: " + method + " " + exception.getMessage());
		if (method == ErrorHandler.RequestType.payStart && exception instanceof NetworkErrorException) {
			UtilHelper.showToast(AppStrings.StringIds.networkErrorTryAgain);
		}
	}

	/**
	 * A null route, or one without values, sends no broadcast at all.
	 */
	protected void onPayStartReceived(RouteMap route) {
		UtilHelper.log("PaymentSelectTypeFragment", "onPayStartReceiver: " + (route != null ? route.getTitle() : ""));
		if (route != null && route.getValues() != null) {
            for (Map.Entry<String, String> entry : route.getValues().entrySet()) {
                if (entry.getKey().equals("amount")) {
                    // Integer.parseInt throws NumberFormatException on a non-integer amount, which
                    // ends the method early.
                    amount = Integer.parseInt(entry.getValue());
                }
            }
			PaymentService netManager = AppComponent.getInstance(k()).getNetworkService();
			UtilHelper.log("PaymentSelectTypeFragment", "plategkaManager initialize");

			URL actualUrl = null;
			try {
				actualUrl = new URL(getPaymentUrl());
			} catch (MalformedURLException ignored) {
				// Ignored
			}
			PaymentSession paymentSession = null;
			URL successFailUrl = null;
			// If the base URL does not parse, no session is created and the failure broadcast goes
			// out.
			if (actualUrl != null) {
				final AppSettings appSettings = AppComponent.getInstance(k()).getCartService()
						.getSettings();
				// API 19 is KitKat. Older devices get the legacy payment types, in line with the
				// KitKat gate on the Masterpass tab.
				List<String> types = Build.VERSION.SDK_INT < 19
									 ? appSettings.getLegacyPaymentTypes()
									 : appSettings.getPaymentTypes();
				ApplicationController sessionService = AppComponent.getInstance(k()).getSessionService();
				if (sessionService.isLoggedIn()) {
					sessionService.refreshSession();
				}
				paymentSession = netManager
						.createSession(new PaymentParams(
                                route.getTitle(),
                                route.getValues(), actualUrl.getHost(), types));
				// The route title's host becomes the return URL. If the title is not a URL,
				// "UrlKey" is left out and onPaymentInitialized gets null.
				try {
					successFailUrl = new URL(route.getTitle());
				} catch (MalformedURLException e) {
					UtilHelper.logError("PaymentSelectTypeFragment", "can't create url", e);
				}
			}
			if (paymentSession != null) {
				UtilHelper.log("PaymentSelectTypeFragment", "sessionModel not null");
				final Intent intent = new Intent("InitializeSuccessReceiveFilter");
				intent.putExtra("SessionKey", paymentSession);
				if (successFailUrl != null) {
					intent.putExtra("UrlKey", successFailUrl.getHost());
				}
				LocalBroadcastManager.getInstance(k()).sendBroadcast(intent);
			} else {
				UtilHelper.log("PaymentSelectTypeFragment", "sessionModel is null");
                final Intent failIntent = new Intent("InitializeFailReceiveFilter");
                LocalBroadcastManager.getInstance(k()).sendBroadcast(failIntent);
			}
		}
		UtilHelper.log("PaymentSelectTypeFragment", "onPayStartReceiver ended");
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
		return pagerAdapter != null &&
				pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof BackPressHandler &&
				((BackPressHandler) pagerAdapter.getItem(viewPager.getCurrentItem())).isBackHandled();
	}

	private PaymentSession paymentSession;

	/**
	 * There are three paths: resend a ready session, resend the cached route, or fetch a new
	 * route.
	 */
	protected void startPayment(String returnUrl) {
		if (paused) {
			UtilHelper.hideProgress();
			return;
		}
		if (sessionReady) {
			final Intent intent = new Intent("InitializeSuccessReceiveFilter");
			UtilHelper.putValue("StoreSessionModel", null);
			UtilHelper.putValue("StoreSessionModel", paymentSession);
			intent.putExtra("SessionKey", paymentSession);
			intent.putExtra("UrlKey", returnUrl);
			LocalBroadcastManager.getInstance(k()).sendBroadcast(intent);
		} else if (pendingPayment != null) {
			broadcastPendingPayment();
		} else {
			UtilHelper.log("PaymentSelectTypeFragment", "onStartPay");
			paymentState = PaymentState.InInitializeProgress;
			final BookingRepository userService = AppComponent.getInstance(k())
					.getUserService();
			final RouteMap route;
			// With no order ids, the route comes from the user profile.
			if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(customerId)) {
				route = userService.getUserProfile();
			} else {
				route = userService.getRouteInfo(orderId, customerId);
			}
			if (route != null) {
				pendingPayment = route;
				broadcastPendingPayment();
			} else {
				final Intent intent = new Intent("InitializeFailReceiveFilter");
				LocalBroadcastManager.getInstance(k()).sendBroadcast(intent);
			}
		}
	}

	private void broadcastPendingPayment() {
		if (pendingPayment != null) {
			UtilHelper.log("PaymentSelectTypeFragment", "payment not null");
			final Intent intent = new Intent("PaymentReceiveFilter");
			intent.putExtra("PaymentKey", pendingPayment);
			LocalBroadcastManager.getInstance(k()).sendBroadcast(intent);
		}
	}

	/**
	 * Skipped until the view exists; onDestroyView clears viewPager.
	 */
	@Override
	public void onIndexChanged(int position) {
		if (viewPager != null && r()) {
			viewPager.setCurrentItem(position, true);
		}
	}

	private boolean paused;

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		try {
			UtilHelper.showProgress(getString(AppStrings.StringIds.pleaseWaitString));
		} catch (RuntimeException e) {
			// If showing progress throws while the activity is finishing, the rest of resume is
			// skipped; otherwise resume goes on.
			if (l().isFinishing()) {
                return;
            }
		}
        l()
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A null state (first resume) or InInitializeProgress (cut short by a pause) starts
		// initialization again. Any other state only hides the progress shown above.
		if (paymentState == null || paymentState == PaymentState.InInitializeProgress) {
			startPayment(returnUrl);
		} else {
			UtilHelper.hideProgress();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused, onPaymentInitialized and startPayment drop their work until onResume.
		paused = true;
		UtilHelper.hideProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
