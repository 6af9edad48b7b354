/*
 * Wraps MainActivity with view binding, local broadcast handling and background execution.
 * onCreate installs its own OnViewChangedNotifier, registers seven local receivers and restores
 * the rating bar visibility before the parent's onCreate runs. Any setContentView call then
 * triggers onViewChanged, which looks up the views, attaches two click handlers and finally calls
 * initViews. Each broadcast action maps to one parent method, such as refreshing, resetting the
 * menu, tracking errors or showing server downtime. Login, cart loading and permission requests
 * run the parent's code on BackgroundExecutor, and onDestroy unregisters every receiver before the
 * parent is destroyed.
 */
package com.uz.bookinguz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.StringPair;
import com.uz.bookinguz.services.AppPreferences;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity as its listener in initReceivers. Every setContentView overload below
     * fires it, which calls onViewChanged.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    /**
     * Each filter in this class gets exactly one action string in initReceivers, and each receiver
     * only forwards to a parent method.
     */
    private final IntentFilter loginSuccessFilter = new IntentFilter();
    private final BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshOnResume();
                }
            };
    private final IntentFilter serverFilter = new IntentFilter();
    private final BroadcastReceiver serverReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    resetNavigationMenu();
                }
            };
    private final IntentFilter errorFilter = new IntentFilter();
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Missing extras become an empty Bundle, so the lookups yield null instead of
                    // throwing. trackException then receives null for the action and the label.
                    Bundle data = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
                    String action = data.getString("action");
                    String label = data.getString("label");
                    trackException(action, label);
                }
            };
    private final IntentFilter exceptionFilter = new IntentFilter();
    private final BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle data = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
                    // If the extra is absent, handleError receives null. A Serializable that is
                    // not an Exception makes this cast throw ClassCastException.
                    Exception exception = (Exception) data.getSerializable("exception");
                    handleError(exception);
                }
            };
    private final IntentFilter stopTimeFilter = new IntentFilter();
    private final BroadcastReceiver stopTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            // Holds null when the sender left out StopTimeKey, and that null is passed on to
            // showAttentionDate.
            Date stopServerTime = (Date) data.getSerializable("StopTimeKey");
            showAttentionDate(stopServerTime);
        }
    };
    private final IntentFilter startServerFilter = new IntentFilter();
    private final BroadcastReceiver startServerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetAttention();
        }
    };
    private final IntentFilter rateAppFilter = new IntentFilter();
    private final BroadcastReceiver rateAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            decideRatingPrompt();
        }
    };

    /**
     * Must run before super.onCreate. The listener is registered on the notifier that onCreate
     * just installed, so views set during the parent's onCreate get bound, and ratingVisibility is
     * restored before the parent's creation code runs.
     */
    private void initReceivers(Bundle bundle) {
        // Created before super.onCreate, so the parent's creation code can already use the
        // preferences.
        preferences = new AppPreferences(this);
        // Registration goes to whichever notifier is current. During onCreate that is helper.
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        restoreState(bundle);
        // Each action must match the sender's string exactly; otherwise that broadcast never
        // reaches its receiver.
        loginSuccessFilter.addAction("LoginSuccessReceiveFilter");
        serverFilter.addAction("OnChangeLanguage");
        errorFilter.addAction("gaError");
        exceptionFilter.addAction("clientManagerException");
        stopTimeFilter.addAction("StopServerTimeUpdatedReceiveFilter");
        startServerFilter.addAction("StartServerReceiveFilter");
        rateAppFilter.addAction("RateAppReceiveFilter");

        // These receivers are registered with the local broadcast manager, so only broadcasts sent
        // inside this app's process reach them.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginSuccessReceiver, loginSuccessFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(serverReceiver, serverFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver, errorFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(exceptionReceiver, exceptionFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(stopTimeReceiver, stopTimeFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(startServerReceiver, startServerFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(rateAppReceiver, rateAppFilter);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A fresh start has no bundle, so ratingVisibility keeps its initial value. A bundle
        // without the key gives 0 from getInt.
        if (savedInstanceState != null) {
            ratingVisibility = savedInstanceState.getInt("rateBarVisibility");
        }
    }

    @Override
    protected void loginWithAccount(final StringPair account) {
        // Runs the parent's login away from the calling thread. Any Throwable is handed to the
        // default uncaught exception handler instead of escaping the task.
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        MainActivity_.super.loginWithAccount(account);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById returns null when the current layout has no view with that id, and
        // the field is then set to null. Only the two click targets below are checked for null.
        navigationView = (NavigationView) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.nav_view);
        drawerLayout = (DrawerLayout) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.drawer_layout);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.quickTicketsRecyclerView);
        emptyLayout = (LinearLayout) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.emptyTicketsLayout);
        attentionLayout = (LinearLayout) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.attentionLayout);
        attentionText = (TextView) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.attentionInfoTextView);
        toolbar = (Toolbar) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.toolbar);
        ratingBar = (RatingBar) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.ratingBar);
        ratingLayout = (RelativeLayout) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.ratingLayout);
        rateLaterLayout = (LinearLayout) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.starsLayout);
        thanksView = (TextView) hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.thankForRatingTextView);

        // The click targets are not kept in fields; only listeners are attached to them.
        View _view = hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.attentionButton);
        View _view2 = hasViews.internalFindViewById(com.uz.bookinguz.resources.R.id.ratingBarCloseButton);

        if (_view != null) {
            _view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAttentionDialog();
                }
            });
        }
        if (_view2 != null) {
            _view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRating();
                }
            });
        }
        // Called last, so initViews sees every field bound above.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. The field being assigned decides T, so a view of the wrong type fails
        // with ClassCastException at that assignment.
        return (T) findViewById(id);
    }

    @Override
    protected void loadCartTickets() {
        // Same pattern as loginWithAccount: the parent's cart loading runs on BackgroundExecutor,
        // and failures go to the default uncaught exception handler.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            MainActivity_.super.loadCartTickets();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes helper the static current notifier so that initReceivers registers on it. The
        // previous notifier is put back afterwards so other code keeps its own.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        initReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public void onDestroy() {
        // Removes each receiver registered in initReceivers before super.onDestroy, so broadcasts
        // stop reaching the activity while it is being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginSuccessReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serverReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exceptionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopTimeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startServerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rateAppReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that restoreState reads, so the rating bar keeps its visibility
        // when the activity is recreated, for example after rotation.
        super.onSaveInstanceState(outState);
        outState.putInt("rateBarVisibility", ratingVisibility);
    }

    @Override
    protected void requestPermissions() {
        // Permission requests start on BackgroundExecutor as well, so the parent's request code
        // runs away from the calling thread.
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0L, "") {

                @Override
                public void execute() {
                    try {
                        MainActivity_.super.requestPermissions();
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies after the view tree exists. That runs onViewChanged again, which rebinds every
        // view field and calls initViews each time the content changes.
        super.setContentView(layoutResID);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(((HasViews) this));
    }

}
