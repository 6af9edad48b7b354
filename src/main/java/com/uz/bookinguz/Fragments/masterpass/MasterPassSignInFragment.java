/*
 * Connects the MasterPass code-entry screen used for sign-in to its layout and to local
 * broadcasts. onCreate registers this fragment with its own view notifier and adds one action to
 * each of five filters. Receivers are active between onStart and onStop. verifyVcode runs the
 * superclass verification on BackgroundExecutor, and that verification broadcasts OnLoginOTP,
 * OnLoginSmsCode or OnReceiveSignInSuccess, which these receivers route to dispatchOtp,
 * dispatchSmsCode or onReceiveSignIn. onViewChanged finds the four views and then calls
 * setUpListeners, so the click handlers never see unassigned fields.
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

import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ErrorHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MasterPassSignInFragment extends MasterPassVcodeFragment implements HasViews, OnViewChangedListener {

    /**
     * Notifier made current only during onCreate; it collects this fragment as a listener and is
     * fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view searched by internalFindViewById; it is null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;

    private final IntentFilter otpFilter = new IntentFilter();
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extras Bundle becomes an empty one, so dispatchOtp gets null rather than
            // the call throwing.
            String codeSms = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("MasterPassLoginOTPSmsKey");
            MasterPassSignInFragment.this.dispatchOtp(codeSms);
        }
    };
    private final IntentFilter smsFilter = new IntentFilter();
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same extra key as the OTP receiver, delivered through the OnLoginSmsCode action to
            // dispatchSmsCode.
            String codeSms = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("MasterPassLoginOTPSmsKey");
            MasterPassSignInFragment.this.dispatchSmsCode(codeSms);
        }
    };
    private final IntentFilter errorFilter = new IntentFilter();
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            // Absent keys give null for both the request type and the exception, and handleError
            // must accept that.
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            MasterPassSignInFragment.this.handleError(method, exception);
        }
    };
    private final IntentFilter profileFilter = new IntentFilter();
    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast content is not read; every OnUserProfileUpdated broadcast marks the
            // session expired.
            MasterPassSignInFragment.this.markSessionExpired();
        }
    };
    private final IntentFilter signInSuccessFilter = new IntentFilter();
    private final BroadcastReceiver signInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Token put under "ReceiveSignInKey" by a successful verification; it is null if the
            // extra is missing.
            String signIn = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getString("ReceiveSignInKey");
            MasterPassSignInFragment.this.onReceiveSignIn(signIn);
        }
    };

    public static MasterPassSignInFragmentBuilder builder() {
        return new MasterPassSignInFragmentBuilder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view takes priority; the sign-in layout is inflated only when it returns
        // null, and not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_masterpass_sign_in, container, false);
        }
        return contentView_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so registerReceivers binds this fragment to it. The previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as HasViews, so the views are looked up in
        // contentView_ after the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void verifyVcode(final String phone, final String code, final String session, final int visibility) {
        // Runs the network verification off the calling thread with no delay; the click handler
        // returns at once, and the outcome arrives later as a broadcast.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MasterPassSignInFragment.super.verifyVcode(phone, code, session, visibility);
                } catch (Throwable e) {
                    // A Throwable from the superclass call goes to the default uncaught-exception
                    // handler, because the caller has already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can be null if the layout lacks the id. setUpListeners dereferences
        // inputLayout, codeEdit and confirmButton, so those ids must exist.
        inputLayout = hasViews.internalFindViewById(R.id.vcodeMasterpass);
        codeEdit = hasViews.internalFindViewById(R.id.vcodeEditText);
        secondaryButton = hasViews.internalFindViewById(R.id.nothingButton);
        confirmButton = hasViews.internalFindViewById(R.id.confirmButton);
        setUpListeners();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so onViewChanged assigns nulls rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    private void registerReceivers(Bundle savedInstanceState) {
        // Binds to the current notifier, which is onViewChangedNotifier_ because onCreate swaps it
        // in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        otpFilter.addAction("OnLoginOTP");
        smsFilter.addAction("OnLoginSmsCode");
        errorFilter.addAction("clientManagerException");
        profileFilter.addAction("OnUserProfileUpdated");
        // This action is the success broadcast sent by verifyVcode in the superclass.
        signInSuccessFilter.addAction("OnReceiveSignInSuccess");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after super.onStart(). onStop() removes them before super.onStop(), so broadcasts
        // are handled only between those calls.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(otpReceiver, otpFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(smsReceiver, smsFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(errorReceiver, errorFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileReceiver, profileFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(signInReceiver, signInSuccessFilter);
    }

    @Override
    public void onStop() {
        // Unregisters the same five receivers that onStart added, before the superclass stop.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(otpReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(smsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(errorReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(signInReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released after the superclass view teardown; lookups return null until a new view is
        // created.
        contentView_ = null;
        inputLayout = null;
        codeEdit = null;
        secondaryButton = null;
        confirmButton = null;
    }

    public static class MasterPassSignInFragmentBuilder extends FragmentBuilder<MasterPassSignInFragmentBuilder, MasterPassVcodeFragment> {


        /**
         * Builds this subclass but exposes it as the base code fragment, with the FragmentBuilder
         * arguments attached.
         */
        public MasterPassVcodeFragment build() {
            MasterPassSignInFragment fragment = new MasterPassSignInFragment();
            fragment.setArguments(args);
            return fragment;
        }

    }
}
