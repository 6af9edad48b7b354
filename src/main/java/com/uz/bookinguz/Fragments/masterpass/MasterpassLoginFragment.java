/*
 * Shows the Masterpass wallet login screen and connects it to the rest of the payment flow through
 * local broadcasts. The screen's behaviour comes from its superclass; this subclass supplies the
 * view binding, the receivers and the threading around it. In onCreate, the intent filters are set
 * up and a view-change listener is registered on this fragment's own notifier. onViewCreated then
 * fires that listener, and onViewChanged looks up every view inside rootView. Between onStart and
 * onStop, five local receivers pass broadcast extras to superclass handlers. performLogin moves
 * the superclass login onto a background executor, and onDestroyView drops all view references.
 */
package com.uz.bookinguz.Fragments.masterpass;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uz.api.response.params.PayResponse;
import com.uz.api.response.payment.PaymentDataResponse;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MasterpassLoginFragment extends MasterPassLoginFragment implements HasViews, OnViewChangedListener {
    /**
     * The view returned by onCreateView, which is the only place internalFindViewById searches. It
     * is null before the view exists and after onDestroyView.
     */
    private View rootView;
    /**
     * Collects the listeners registered while it is the current notifier during onCreate.
     * onViewCreated fires them, and that reaches onViewChanged(this).
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public static MasterpassLoginFragmentBuilder createBuilder() {
        return new MasterpassLoginFragmentBuilder();
    }

    /**
     * On "OnLoginOTP", reads the token under "MasterPassLoginOTPSmsKey". An intent without extras
     * is read from an empty Bundle, so the superclass receives null instead of the read throwing.
     */
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Bundle data = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            final String keyKeyMasterPassLoginOtp = data.getString("MasterPassLoginOTPSmsKey");
            MasterpassLoginFragment.this.dispatchOtp(keyKeyMasterPassLoginOtp);
        }
    };
    private final IntentFilter otpFilter = new IntentFilter();

    /**
     * Reads the same extra key as the OTP receiver, which matches what
     * MasterpassRootFragment.requestLogin puts in both of its intents. Only the action and the
     * superclass method it calls differ.
     */
    private final BroadcastReceiver smsCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Bundle data = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            final String keyKeyMasterPassLoginOtp = data.getString("MasterPassLoginOTPSmsKey");
            MasterpassLoginFragment.this.dispatchSmsCode(keyKeyMasterPassLoginOtp);
        }
    };
    private final IntentFilter smsCodeFilter = new IntentFilter();

    /**
     * Unpacks a request type and an exception from "method" and "exception" and passes them to
     * handleError. If either entry is absent, null is passed in its place.
     */
    private final BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Bundle data = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            final ErrorHandler.RequestType requestType = ((ErrorHandler.RequestType) data.getSerializable("method"));
            final Exception keyMasterpassException = ((Exception) data.getSerializable("exception"));
            MasterpassLoginFragment.this.handleError(requestType, keyMasterpassException);
        }
    };
    private final IntentFilter exceptionFilter = new IntentFilter();

    /**
     * Uses only the arrival of "OnUserProfileUpdated"; the intent's extras are ignored.
     */
    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            MasterpassLoginFragment.this.markSessionExpired();
        }
    };
    private final IntentFilter profileFilter = new IntentFilter();


    /**
     * Casts the "MasterPassLoginKey" extra to PaymentDataResponse. A missing extra reaches
     * handleLoginResponse as null, and an extra of another type makes the cast throw.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Bundle data = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            final PaymentDataResponse keyMasterpassLogin = ((PaymentDataResponse) data.getSerializable("MasterPassLoginKey"));
            MasterpassLoginFragment.this.handleLoginResponse(keyMasterpassLogin);
        }
    };
    private final IntentFilter loginFilter = new IntentFilter();

    /**
     * Runs while viewHelper is the current notifier (see onCreate()), so the listener registered here is
     * the one onViewCreated notifies. Each action must match the sender's string exactly;
     * "OnLoginOTP" and "OnLoginSmsCode" come from MasterpassRootFragment.requestLogin.
     */
    private void initIntentFilters(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.otpFilter.addAction("OnLoginOTP");
        this.smsCodeFilter.addAction("OnLoginSmsCode");
        this.exceptionFilter.addAction("clientManagerException");
        this.profileFilter.addAction("OnUserProfileUpdated");
        this.loginFilter.addAction("OnLoginReceiver");
    }

    /**
     * Keeps the superclass view if it built one and otherwise inflates fragment_masterpass_login.
     * attachToRoot is false because the fragment manager attaches the returned view itself. Either
     * way rootView is set before onViewCreated runs.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_masterpass_login, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // This fragment's notifier is installed only around super.onCreate() and the previous one is
        // restored afterwards. Listeners registered during this call therefore land on viewHelper
        // and not on another fragment's notifier.
        final OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        this.initIntentFilters(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so rootView is already assigned; the notification ends in
        // onViewChanged, which finds the views through internalFindViewById.
        this.viewHelper.notifyViewChanged(this);
    }

    /**
     * Returns at once and runs the superclass login with no delay on the AndroidAnnotations
     * background executor, so that work is off the main thread. Any Throwable is handed to the
     * default uncaught-exception handler rather than being lost inside the executor task.
     */
    @Override
    protected void performLogin(final PayResponse payResponse, final String s, final String s2) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MasterpassLoginFragment.super.performLogin(payResponse, s, s2);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Assigns ten superclass view fields from the layout's ids. A lookup yields null when the id
     * is missing or rootView is null. Only the register button is null-checked before it is used.
     * setupListeners is called last, once every field has been assigned.
     */
    @Override
    public void onViewChanged(final HasViews hasViews) {
        this.welcomeText = ((TextView) hasViews.internalFindViewById(R.id.inputIntoMasterPassTitle));
        this.passwordHintText = ((TextView) hasViews.internalFindViewById(R.id.makePayFromMasterpassText));
        this.continueHintText = ((TextView) hasViews.internalFindViewById(R.id.phoneNumberForMasterpassText));
        this.subtitleText = ((TextView) hasViews.internalFindViewById(R.id.orText));
        this.phoneInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.loginMasterpass));
        this.phoneEditText = ((EditText) hasViews.internalFindViewById(R.id.loginMasterPassEditText));
        this.passwordInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.passwordMasterpass));
        this.passwordEditText = ((EditText) hasViews.internalFindViewById(R.id.passwordMasterpassEditText));
        this.loginButton = ((Button) hasViews.internalFindViewById(R.id.loginMasterpassButton));
        this.registerButton = ((Button) hasViews.internalFindViewById(R.id.registrationMasterpassButton));
        if (this.registerButton != null) {
            this.registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    MasterpassLoginFragment.this.openRegistrationSite();
                }
            });
        }
        setupListeners();
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Returns null before the view exists and after onDestroyView() has cleared rootView.
        if (this.rootView == null) {
            return null;
        }
        return ((T) this.rootView.findViewById(id));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers are added after super.onStart() and removed in onStop() before super.onStop(), so
        // broadcasts arrive only between the two calls. Every receiver added here needs a matching
        // unregister there, or the broadcast manager keeps a reference to this fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.otpReceiver, this.otpFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.smsCodeReceiver, this.smsCodeFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.exceptionReceiver, this.exceptionFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.profileReceiver, this.profileFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.loginReceiver, this.loginFilter);
    }

    @Override
    public void onStop() {
        // Mirrors onStart: all five receivers are removed before super.onStop(), so none of them
        // fires while the fragment is stopped.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.otpReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.smsCodeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.exceptionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.profileReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.loginReceiver);
        super.onStop();
    }

    /**
     * The fragment object can outlive its view, for example on the back stack after the root's
     * replace transactions. Clearing rootView makes later lookups return null, and nulling the
     * fields stops the old view tree from being retained.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        this.welcomeText = null;
        this.passwordHintText = null;
        this.continueHintText = null;
        this.subtitleText = null;
        this.phoneInputLayout = null;
        this.phoneEditText = null;
        this.passwordInputLayout = null;
        this.passwordEditText = null;
        this.loginButton = null;
        this.registerButton = null;
    }

    /**
     * build() creates this subclass, exposes it as the base login type and copies the builder's
     * accumulated arguments onto it. MasterpassRootFragment.showLoginFragment uses this path.
     */
    public static class MasterpassLoginFragmentBuilder extends FragmentBuilder<MasterpassLoginFragmentBuilder, MasterPassLoginFragment> {
        @Override
        public MasterPassLoginFragment build() {
            final MasterpassLoginFragment fragment_ = new MasterpassLoginFragment();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
