/*
 * Runs a web payment screen: it binds the payment WebView and turns local broadcasts from the
 * payment flow into calls on the superclass. The send and status-check methods are moved onto a
 * background thread. onCreate restores saved fields and fills each filter with its action before
 * the superclass runs. onStart registers seven receivers and onStop removes them, while the
 * booking-success receiver listens only between onResume and onPause. Payment state survives
 * recreation through matching keys in onSaveInstanceState and restoreArguments. Once onViewCreated
 * fires onViewChanged, the WebView is looked up in rootView and set up.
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
import android.webkit.WebView;

import com.a.model.Confirmation;
import com.a.model.CreditCardCvv;
import com.a.model.PaymentSession;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.booking.model.PaymentState;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentFragment
        extends WebPaymentFragment
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Null before onCreateView and after onDestroyView, and in those periods internalFindViewById
     * returns null.
     */
    private View rootView;
    /**
     * Gets this fragment as its listener during onCreate and fires it from onViewCreated.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private final IntentFilter threeDSecureFilter = new IntentFilter();

    /**
     * Passes the URL and POST body to on3DSecureReceived; either one is null when its key is
     * absent.
     */
    private final BroadcastReceiver threeDSecureReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            // Missing extras become an empty Bundle, so the lookups below return null instead of
            // throwing.
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            String url = bundle.getString("UrlKey");
            byte[] postDataBuffer = bundle.getByteArray("PostDataBufferKey");
            on3DSecureReceived(url, postDataBuffer);
        }
    };
    /**
     * Matches only "PlategkaSuccessReceiveFilter"; the URL under "UrlKey" is passed on and may be
     * null.
     */
    private final IntentFilter plategkaSuccessFilter = new IntentFilter();

    private final BroadcastReceiver plategkaSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            String url = bundle.getString("UrlKey");
            onPlategkaSuccessReceived(url);
        }
    };
    /**
     * Reads no extras: the broadcast alone triggers notifyBookingSuccess.
     */
    private final IntentFilter bookingSuccessFilter = new IntentFilter();

    private final BroadcastReceiver bookingSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyBookingSuccess();
        }
    };
    /**
     * The message under "ErrorMessageKey" goes to handlePlategkaError, and is null when absent.
     */
    private final IntentFilter plategkaErrorFilter = new IntentFilter();

    private final BroadcastReceiver plategkaErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            String message = bundle.getString("ErrorMessageKey");
            handlePlategkaError(message);
        }
    };
    /**
     * Same key as the Plategka error receiver, but the message goes to handleBookingError.
     */
    private final IntentFilter bookingErrorFilter = new IntentFilter();

    private final BroadcastReceiver bookingErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            String message = bundle.getString("ErrorMessageKey");
            handleBookingError(message);
        }
    };
    /**
     * Reads no extras; each matching broadcast calls onCvvRequestReceived.
     */
    private final IntentFilter cvvRequestFilter = new IntentFilter();

    private final BroadcastReceiver cvvRequestReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onCvvRequestReceived();
        }
    };
    /**
     * Passes the title to showSmsCodeRequest, or null when the key is absent.
     */
    private final IntentFilter smsCodeRequestFilter = new IntentFilter();

    private final BroadcastReceiver smsCodeRequestReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            // The sender puts the SMS title under "onSetSmsCode".
            String title = bundle.getString("onSetSmsCode");
            showSmsCodeRequest(title);
        }
    };
    private final IntentFilter clientExceptionFilter = new IntentFilter();

    /**
     * Takes the request type and the exception from the extras.
     */
    private final BroadcastReceiver clientExceptionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            // The stored values must be an ErrorHandler.RequestType and an Exception for these
            // casts to succeed; a missing key gives null.
            ErrorHandler.RequestType type = (ErrorHandler.RequestType) bundle
                    .getSerializable("method");
            Exception e = (Exception) bundle.getSerializable("exception");
            handlePaymentException(type, e);
        }
    };

    /**
     * build() creates a PaymentFragment with the builder's arguments.
     */
    public static PaymentFragmentBuilder getMerchantHost() {
        return new PaymentFragmentBuilder();
    }

    private void setupReceivers(Bundle bundle) {
        // The registration goes to viewHelper because onCreate made it the current notifier just
        // before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the superclass sees the restored fields when the fragment
        // is recreated.
        restoreArguments(bundle);
        // Filled here in onCreate, before onStart and onResume register the receivers. Each action
        // must equal the sender's action string exactly, including case, as with
        // "clientManagerException".
        threeDSecureFilter.addAction("3DSecureReceiveFilter");
        plategkaSuccessFilter.addAction("PlategkaSuccessReceiveFilter");
        bookingSuccessFilter.addAction("BookingSuccessReceiveFilter");
        plategkaErrorFilter.addAction("PlategkaErrorReceiveFilter");
        bookingErrorFilter.addAction("BookingErrorReceiveFilter");
        cvvRequestFilter.addAction("CvvRequestReceiveFilter");
        smsCodeRequestFilter.addAction("SmsCodeRequestReceiveFilter");
        clientExceptionFilter.addAction("clientManagerException");
    }

    // Restores the state written in onSaveInstanceState.
    private void restoreArguments(Bundle bundle) {
        // Null on first creation, so the fields keep their initial values.
        if (bundle == null) {
            return;
        }
        // Each key must match onSaveInstanceState; for example, the value saved under "position"
        // comes back into paymentType.
        paymentType = bundle.getInt("position");
        merchantUrl = bundle.getString("orderId");
        paymentState = (PaymentState) bundle.getSerializable("paymentState");
        expectedHost = bundle.getString("urlHost");
        smsDialogShown = bundle.getBoolean("isNeedSmsCode");
        smsCodeTitle = bundle.getString("smsCodeTitle");
        pageUrl = bundle.getString("webViewUrl");
        postData = bundle.getByteArray("postData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view returned by the superclass is used as is; the payment layout is inflated only
        // when it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web_payment, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewHelper current for setupReceivers, then puts the previous notifier back once
        // super.onCreate has run.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        setupReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is set by now, so onViewChanged can find paymentWebView.
        viewHelper.notifyViewChanged(this);
    }

    // Runs the superclass implementation on a background thread.
    @Override
    public void sendCreditCard(final PaymentSession session,
                               final CreditCardCvv cvv) {
        // Any throwable goes to the default uncaught-exception handler instead of staying inside
        // the executor.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PaymentFragment.super.sendCreditCard(session, cvv);
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void sendMasterPassCard(final PaymentSession session,
                                   final Confirmation confirmation) {
        // Runs the superclass implementation on a background thread; throwables go to the default
        // uncaught-exception handler.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PaymentFragment.super.sendMasterPassCard(session, confirmation);
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    protected void send3DSecureFinish(final PaymentSession session,
                                      final String html) {
        // Runs the superclass implementation off the caller's thread, like the other send methods.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PaymentFragment.super.send3DSecureFinish(session, html);
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews finder) {
        webView = (WebView) finder.internalFindViewById(R.id.paymentWebView);
        // Runs only after the lookup, so setupWebView works on the bound WebView.
        setupWebView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    protected void checkPayStatus(String url) {
        // The parameter is not final, so it is copied into a final local that the anonymous task
        // can capture.
        final String url_ = url;
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PaymentFragment.super.checkPayStatus(url_);
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Seven of the eight receivers listen between onStart and onStop; booking success is
        // handled in onResume.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(threeDSecureReceiver, threeDSecureFilter);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(plategkaSuccessReceiver, plategkaSuccessFilter);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(plategkaErrorReceiver, plategkaErrorFilter);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(bookingErrorReceiver, bookingErrorFilter);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(cvvRequestReceiver, cvvRequestFilter);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(smsCodeRequestReceiver, smsCodeRequestFilter);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(clientExceptionReceiver, clientExceptionFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key must match restoreArguments; postData is saved as a raw byte array.
        outState.putInt("position", paymentType);
        outState.putString("orderId", merchantUrl);
        outState.putSerializable("paymentState", paymentState);
        outState.putString("urlHost", expectedHost);
        outState.putBoolean("isNeedSmsCode", smsDialogShown);
        outState.putString("smsCodeTitle", smsCodeTitle);
        outState.putString("webViewUrl", pageUrl);
        outState.putByteArray("postData", postData);
    }

    @Override
    public void onStop() {
        // Mirrors each registration in onStart, and runs before super.onStop.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(threeDSecureReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(plategkaSuccessReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(plategkaErrorReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(bookingErrorReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(cvvRequestReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(smsCodeRequestReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(clientExceptionReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so internalFindViewById returns null and setupWebView's
        // WebView is not kept after the view is gone.
        rootView = null;
        webView = null;
    }

    @Override
    protected void sendCvv(final String cvv) {
        // Runs the superclass implementation on a background thread; throwables go to the default
        // uncaught-exception handler.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PaymentFragment.super.sendCvv(cvv);
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    protected void sendSmsCode(final String code) {
        // Runs the superclass implementation on a background thread; throwables go to the default
        // uncaught-exception handler.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PaymentFragment.super.sendSmsCode(code);
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a booking-success broadcast sent while the fragment is
        // paused does not reach this receiver.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(bookingSuccessReceiver, bookingSuccessFilter);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause to match the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(bookingSuccessReceiver);
        super.onPause();
    }

    public static class PaymentFragmentBuilder
            extends FragmentBuilder<PaymentFragmentBuilder, WebPaymentFragment> {

        public WebPaymentFragment build() {
            // The declared type is WebPaymentFragment, but the instance is always PaymentFragment,
            // so the receivers and background overrides are active.
            PaymentFragment fragment = new PaymentFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
