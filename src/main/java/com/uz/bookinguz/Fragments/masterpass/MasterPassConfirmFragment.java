/*
 * Wraps ConfirmMasterPassCodeFragment with view binding, background work and local-broadcast
 * routing. onCreate installs this fragment's own OnViewChangedNotifier, registers the fragment on
 * it and fills six intent filters. onCreateView inflates fragment_masterpass_confirm when the
 * superclass returns no view, and onViewCreated then fires onViewChanged, which looks up four
 * views and calls setupViews. From onStart until onStop, six LocalBroadcastManager receivers turn
 * action strings into calls to dispatchOtp, dispatchSmsCode, handleError, markSessionExpired,
 * notifyConfirmed and clearCodeInput. confirmMasterPassCode and resendCode run their superclass
 * work on BackgroundExecutor, so their results come back only through those broadcasts.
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

import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MasterPassConfirmFragment extends ConfirmMasterPassCodeFragment implements HasViews, OnViewChangedListener {
    private View contentView;
    /**
     * Owned by this fragment alone; listeners registered while it is installed in onCreate are
     * called when onViewCreated calls notifyViewChanged on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private final IntentFilter loginOtpFilter = new IntentFilter();
    private final BroadcastReceiver loginOtpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without extras falls back to an empty Bundle, so getString returns null
            // and dispatchOtp receives null instead of the receiver throwing. The key matches the
            // one under which MasterPassFragment.confirmPassword and
            // MasterPassLoginFragment.performLogin put the response token.
            String smsKey = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("MasterPassLoginOTPSmsKey");
            MasterPassConfirmFragment.this.dispatchOtp(smsKey);
        }
    };
    private final IntentFilter loginSmsCodeFilter = new IntentFilter();
    private final BroadcastReceiver loginSmsCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same key and fallback as the OTP receiver; the two receivers differ only in the
            // action they match and the method they reach.
            String smsKey = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("MasterPassLoginOTPSmsKey");
            MasterPassConfirmFragment.this.dispatchSmsCode(smsKey);
        }
    };
    private final IntentFilter clientManagerExceptionFilter = new IntentFilter();
    private final BroadcastReceiver clientManagerExceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            // Missing extras give null for both values, and a null cast passes. A stored value of
            // another type would throw ClassCastException inside onReceive.
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            MasterPassConfirmFragment.this.handleError(method, exception);
        }
    };
    private final IntentFilter userProfileUpdatedFilter = new IntentFilter();
    private final BroadcastReceiver userProfileUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No extras are read; any OnUserProfileUpdated broadcast marks the session expired.
            MasterPassConfirmFragment.this.markSessionExpired();
        }
    };
    private final IntentFilter confirmSuccessFilter = new IntentFilter();
    private final BroadcastReceiver confirmSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            // Senders must use these exact key spellings, or both values arrive as null.
            String clientId = extras.getString("OnReciveOTPClientId");
            String token = extras.getString("OnReciveOTPToken");
            MasterPassConfirmFragment.this.notifyConfirmed(clientId, token);
        }
    };
    private final IntentFilter repeatSuccessFilter = new IntentFilter();
    private final BroadcastReceiver repeatSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A successful repeat only clears the typed code; nothing is read from the intent.
            MasterPassConfirmFragment.this.clearCodeInput();
        }
    };

    /**
     * Each call returns a new builder, and build() on it creates a new fragment.
     */
    public static MasterPassConfirmFragment.Builder builder() {
        return new MasterPassConfirmFragment.Builder();
    }

    private void init(Bundle savedInstanceState) {
        // This runs inside onCreate() while this fragment's notifier is installed. onViewChanged
        // therefore fires only from this fragment's own notifyViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // These action strings must match the senders' setAction values exactly. For example,
        // confirmPassword and performLogin send "OnLoginOTP" for fault code 5001 and
        // "OnLoginSmsCode" for 5008.
        loginOtpFilter.addAction("OnLoginOTP");
        loginSmsCodeFilter.addAction("OnLoginSmsCode");
        clientManagerExceptionFilter.addAction("clientManagerException");
        userProfileUpdatedFilter.addAction("OnUserProfileUpdated");
        confirmSuccessFilter.addAction("OnReceiveConfirmSuccess");
        repeatSuccessFilter.addAction("OnReceiveRepeatSuccess");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may already supply a view. Only when it returns null is the layout
        // inflated, with attachToRoot false so the container attaches it.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_masterpass_confirm, container, false);
        }
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during creation are bound to this fragment's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // init runs before super.onCreate, so this fragment and any listener the superclass
        // registers during creation all land on this fragment's notifier.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps fragments created later from registering on this
        // one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView is set by now, so the listeners' internalFindViewById calls can find views.
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    protected void confirmMasterPassCode(final String otpGUID, final String otpText, final String firstOtp) {
        // The call is handed to BackgroundExecutor with zero delay and returns at once. Callers
        // get no return value and learn the outcome from the broadcasts received above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super call reaches the superclass method, not this override,
                    // which would otherwise post another task forever.
                    MasterPassConfirmFragment.super.confirmMasterPassCode(otpGUID, otpText, firstOtp);
                } catch (Throwable e) {
                    // Any Throwable, errors included, is passed to the default uncaught-exception
                    // handler, so a failure reaches that handler instead of ending inside the
                    // task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. setupViews runs only after all four
        // fields are assigned.
        cardCodeLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.smsCodeMasterpass);
        codeEdit = (EditText) hasViews.internalFindViewById(R.id.smsCodeEditText);
        resendButton = (Button) hasViews.internalFindViewById(R.id.repeatSmsButton);
        confirmButton = (Button) hasViews.internalFindViewById(R.id.confirmButton);
        setupViews();
    }

    @Override
    protected void resendCode(final String otpGUID, final String otpText) {
        // Same background pattern as confirmMasterPassCode: returns at once, and the superclass
        // method runs on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MasterPassConfirmFragment.super.resendCode(otpGUID, otpText);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. The result is cast to whatever
        // view type the caller expects.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens after super.onStart(). Every receiver registered here must also be
        // unregistered in onStop(), so keep the two lists in step.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginOtpReceiver, loginOtpFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginSmsCodeReceiver, loginSmsCodeFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clientManagerExceptionReceiver, clientManagerExceptionFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userProfileUpdatedReceiver, userProfileUpdatedFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(confirmSuccessReceiver, confirmSuccessFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(repeatSuccessReceiver, repeatSuccessFilter);
    }

    @Override
    public void onStop() {
        // Unregistering comes before super.onStop(), mirroring onStart(), so no receiver fires once the
        // superclass has finished onStop().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginOtpReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginSmsCodeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clientManagerExceptionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userProfileUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(confirmSuccessReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(repeatSuccessReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields after super.onDestroyView() leaves no stale views behind. It also makes
        // internalFindViewById return null until onCreateView runs again.
        contentView = null;
        // These fields belong to the superclass and were assigned in onViewChanged. They are set
        // again on the next onViewCreated.
        cardCodeLayout = null;
        codeEdit = null;
        resendButton = null;
        confirmButton = null;
    }

    /**
     * build() is declared to return the base fragment type, so callers see it only through
     * ConfirmMasterPassCodeFragment.
     */
    public static class Builder extends FragmentBuilder<MasterPassConfirmFragment.Builder, ConfirmMasterPassCodeFragment> {
        @Override
        public ConfirmMasterPassCodeFragment build() {
            // Each call builds a new fragment and hands the builder's args to setArguments().
            MasterPassConfirmFragment fragment = new MasterPassConfirmFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
