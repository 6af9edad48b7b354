/*
 * Gives MasterPassFragment view binding, a background password check and broadcast handling.
 * onCreate installs this fragment's own notifier and fills five intent filters. onViewCreated
 * fires onViewChanged, which binds the confirm button and calls setupConfirmButton. Between
 * onStart and onStop, five receivers route actions to dispatchOtp, dispatchSmsCode, handleError,
 * markSessionExpired and notifyPaymentReady. confirmPassword is moved to BackgroundExecutor, so
 * the link request's outcome comes back through the broadcasts it triggers, some of which these
 * receivers handle.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MasterPassLinkWalletFragment extends MasterPassFragment implements HasViews, OnViewChangedListener {
    private View contentView;
    /**
     * Private to this fragment; onCreate installs it while listeners register, and onViewCreated
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private final IntentFilter loginOtpFilter = new IntentFilter();
    private final BroadcastReceiver loginOtpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no extras, getString on an empty Bundle returns null, and dispatchOtp receives
            // that null. The key matches the one under which confirmPassword stores the response
            // token.
            String smsKey = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("MasterPassLoginOTPSmsKey");
            MasterPassLinkWalletFragment.this.dispatchOtp(smsKey);
        }
    };
    private final IntentFilter loginSmsCodeFilter = new IntentFilter();
    private final BroadcastReceiver loginSmsCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same key and null fallback; this action is sent for fault code 5008 instead of 5001.
            String smsKey = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("MasterPassLoginOTPSmsKey");
            MasterPassLinkWalletFragment.this.dispatchSmsCode(smsKey);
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
            // Missing extras make both values null. A value of another type would throw
            // ClassCastException inside onReceive.
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            MasterPassLinkWalletFragment.this.handleError(method, exception);
        }
    };
    private final IntentFilter userProfileUpdatedFilter = new IntentFilter();
    private final BroadcastReceiver userProfileUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any profile-update broadcast marks the session expired, whatever its extras.
            MasterPassLinkWalletFragment.this.markSessionExpired();
        }
    };
    private final IntentFilter checkMasterPassFilter = new IntentFilter();
    private final BroadcastReceiver checkMasterPassReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // confirmPassword sends OnCheckMasterPassReceiver when link returns no fault. The
            // response extra is ignored here, and notifyPaymentReady takes the client id from the
            // start page instead.
            MasterPassLinkWalletFragment.this.notifyPaymentReady();
        }
    };

    /**
     * Returns a new builder on each call.
     */
    public static MasterPassLinkWalletFragment.Builder builder() {
        return new MasterPassLinkWalletFragment.Builder();
    }

    private void init(Bundle savedInstanceState) {
        // This runs inside onCreate() while this fragment's notifier is installed, so onViewChanged fires
        // only from this fragment.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // These actions must equal the setAction strings in confirmPassword, or the matching
        // receiver never fires.
        loginOtpFilter.addAction("OnLoginOTP");
        loginSmsCodeFilter.addAction("OnLoginSmsCode");
        clientManagerExceptionFilter.addAction("clientManagerException");
        userProfileUpdatedFilter.addAction("OnUserProfileUpdated");
        // The only action here that a successful, fault-free link triggers.
        checkMasterPassFilter.addAction("OnCheckMasterPassReceiver");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is kept if it returns one; otherwise fragment_masterpass_link_wallet
        // is inflated without attaching it to the container.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_masterpass_link_wallet, container, false);
        }
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during creation are bound to this fragment's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // init comes before super.onCreate, so the superclass's own listener registrations also go
        // to this notifier.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever notifier was installed before, so fragments created later do not
        // register on this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView is already set here, so lookups in onViewChanged succeed.
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        confirmButton = (Button) hasViews.internalFindViewById(R.id.confirmButton);
        // setupConfirmButton dereferences confirmButton, so the layout must contain
        // R.id.confirmButton.
        setupConfirmButton();
    }

    @Override
    protected void confirmPassword(final String password) {
        // Posted with zero delay; the click handler returns at once while the blocking link call
        // runs on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super call reaches MasterPassFragment's work and avoids
                    // re-entering this override.
                    MasterPassLinkWalletFragment.super.confirmPassword(password);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler instead of
                    // ending inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null when no view exists, that is before onCreateView and after onDestroyView.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onStart() {
        // Registration follows super.onStart(). Each receiver added here must be removed in onStop().
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginOtpReceiver, loginOtpFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginSmsCodeReceiver, loginSmsCodeFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clientManagerExceptionReceiver, clientManagerExceptionFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userProfileUpdatedReceiver, userProfileUpdatedFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(checkMasterPassReceiver, checkMasterPassFilter);
    }

    @Override
    public void onStop() {
        // Unregistering happens before super.onStop(), in the same set as onStart().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginOtpReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginSmsCodeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clientManagerExceptionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userProfileUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(checkMasterPassReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped after super.onDestroyView(). internalFindViewById returns null
        // until the view is created again.
        contentView = null;
        // The only view field this fragment binds, and it is bound again on the next
        // onViewCreated.
        confirmButton = null;
    }

    /**
     * build() is declared to return MasterPassFragment, so callers see the fragment through that
     * type.
     */
    public static class Builder extends FragmentBuilder<MasterPassLinkWalletFragment.Builder, MasterPassFragment> {
        @Override
        public MasterPassFragment build() {
            MasterPassLinkWalletFragment fragment = new MasterPassLinkWalletFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
