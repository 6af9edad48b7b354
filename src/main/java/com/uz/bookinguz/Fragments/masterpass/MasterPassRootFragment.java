/*
 * Runs the MasterPass root screen on top of MasterpassRootFragment and plugs it into the
 * AndroidAnnotations view and background runtime. Seven local broadcast receivers each match one
 * action string, which registerFilters adds to its filter during onCreate. Each receiver passes
 * the event, and any extras it carries, to a superclass handler, and it listens only between
 * onStart and onStop. In onCreate the fragment registers itself with its own view-change notifier,
 * so onViewCreated later triggers onViewChanged, which binds the child container and calls
 * returnToRootFragment. Three superclass request methods are moved onto the background executor.
 */
package com.uz.bookinguz.Fragments.masterpass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uz.api.response.ResultResponse;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ErrorHandler;

/**
 * Instances come from newBuilder(), whose build() returns this subclass typed as the parent
 * MasterpassRootFragment.
 */
public final class MasterPassRootFragment extends MasterpassRootFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Set by onCreateView and read by internalFindViewById, which onViewChanged reaches through
     * the HasViews interface.
     */
    private View rootView;
    /**
     * Per-instance notifier. This fragment is added to it as a listener in onCreate, and
     * onViewCreated fires it.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Filters start empty. registerFilters gives each one its single action during onCreate,
     * before onStart registers the receivers.
     */
    private final IntentFilter startPageFilter = new IntentFilter();
    /**
     * Action KeySuccessMasterPassStartPage leads to checkProfileUpdate. The intent's extras are
     * ignored.
     */
    private final BroadcastReceiver startPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MasterPassRootFragment.this.checkProfileUpdate();
        }
    };
    private final IntentFilter userProfileFilter = new IntentFilter();
    /**
     * Action OnUserProfileUpdatedRoot leads to checkLoginStatus.
     */
    private final BroadcastReceiver userProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MasterPassRootFragment.this.checkLoginStatus();
        }
    };
    private final IntentFilter profileErrorFilter = new IntentFilter();
    /**
     * Action OnUserProfileUpdatedRootFailed leads to checkLoginStatusAgain.
     */
    private final BroadcastReceiver profileErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MasterPassRootFragment.this.checkLoginStatusAgain();
        }
    };
    private final IntentFilter checkMasterPassFilter = new IntentFilter();
    private final BroadcastReceiver checkMasterPassReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras gets an empty Bundle, so the lookup yields null instead
            // of throwing, and the handler then receives null.
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            // The key must match the one the sender used. A Serializable of another type under
            // this key would fail the cast with ClassCastException.
            ResultResponse model = (ResultResponse) extras.getSerializable("MasterPassCheckKey");
            MasterPassRootFragment.this.handleStartPageResponse(model);
        }
    };
    private final IntentFilter needOtpFilter = new IntentFilter();
    /**
     * Action OnNeedOTP_Root passes the token stored under KeyReceivedToken to showSignInWithCode.
     */
    private final BroadcastReceiver needOtpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String token = extras.getString("KeyReceivedToken");
            MasterPassRootFragment.this.showSignInWithCode(token);
        }
    };
    private final IntentFilter smsCodeFilter = new IntentFilter();
    /**
     * Action OnNeedSmsCode_Root reads the token from the same extra key and passes it to
     * showConfirmWithPassword.
     */
    private final BroadcastReceiver smsCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String token = extras.getString("KeyReceivedToken");
            MasterPassRootFragment.this.showConfirmWithPassword(token);
        }
    };
    private final IntentFilter exceptionFilter = new IntentFilter();
    /**
     * Action clientManagerException carries the request type under "method" and the Exception
     * under "exception". Either may be null when handleException receives them.
     */
    private final BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            MasterPassRootFragment.this.handleException(method, exception);
        }
    };

    /**
     * Returns a fresh builder. Arguments set on it are attached to the fragment by build().
     */
    public static MasterPassRootFragment.Builder newBuilder() {
        return new MasterPassRootFragment.Builder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has set rootView and after onDestroyView() has cleared it.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view. The root layout is inflated only
        // when it returns null, with attachToRoot false so the container does not receive it here.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_masterpass_root, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier and returns the one it
        // replaced, so registerFilters adds this fragment to this instance's notifier. The
        // previous notifier is put back after super.onCreate, so the swap does not outlast this
        // call.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerFilters(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged(this) now that the view exists. By this point rootView is set, so
        // internalFindViewById can find the container.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    protected void sendProfileUpdateBroadcast() {
        // Runs the superclass work on the background executor instead of the calling thread, so
        // this method returns at once.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MasterPassRootFragment.super.sendProfileUpdateBroadcast();
                } catch (Throwable exception) {
                    // A Throwable is passed to the default uncaught-exception handler instead of
                    // ending silently inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected void requestMasterpassStart(final String token, final String email) {
        // Same background hand-off as sendProfileUpdateBroadcast. token and email are final so the
        // task can capture them.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MasterPassRootFragment.super.requestMasterpassStart(token, email);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Binds the container for child screens, then calls returnToRootFragment with it set. Both
        // need the view, which is why this runs from onViewCreated and not from onCreate.
        fragmentContainer = (FrameLayout) hasViews.internalFindViewById(R.id.masterpass_fragments_container);
        returnToRootFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers use the activity's LocalBroadcastManager, so only broadcasts sent in-process
        // through that manager reach them.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(startPageReceiver, startPageFilter);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userProfileReceiver, userProfileFilter);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileErrorReceiver, profileErrorFilter);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(checkMasterPassReceiver, checkMasterPassFilter);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(needOtpReceiver, needOtpFilter);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(smsCodeReceiver, smsCodeFilter);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(exceptionReceiver, exceptionFilter);
    }

    @Override
    public void onStop() {
        // Unregisters exactly the seven receivers registered in onStart(), before super.onStop(). A new
        // receiver has to be added to both lists.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(startPageReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userProfileReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileErrorReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(checkMasterPassReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(needOtpReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(smsCodeReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(exceptionReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the destroyed hierarchy go. onCreateView and
        // onViewChanged set them again if a view is created anew.
        rootView = null;
        fragmentContainer = null;
    }

    private void registerFilters(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is the current notifier (see onCreate(Bundle)).
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        // Action strings must match those used by the senders. Each filter gets exactly one
        // action.
        startPageFilter.addAction("KeySuccessMasterPassStartPage");
        userProfileFilter.addAction("OnUserProfileUpdatedRoot");
        profileErrorFilter.addAction("OnUserProfileUpdatedRootFailed");
        checkMasterPassFilter.addAction("OnCheckMasterPassReceiver");
        needOtpFilter.addAction("OnNeedOTP_Root");
        smsCodeFilter.addAction("OnNeedSmsCode_Root");
        exceptionFilter.addAction("clientManagerException");
    }

    @Override
    protected void requestLogin(final String login) {
        // Login goes through the same background hand-off. Errors reach the default
        // uncaught-exception handler, not the caller.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MasterPassRootFragment.super.requestLogin(login);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    public static class Builder extends org.androidannotations.api.builder.FragmentBuilder<MasterPassRootFragment.Builder, MasterpassRootFragment> {

        /**
         * Returned as the parent type. args holds the arguments collected by FragmentBuilder.
         */
        public MasterpassRootFragment build() {
            MasterPassRootFragment fragment_ = new MasterPassRootFragment();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
