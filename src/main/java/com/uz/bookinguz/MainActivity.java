/*
 * Hosts every booking screen of the app in one fragment container and switches between two
 * layouts. In portrait, or in any multi-window mode, it shows a toolbar with a navigation drawer,
 * an attention banner and a rating prompt; in full-screen landscape it shows a sideways strip of
 * saved tickets. Screens are opened by fragment transactions, and showMessage records a marker
 * name in lastFragmentName that popBackStackToLast later uses to decide which back-stack entries
 * to drop before the next screen is pushed. The cart is written to preferences in onStop and read
 * back in onCreate, and the rating state is kept as JSON in the rateData preference. The locale is
 * applied in attachBaseContext and again before every layout switch; a failed switch in
 * onConfigurationChanged sets pendingRecreate so that applyOrientation redoes it later, for
 * example from onResume.
 */
package com.uz.bookinguz;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.uz.bookinguz.Activities.BaseActivity;
import com.uz.bookinguz.Fragments.ActionBarFragment;
import com.uz.bookinguz.Fragments.AnnotatedPaymentSelectTypeFragment;
import com.uz.bookinguz.Fragments.AnnotatedRegistrationFragment;
import com.uz.bookinguz.Fragments.AnnotatedSignInFragment;
import com.uz.bookinguz.Fragments.BaseSupportFragment;
import com.uz.bookinguz.Fragments.BonusFragment;
import com.uz.bookinguz.Fragments.BonusFragment2;
import com.uz.bookinguz.Fragments.CabinetFragment;
import com.uz.bookinguz.Fragments.CabinetFragmentImpl;
import com.uz.bookinguz.Fragments.CartFragment;
import com.uz.bookinguz.Fragments.CartFragmentAnnotated;
import com.uz.bookinguz.Fragments.ChangePasswordFragment;
import com.uz.bookinguz.Fragments.ChangePasswordFragment2;
import com.uz.bookinguz.Fragments.ConfirmReturnTicketFragment;
import com.uz.bookinguz.Fragments.LoginFragment;
import com.uz.bookinguz.Fragments.LoginFragmentWithReceivers;
import com.uz.bookinguz.Fragments.MyTicketsFragment;
import com.uz.bookinguz.Fragments.MyTicketsFragmentInjected;
import com.uz.bookinguz.Fragments.PasswordResetFragment;
import com.uz.bookinguz.Fragments.PaymentSelectTypeFragment;
import com.uz.bookinguz.Fragments.RegistrationFragment;
import com.uz.bookinguz.Fragments.ReturnTicketFormFragment;
import com.uz.bookinguz.Fragments.ReturnTicketFragment;
import com.uz.bookinguz.Fragments.ReturnTicketFragment2;
import com.uz.bookinguz.Fragments.ResetPasswordFragment;
import com.uz.bookinguz.Fragments.SearchTrainFragment;
import com.uz.bookinguz.Fragments.SearchTrainFragmentInjected;
import com.uz.bookinguz.Fragments.SelectPlacesFragment;
import com.uz.bookinguz.Fragments.SelectPlacesFragmentInjected;
import com.uz.bookinguz.Fragments.SettingsFragment;
import com.uz.bookinguz.Fragments.SettingsFragment2;
import com.uz.bookinguz.Fragments.StationSearchFragment;
import com.uz.bookinguz.Fragments.SupportFragment;
import com.uz.bookinguz.Fragments.TicketRegistrationFragment;
import com.uz.bookinguz.Fragments.TicketRegistrationFragment2;
import com.uz.bookinguz.Fragments.TicketTransportationFragment;
import com.uz.bookinguz.Fragments.TrainRouteFragment_;
import com.uz.bookinguz.Fragments.TrainRouteMapFragment;
import com.uz.bookinguz.Fragments.TrainWagonTypesFragment;
import com.uz.bookinguz.Fragments.TrainWagonTypesFragment2;
import com.uz.bookinguz.Fragments.TrainsFragment;
import com.uz.bookinguz.Fragments.TrainsTransferFragment;
import com.uz.bookinguz.Fragments.TransportationFragment;
import com.uz.bookinguz.Fragments.SignInFragment;
import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.CartModel;
import com.uz.bookinguz.Models.ScheduleEntry;
import com.uz.bookinguz.Models.ScheduleModel;
import com.uz.bookinguz.Models.StringPair;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.UserAccountModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.Models.Settings.AppSettings;
import com.uz.bookinguz.adapters.QuickTicketAdapter;
import com.uz.bookinguz.callbacks.BackPressHandler;
import com.uz.bookinguz.callbacks.CartListener;
import com.uz.bookinguz.callbacks.DrawerCloseListener;
import com.uz.bookinguz.callbacks.OrderCallbacks;
import com.uz.bookinguz.callbacks.ProgressCallbacks;
import com.uz.bookinguz.callbacks.ResultCallbacks;
import com.uz.bookinguz.callbacks.ReturnCallbacks;
import com.uz.bookinguz.callbacks.SearchCallbacks;
import com.uz.bookinguz.callbacks.SeatSelectionCallbacks;
import com.uz.bookinguz.callbacks.StopServerCallbacks;
import com.uz.bookinguz.callbacks.TicketCallbacks;
import com.uz.bookinguz.callbacks.TicketListCallbacks;
import com.uz.bookinguz.callbacks.TrainNameCallbacks;
import com.uz.bookinguz.callbacks.TrainSearchCallbacks;
import com.uz.bookinguz.callbacks.TripListCallbacks;
import com.uz.bookinguz.callbacks.TripSelectionCallbacks;
import com.uz.bookinguz.callbacks.WagonCallbacks;
import com.uz.bookinguz.callbacks.WagonTypeCallbacks;
import com.uz.bookinguz.exceptions.ReturnBannedException;
import com.uz.bookinguz.exceptions.ServerUnavailableException;
import com.uz.bookinguz.exceptions.SiteStoppedException;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.AppPreferences;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.services.SimpleCallback;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.utils.CartState;
import com.uz.bookinguz.utils.TimeDeltaHelper;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.DialogOptions;
import com.uz.bookinguz.booking.model.WagonClass;
import com.uz.bookinguz.Implementations.JsonSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

///<summary>
///Core activity
///Contains fragments, procedures and utility functions
///</summary>
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, BookingView {
    /**
     * Drawer header label that shows the signed-in username. It is looked up only on the portrait
     * path of initViews, so updateEmail skips its work while this is still null.
     */
    private TextView emailTextView;
    /**
     * Added to the drawer in initViews and removed again in onDestroy, so the same instance must
     * be kept here between the two calls.
     */
    private DrawerCloseListener drawerListener;
    /**
     * Adapter for the landscape quick-ticket list. It is created lazily from a repository cursor
     * on the landscape path of initViews and afterwards receives new cursors through swapCursor.
     */
    private QuickTicketAdapter ticketsAdapter;

    //<fragments>
    private SearchTrainFragment searchTrainsFragment;
    /**
     * References to the drawer screens. They are kept so that onSaveInstanceState can store them
     * in the bundle and onCreate can read them back under the same keys.
     */
    private SettingsFragment settingsFragment;
    private CabinetFragment cabinetFragment;
    private MyTicketsFragment myTicketsFragment;
    private ReturnTicketFormFragment returnTicketsFragment;
    private BaseSupportFragment supportFragment;
    //</fragments>
    ///<summary>
    ///A name of last fragment for searching it at back stack
    ///</summary>
    private String lastFragmentName;

    ///<summary>
    ///Cart menu controller
    ///</summary>
    private MenuItem cartMenuItem;

    ///<summary>
    ///Google analytics tracker
    ///</summary>
    private Tracker analyticsTracker;

    ///<summary>
    ///Displays attention by locale based on AppSettings model
    ///</summary>
    ///<param name="appSettings">App settings model</param>
    protected void showAttentionByLanguage(AppSettings appSettings) {
        // Uses the locale chosen through UtilHelper when one is set, and falls back to the device
        // default otherwise.
        String language;
        if (UtilHelper.getLocale() == null)
            language = Locale.getDefault().getLanguage();
        else
            language = UtilHelper.getLocale().getLanguage();
        String message;
        // Only "en" and "ru" map to their own messages; any other language code falls back to the
        // Ukrainian text.
        if (language.equals("en"))
            message = appSettings.getMessageEn();
        else if (language.equals("ru"))
            message = appSettings.getMessageRu();
        else
            message = appSettings.getMessageUk();
        // showAttention ignores an empty message, so a language whose text is missing leaves the
        // toolbar unchanged.
        showAttention(message);
    }

    /**
     * Mirror of the rating layout's visibility, kept in a field because setContentView rebuilds
     * the views. onCreate, onResume and the portrait branch of onConfigurationChanged copy it back
     * to ratingLayout.
     */
    protected int ratingVisibility = View.GONE;

    protected NavigationView navigationView;

    protected android.support.v4.widget.DrawerLayout drawerLayout;

    protected RecyclerView recyclerView;

    protected LinearLayout emptyLayout;

    protected LinearLayout attentionLayout;

    protected TextView attentionText;

    protected Toolbar toolbar;

    protected RatingBar ratingBar;

    protected RelativeLayout ratingLayout;

    protected LinearLayout rateLaterLayout;

    protected TextView thanksView;

    /**
     * True until the attention dialog has been shown once. showAttentionDate shows the dialog only
     * while this is true, and resetAttention sets it back to true.
     */
    private boolean firstAttention = true;

    /**
     * Loaded in onCreate. Its three language messages feed the attention banner in initViews,
     * resetNavigationMenu and onResume.
     */
    private AppSettings appSettings;

    /**
     * Makes loadCartTickets fetch tickets at most once per activity instance.
     */
    private boolean cartLoaded;

    /**
     * Built once in onCreate; every showAttentionDialog call shows a fresh dialog from it.
     */
    private AlertDialog.Builder attentionDialogBuilder;

    /**
     * Guards popBackStackIfResumed, which acts only while this flag is true.
     */
    private boolean resumed;

    /**
     * Set when a fragment transaction in onConfigurationChanged throws. applyOrientation then
     * redoes the layout switch and clears the flag.
     */
    private boolean pendingRecreate;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the language is read straight from the
        // "MainActivity_" shared preferences file and applied before any resource is looked up.
        SharedPreferences sharedPref = newBase.getSharedPreferences(
                "MainActivity_", Context.MODE_PRIVATE);
        // When the key is missing, UtilHelper keeps whatever locale it already holds.
        if (sharedPref != null && sharedPref.getString("language", null) != null) {
            String lang = sharedPref.getString("language", null);
            Locale locale = new Locale(lang);
            UtilHelper.applyLocale(locale);
        }
        // When UtilHelper holds a locale, the activity is built on a context localized to it;
        // otherwise the base context passes through unchanged.
        super.attachBaseContext(UtilHelper.getLocale() != null ? UtilHelper.createLocalizedContext(UtilHelper.getLocale()) : newBase);
    }

    //<bindings>
    AppPreferences preferences;
    //</bindings>

    protected void decideRatingPrompt() {
        // rateData holds a JSON ScheduleEntry written by saveRating. Its number is the rating, its
        // label is the app version and its date is when the rating was saved.
        String data = preferences.rateData().get();
        ScheduleEntry savedEntry = null;
        if (!TextUtils.isEmpty(data)) {
            JsonSerializer serializer = new JsonSerializer();
            try {
                savedEntry = serializer.fromJson(data, ScheduleEntry.class);
            } catch (Exception e) {
                // A record that no longer parses is deleted and treated as absent, which leads to
                // the prompt being shown.
                preferences.rateData().remove();
            }
        }
        if (savedEntry != null) {
            // A saved 5 stops the prompt for good.
            if (savedEntry.getNumber() == 5)
                return;
            // A saved 0, as hideRating writes, asks again at once. Any other rating asks again
            // after 30 days on the same version, or immediately once the version label differs.
            if (savedEntry.getNumber() != 0) {
                if (UtilHelper.getAppVersionName().equals(savedEntry.getLabel())) {
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(savedEntry.getDate());
                    // Example: a rating of 3 saved on the current version 10 days ago gives a
                    // deadline 20 days ahead, so nothing is shown; after 31 days the deadline has
                    // passed and the prompt appears.
                    calendar.add(GregorianCalendar.DAY_OF_YEAR, 30);
                    if (calendar.getTime().before(new Date())) {
                        showRatingPrompt();
                    }
                } else
                    showRatingPrompt();
            } else
                showRatingPrompt();
        } else
            showRatingPrompt();
    }

    protected void showAttentionDate(Date attentionDate) {
        // Turns the toolbar into an attention banner: a colored background, the attention title,
        // and a text holding the date and time of attentionDate.
        toolbar.setBackgroundResource(R.color.attentionAppBarColor);
        attentionLayout.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.attentionString);
        // The date part uses a fixed dd.MM.yyyy pattern in the device locale, while the time part
        // uses UtilHelper's shared format.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        String dateString = format.format(attentionDate);
        String timeString = UtilHelper.getDateFormat().format(attentionDate);
        attentionText.setText(String.format(getString(R.string.attentionDateFormatString), dateString, timeString));
        if (firstAttention) {
            showAttentionDialog();
            firstAttention = false;
        }
    }

    protected void hideRating() {
        // While rateLaterLayout is still visible, closing the prompt stores 0, which makes
        // decideRatingPrompt show the prompt again on its next check.
        if (rateLaterLayout.getVisibility() == View.VISIBLE)
            saveRating(0);
        ratingLayout.setVisibility(View.GONE);
        ratingVisibility = View.GONE;
    }

    private void bindSearchStations(SearchTrainFragment searchTrainFragment) {
        // Station codes that searchTrains wrote on the last search; restoring them pre-fills the
        // form.
        String fromCode = preferences.stationFromCode().get();
        String toCode = preferences.stationToCode().get();
        // An empty code clears the station instead of looking it up.
        if (!TextUtils.isEmpty(fromCode)) {
            // findItem resolves the stored code back to a station model from the local repository.
            BookingDetailsModel bookingDetailsModel = AppComponent.getInstance(this).getRepository().findItem(fromCode);
            searchTrainFragment.setFromStation(bookingDetailsModel);
        } else
            searchTrainFragment.setFromStation((BookingDetailsModel) null);
        if (!TextUtils.isEmpty(toCode)) {
            searchTrainFragment.setToStation(AppComponent.getInstance(this).getRepository().findItem(toCode));
        } else
            searchTrainFragment.setToStation((BookingDetailsModel) null);
    }

    protected void refreshOnResume() {
        // Fetches the cart tickets (only once, see cartLoaded) and refreshes the username in the
        // drawer header.
        loadCartTickets();
        updateEmail();
    }

    private void updateEmail() {
        if (emailTextView != null) {
            // Shows whatever getUsername returns at the time of the call, so each call brings the
            // header up to date with the current session.
            ApplicationController sessionService = AppComponent.getInstance(MainActivity.this).getSessionService();
            String email = sessionService.getUsername();
            emailTextView.setText(email);
        }
    }

    protected void loadCartTickets() {
        // Only the first call per instance does any work, and only while logged in. A logged-out
        // call does not set cartLoaded, so a later call made after login still fetches.
        if (!cartLoaded) {
            ApplicationController sessionService = AppComponent.getInstance(MainActivity.this).getSessionService();
            if (sessionService.isLoggedIn()) {
                // Request passed to getTickets; its id and duration values are handed on as they
                // are.
                ScheduleModel scheduleModel = new ScheduleModel();
                scheduleModel.setId(0);
                scheduleModel.setDuration(10);
                sessionService.getTickets(scheduleModel);
                cartLoaded = true;
                try {
                    // The list refresh is posted to the main looper, so the cursor swap and the
                    // visibility changes run on the UI thread after the current call returns.
                    new Handler(Looper.getMainLooper()).post(new TimerTask() {
                        @Override
                        public void run() {
                            Cursor cursor = AppComponent.getInstance(MainActivity.this).getRepository().queryAll();
                            // ticketsAdapter is created only on the landscape path of initViews,
                            // so this block updates only the landscape list.
                            if (cursor != null && ticketsAdapter != null) {
                                ticketsAdapter.swapCursor(cursor);
                                // Only a non-empty cursor hides the empty placeholder; an empty
                                // one leaves the visibilities as initViews set them.
                                if (ticketsAdapter.getItemCount() != 0) {
                                    if (emptyLayout != null)
                                        emptyLayout.setVisibility(View.GONE);
                                    if (recyclerView != null)
                                        recyclerView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }

    protected void initViews() {
        // The tracker is fetched first because the rating listener and the search events send
        // through it.
        analyticsTracker = ((AnalyticsApplication) getApplication()).getTracker(appSettings);
        UtilHelper.logMessage("MainActivity", "Orientation: " + getResources().getConfiguration().orientation);
        // Multi-window counts as portrait, so a landscape window in split screen still gets the
        // full drawer UI.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
                UtilHelper.isInMultiWindowMode(this)) {
            setSupportActionBar(toolbar);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // The star value is truncated, so 3.5 stars count as 3.
                    int currentRate = (int) v;
                    int previousRate = getSavedRating();
                    // A score below 4, or one not above the previously saved score, only thanks
                    // the user. Example: saved 3 and new 4 opens the store page, while saved 4 and
                    // new 4 only thanks.
                    if (currentRate < 4 || currentRate <= previousRate) {
                        thanksView.setVisibility(View.VISIBLE);
                        rateLaterLayout.setVisibility(View.GONE);
                        // The thanks text stays for 15000 ms. The Timer fires on a background
                        // thread, so hiding the layout is handed to runOnUiThread.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ratingLayout.setVisibility(View.GONE);
                                        ratingVisibility = View.GONE;
                                    }
                                });
                            }
                        }, 15000);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "market://details?id=" + getPackageName())));
                            ratingLayout.setVisibility(View.GONE);
                            ratingVisibility = View.GONE;
                        } catch (Exception e) {
                        }
                    }
                    // Both branches log the old and new scores and then store the new score
                    // together with the current version and date.
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("AppRate")
                            .setAction("UpdateRate")
                            .setLabel(String.format(Locale.getDefault(), "Old rate: %d, new rate: %d", previousRate, currentRate))
                            .build());
                    saveRating(currentRate);
                }
            });
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                // An empty title keeps the toolbar blank until a fragment or the attention banner
                // sets one.
                supportActionBar.setTitle("");
            }
            // A date from the cart service's getToDate puts the toolbar into attention mode
            // showing that date.
            if (AppComponent.getInstance(this).getCartService().getToDate() != null) {
                showAttentionDate(AppComponent.getInstance(this).getCartService().getToDate());
            }
            // Any one non-empty message is enough; showAttentionByLanguage then picks the one for
            // the current language.
            if (!TextUtils.isEmpty(appSettings.getMessageRu()) ||
                    !TextUtils.isEmpty(appSettings.getMessageUk()) ||
                    !TextUtils.isEmpty(appSettings.getMessageEn()))
                showAttentionByLanguage(appSettings);
            drawerListener = new DrawerCloseListener();
            drawerLayout.addDrawerListener(drawerListener);
            // The toggle links the toolbar's drawer icon to the drawer, and syncState sets the
            // icon to match whether the drawer is open.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            toggle.setDrawerIndicatorEnabled(true);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
            navigationView.setNavigationItemSelectedListener(this);
            Intent intent = getIntent();
            // A launch carrying the "TimeNotification" extra first sets up the search screen as
            // the base and then opens the tickets list on top of it with DialogOptions.Actual.
            if (intent != null && intent.hasExtra("TimeNotification")) {
                showSearchTrains();
                showMessage("SearchTrainsFragment");
                navigationView.setCheckedItem(R.id.nav_my_tickets);
                showPrompt(null, DialogOptions.Actual);
            } else if (searchTrainsFragment == null) {
                showSearchTrains();
                showMessage("SearchTrainsFragment");
            }
            View header = navigationView.getHeaderView(0);
            emailTextView = (TextView) header.findViewById(R.id.emailTextView);
            updateEmail();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape without multi-window hides the status bar and shows the quick-ticket strip
            // instead of the drawer UI.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            UtilHelper.resetState();
            if (recyclerView != null) {
                // A horizontal layout manager makes the tickets scroll sideways.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                Cursor cursor = AppComponent.getInstance(MainActivity.this).getRepository().queryAll();
                if (cursor != null) {
                    if (ticketsAdapter == null)
                        ticketsAdapter = new QuickTicketAdapter(this, cursor);
                    else
                        ticketsAdapter.swapCursor(cursor);
                }
                recyclerView.setAdapter(ticketsAdapter);
                // A null cursor with no earlier adapter leaves ticketsAdapter null, which is
                // treated as empty here.
                if (ticketsAdapter == null || ticketsAdapter.getItemCount() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Empty or null text is ignored, so the toolbar keeps its normal look.
     */
    protected void showAttention(String text) {
        if (!TextUtils.isEmpty(text)) {
            toolbar.setBackgroundResource(R.color.attentionAppBarColor);
            attentionLayout.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.attentionString);
            attentionText.setText(text);
        }
    }

    protected void requestPermissions() {
        // Both outcomes of the accounts permission request end in applyOrientation. A granted
        // permission also tries a login with the device account profile.
        permissionDelegate.withAccountsPermission(new SimpleCallback() {
            @Override
            public void start() {
                int result = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.GET_ACCOUNTS);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    applyOrientation();
                } else {
                    applyOrientation();
                    // getAccountProfile may return null, in which case no login is attempted.
                    StringPair profile = UtilHelper.getAccountProfile();
                    if (profile != null)
                        loginWithAccount(profile);
                }
            }

            @Override
            public void stop() {
                applyOrientation();
            }
        });
    }

    protected void loginWithAccount(StringPair savedLoginData) {
        if (savedLoginData != null) {
            // canBook decides whether the stored credentials are accepted. Only then is the
            // in-process "LoginSuccessReceiveFilter" broadcast sent to registered receivers;
            // otherwise the failure is only logged.
            boolean settable = AppComponent.getInstance(this).getSessionService().canBook(savedLoginData);
            if (settable) {
                UtilHelper.logMessage("MainActivity", "Login by : " + savedLoginData.getKey());
                Intent intent = new Intent("LoginSuccessReceiveFilter");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else
                UtilHelper.logMessage("MainActivity", "Can't login by : " + savedLoginData.getKey());
        }
    }

    private int getSavedRating() {
        // Parses the record the same way decideRatingPrompt does. A corrupt record is removed and
        // 0 is returned, the same as when no record exists.
        ScheduleEntry entry = null;
        String data = preferences.rateData().get();
        if (!TextUtils.isEmpty(data)) {
            JsonSerializer serializer = new JsonSerializer();
            try {
                entry = serializer.fromJson(data, ScheduleEntry.class);
            } catch (Exception e) {
                preferences.rateData().remove();
            }
        }
        return entry != null ? entry.getNumber() : 0;
    }

    private void showRatingPrompt() {
        // Also records the state in ratingVisibility, so the prompt can be shown again after the
        // views are rebuilt.
        ratingLayout.setVisibility(View.VISIBLE);
        ratingVisibility = View.VISIBLE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_trains, menu);
        // The cart icon is shown only when the cart holds tickets and CartState.isLoaded is false.
        // This is re-evaluated each time the menu is invalidated.
        cartMenuItem = menu.findItem(R.id.menu_cart);
        CartModel cartModel = AppComponent.getInstance(this).getUserService().getCart();
        if (cartModel.getTickets().size() > 0 && !CartState.isLoaded)
            cartMenuItem.setVisible(true);
        else
            cartMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Multi-window is handled as portrait by overwriting the orientation in newConfig before
        // the switch.
        if (UtilHelper.isInMultiWindowMode(this))
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // The locale is reapplied before setContentView, so the new layout inflates in the
                // chosen language.
                applyLocale(preferences, this);
                loadCartTickets();
                setContentView(R.layout.activity_quick_tickets);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The current fragment is detached, so its view is dropped while the quick-ticket
                // layout is on screen.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null) {
                    try {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.detach(fragment);
                        transaction.commit();
                    } catch (Exception e) {
                        // A commit that throws, for example one made after the state was saved,
                        // sets pendingRecreate so applyOrientation redoes the switch later.
                        pendingRecreate = true;
                    }
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                applyLocale(preferences, this);
                setContentView(R.layout.activity_main);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                UtilHelper.refreshHost();
                Fragment prevFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (prevFragment != null) {
                    try {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Detaching and re-attaching in one transaction rebuilds the fragment's
                        // view inside the freshly inflated container.
                        transaction.detach(prevFragment);
                        transaction.attach(prevFragment);
                        transaction.commit();
                    } catch (Exception e) {
                        pendingRecreate = true;
                    }
                }
                // Shows the rating prompt again, since the layout swap lost it.
                if (ratingVisibility == View.VISIBLE)
                    ratingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void applyLocale(AppPreferences preferences, Context context) {
        // A saved language wins. Otherwise the first system locale of the application
        // configuration is used, read through getLocales on Android N and later and through the
        // older locale field before that.
        String language = preferences.language().get();
        if (!TextUtils.isEmpty(language)) {
            Locale locale = new Locale(language);
            UtilHelper.applyLocale(locale);
            UtilHelper.createLocalizedContext(UtilHelper.getLocale());
        } else {
            Configuration config =
                    context.getApplicationContext().getResources().getConfiguration();
            Locale defaultLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    config.getLocales().get(0) : config.locale;
            UtilHelper.applyLocale(defaultLocale);
            UtilHelper.createLocalizedContext(UtilHelper.getLocale());
        }
    }

    private void applyOrientation() {
        // Does nothing unless onConfigurationChanged failed a transaction. It is called from
        // onResume, saveRating and both permission callbacks.
        if (pendingRecreate) {
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    // In multi-window landscape only the configuration is relabelled as portrait;
                    // the current layout stays as it is.
                    if (!UtilHelper.isInMultiWindowMode(this)) {
                        applyLocale(preferences, this);
                        setContentView(R.layout.activity_quick_tickets);
                    } else
                        getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    applyLocale(preferences, this);
                    setContentView(R.layout.activity_main);
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (fragment != null) {
                        try {
                            // The re-attach is posted to the main looper, so it runs after
                            // setContentView has finished and the new container exists.
                            new Handler(Looper.getMainLooper()).post(new TimerTask() {
                                @Override
                                public void run() {
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    transaction.detach(fragment);
                                    transaction.attach(fragment);
                                    transaction.commit();
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                    break;
            }
            // Cleared after either branch, so one failed transaction triggers exactly one redo.
            pendingRecreate = false;
            TimeDeltaHelper.setStore(preferences);
        }
    }

    protected void resetAttention() {
        // Undoes the attention look set by showAttention and showAttentionDate: primary color,
        // banner hidden and menu rebuilt.
        toolbar.setBackgroundResource(R.color.colorPrimary);
        attentionLayout.setVisibility(View.GONE);
        invalidateOptionsMenu();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The attention string replaced the toolbar title, so an ActionBarFragment on screen is
        // asked to set its own title again.
        if (fragment != null && fragment instanceof ActionBarFragment)
            ((ActionBarFragment) fragment).applyTitle();
        // The next showAttentionDate call will show the dialog again.
        firstAttention = true;
    }

    protected void resetNavigationMenu() {
        // Clearing the menu before inflating it keeps the drawer from holding every item twice.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_main_drawer);
        // Runs the same attention checks as initViews again after the menu rebuild.
        if (AppComponent.getInstance(this).getCartService().getToDate() != null) {
            showAttentionDate(AppComponent.getInstance(this).getCartService().getToDate());
        }
        if (!TextUtils.isEmpty(appSettings.getMessageRu()) ||
                !TextUtils.isEmpty(appSettings.getMessageUk()) ||
                !TextUtils.isEmpty(appSettings.getMessageEn()))
            showAttentionByLanguage(appSettings);
    }

    protected void showAttentionDialog() {
        AlertDialog.Builder builder = attentionDialogBuilder;
        builder.show();
    }

    /**
     * Stores the rating as JSON in rateData, together with the current time and the app version
     * label; decideRatingPrompt and getSavedRating read it back.
     */
    private void saveRating(int rating) {
        ScheduleEntry entry = new ScheduleEntry();
        JsonSerializer serializer = new JsonSerializer();
        String version = UtilHelper.getAppVersionName();
        entry.setDate(new Date());
        entry.setNumber(rating);
        entry.setLabel(version);
        String data = "";

        // applyOrientation acts only when pendingRecreate is set.
        applyOrientation();
        try {
            data = serializer.toJson(entry);
        } catch (Exception e) {
        }
        // If serialization fails, the empty string is stored, and readers treat that as no saved
        // rating.
        preferences.rateData().put(data);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer is closed before the chosen screen is opened.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        int itemId = item.getItemId();
        if (itemId == R.id.nav_order_tickets) {
            // "Order tickets" only trims the back stack through hideProgress. It returns to the
            // search screen when lastFragmentName is "SearchTrainsFragment".
            hideProgress();
        } else if (itemId == R.id.nav_my_tickets) {
            showPrompt(null, DialogOptions.New);
        } else if (itemId == R.id.nav_select_language) {
            openSettings();
        } else if (itemId == R.id.nav_cabinet) {
            // The cabinet entry goes through showEmptyState, which opens the login screen instead
            // when no user is available.
            showEmptyState();
        } else if (itemId == R.id.nav_return_tickets) {
            openReturnTickets();
        } else if (itemId == R.id.nav_support) {
            openSupport();
        }
        // Returning true lets NavigationView mark the tapped item as selected.
        return true;
    }

    ///<summary>
    ///Instantiates returnTickets fragment
    ///</summary>
    public void openReturnTickets() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prevFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Tapping the entry again while the return form is showing does nothing.
        if (!(prevFragment instanceof ReturnTicketFormFragment)) {
            returnTicketsFragment = ReturnTicketFragment.builder().build();
            returnTicketsFragment.setListener(new OrderCallbacks(this));
            // Pops the entry named by lastFragmentName before pushing, so drawer screens replace
            // each other instead of piling up.
            popBackStackToLast();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, returnTicketsFragment,
                    "ReturnTicketsFragment");
            // The entry is named after lastFragmentName, which is left unchanged here, so the next
            // popBackStackToLast finds and removes it.
            transaction.addToBackStack(lastFragmentName);
            transaction.commit();
        }
    }

    private void showSearchTrains() {
        // A search fragment already in the container, for example one the system restored, is kept
        // and only given a new listener.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof SearchTrainFragment) {
            searchTrainsFragment = (SearchTrainFragment) fragment;
            searchTrainsFragment.setListener(new SearchTrainsListener());
        } else {
            searchTrainsFragment = SearchTrainFragmentInjected.builder().build();
            searchTrainsFragment.setListener(new SearchTrainsListener());
            // Stations are pre-filled before the fragment is committed.
            bindSearchStations(searchTrainsFragment);
            popBackStackToLast();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, searchTrainsFragment, "SearchTrainsFragment");
            // No back-stack entry is added, so the search screen is the root that
            // popBackStackToLast falls back to. commitAllowingStateLoss does not throw when it
            // runs after the state was saved.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Removes back-stack entries using the marker in lastFragmentName. With "SearchTrainsFragment"
     * it pops inclusively from the first entry, which empties the stack and leaves the root search
     * screen; otherwise it pops inclusively from the first entry whose name equals the marker. An
     * empty marker, an empty stack or no matching name pops nothing. Example: after searchTrains
     * (entry "SearchTrainsFragment", marker "TrainsFragment"), openSettings pops nothing and adds
     * settings under "TrainsFragment"; a later openSupport finds that entry and pops settings
     * first.
     */
    private void popBackStackToLast() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Log.d("MainActivity", "BackStackEntry count: " + fragmentManager.getBackStackEntryCount());
        if (!TextUtils.isEmpty(lastFragmentName)) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                if (lastFragmentName.equals("SearchTrainsFragment")) {
                    FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(0);
                    // Flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the matched
                    // entry itself is popped too. The pop is queued and runs before any
                    // transaction committed after it.
                    fragmentManager.popBackStack(backEntry.getId(), 1);
                    return;
                } else {
                    FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(i);
                    if (lastFragmentName.equals(backEntry.getName())) {
                        Log.d("MainActivity", "LastFragment name: " + lastFragmentName);
                        fragmentManager.popBackStack(backEntry.getId(), 1);
                        return;
                    }
                }
            }
        }
    }

    public void openSupport() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prevFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Skips the work when a support fragment is already showing.
        if (!(prevFragment instanceof BaseSupportFragment)) {
            supportFragment = SupportFragment.builder().build();
            // StopServerCallbacks routes the fragment's callbacks back to this activity.
            supportFragment.setCallback(new StopServerCallbacks(this));
            popBackStackToLast();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Added on top of the current fragment rather than replacing it, and without a tag.
            transaction.add(R.id.fragment_container, supportFragment);
            transaction.addToBackStack(lastFragmentName);
            transaction.commit();
        }
    }

    ///<summary>
    ///Instantiates settings fragment
    ///</summary>
    public void openSettings() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prevFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Skips the work when a settings fragment is already showing.
        if (!(prevFragment instanceof SettingsFragment)) {
            settingsFragment = SettingsFragment2.builder().build();
            // The language listener stores the new language and reloads the screen text when the
            // user changes it.
            settingsFragment.setLanguageListener(new SettingsLanguageListener());
            popBackStackToLast();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, settingsFragment);
            transaction.addToBackStack(lastFragmentName);
            transaction.commit();
        }
    }

    ///<summary>
    ///Instantiates cabinet fragment
    ///</summary>
    @Override
    public void showEmptyState() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The cabinet needs either a live session or an account stored on the device. Without
        // either, setLoading(false) opens the login screen instead.
        if (AppComponent.getInstance(this).getSessionService().isLoggedIn() ||
                UserAccountModel.loadFromAccounts() != null) {
            Fragment prevFragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (!(prevFragment instanceof CabinetFragment)) {
                // Refreshes the header before the cabinet opens, so it shows the current username.
                updateEmail();
                cabinetFragment = CabinetFragmentImpl.builder().build();
                cabinetFragment.setCallback(new SearchCallbacks(this));
                popBackStackToLast();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_container, cabinetFragment);
                transaction.addToBackStack(lastFragmentName);
                transaction.commit();
            }
        } else
            setLoading(false);
    }

    ///<summary>
    ///Instantiates cart fragment
    ///</summary>
    @Override
    public void hideEmptyState() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prevFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Skips the work when the cart is already showing.
        if (!(prevFragment instanceof CartFragment)) {
            CartFragment cartFragment = CartFragmentAnnotated.builder().build();
            // TrainSearchCallbacks connects the cart screen back to this activity.
            cartFragment.setListener(new TrainSearchCallbacks(this));
            popBackStackToLast();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, cartFragment);
            transaction.addToBackStack(lastFragmentName);
            transaction.commit();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prevFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Opens the login screen unless one is already showing. The loading flag only goes into
        // ProgressCallbacks.
        if (!(prevFragment instanceof LoginFragment)) {
            updateEmail();
            LoginFragment fragment = LoginFragmentWithReceivers.newBuilder().build();
            fragment.setListener(new ProgressCallbacks(this, loading));
            popBackStackToLast();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, "LoginFragment");
            transaction.addToBackStack(lastFragmentName);
            transaction.commit();
        }
    }

    public void searchTrains(BookingDetailsModel from, BookingDetailsModel to, Date fromDate, Date toDate) {
        // Each search is counted as an "onTrains" action in analytics.
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("onTrains")
                .build());
        TrainsFragment trainsFragment = TrainsTransferFragment.builder().build();
        // The trains list receives three callback objects bound to this activity, for trip lists,
        // trip selection and wagons.
        trainsFragment.initialize(from, to, fromDate, toDate, new TripListCallbacks(this),
                new TripSelectionCallbacks(this), new WagonCallbacks(this));
        // The station codes are saved for bindSearchStations. from and to must be non-null, since
        // getCode is called on both.
        preferences.edit()
                .stationFromCode().put(from.getCode())
                .stationToCode().put(to.getCode()).apply();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, trainsFragment, "TrainsFragment");
        // Entry "SearchTrainsFragment" means Back returns to the search form.
        transaction.addToBackStack("SearchTrainsFragment");
        transaction.commitAllowingStateLoss();
        // The marker becomes "TrainsFragment", the entry name used by the screens pushed from the
        // trains list.
        showMessage("TrainsFragment");
    }

    public void openSearchStation(boolean isFromStation) {
        // An existing station picker gets the new direction flag and is detached before a fresh
        // picker replaces the container.
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag("SearchStationFragment");
        Bundle arguments = new Bundle();
        // "IsFromStationKey" true picks the departure station and false the arrival station, as
        // onFromRequested and onToRequested pass them.
        arguments.putBoolean("IsFromStationKey", isFromStation);
        if (existingFragment != null) {
            existingFragment.setArguments(arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.detach(existingFragment);
            transaction.commit();
        }
        StationSearchFragment fragment = new StationSearchFragment();
        fragment.setArguments(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "SearchStationFragment");
        transaction.addToBackStack("SearchTrainsFragment");
        transaction.commitAllowingStateLoss();
        showMessage("SearchStationFragment");
    }

    @Override
    public void showTrainSelection(TrainModel trainModel, String fromStation, String toStation, WagonClass wagonClass,
                                   String departureDate, ArrayList<WagonPlaceModel> selectedPlaces) {
        // A user who is not logged in is first offered a login with the device account. The
        // registration screen opens whatever the outcome.
        if (!AppComponent.getInstance(this).getSessionService().isLoggedIn())
            loginWithAccount(UtilHelper.getAccountProfile());
        TicketRegistrationFragment fragment = TicketRegistrationFragment2.builder().build();
        fragment.setupBooking(trainModel, fromStation, toStation, wagonClass,
                departureDate, selectedPlaces, new WagonTypeCallbacks(this));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "TicketRegistrationFragment");
        // Entry named "SelectPlacesFragment"; the marker is then set to the registration screen.
        transaction.addToBackStack("SelectPlacesFragment");
        transaction.commit();
        showMessage("TicketRegistrationFragment");
    }

    @Override
    public void showSearchResult(TrainInfo trainInfo) {
        ReturnTicketFragment2 fragment = ConfirmReturnTicketFragment.newBuilder().build();
        fragment.setReturnTicket(trainInfo);
        // TicketListCallbacks routes the confirm screen's actions back to this activity.
        fragment.setListener(new TicketListCallbacks(this));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "ConfirmReturnTicketFragment");
        // An unnamed entry can never be matched by popBackStackToLast; it is removed only by a pop
        // from an earlier entry or by Back.
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void showMessage(String message) {
        // Stores the marker that popBackStackToLast uses. The argument is a fragment name, not
        // text shown to the user.
        lastFragmentName = message;
        UtilHelper.logMessage("MainActivity", "onSetLastFragment: " + message);
    }

    protected void handleError(Exception e) {
        // Each of the three known error types shows its own toast; any other exception is ignored
        // here.
        if (e instanceof ServerUnavailableException) {
            UtilHelper.showToastRes(R.string.serverUnavalaible);
        } else if (e instanceof ReturnBannedException) {
            UtilHelper.showToastRes(R.string.banReturnTickets);
        } else if (e instanceof SiteStoppedException) {
            UtilHelper.showToastRes(R.string.siteStoppedString);
            // A stopped site also sets the marker to the search screen and, through hideProgress,
            // pops the whole back stack.
            showMessage("SearchTrainsFragment");
            hideProgress();
        }
    }

    void trackException(String description, String details) {
        // Sends the description as the action and the details as the label, under the "Exception"
        // category.
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Exception")
                .setAction(description)
                .setLabel(details)
                .build());
    }

    @Override
    public <T extends TrainCommonModel> void showTicketList(List<T> ticketList, String from, String to) {
        TrainWagonTypesFragment fragment = TrainWagonTypesFragment2.builder().build();
        // The wagon-type list gets WagonCallbacks bound to this activity, plus the station names.
        fragment.setupTrains(ticketList, new WagonCallbacks(this), from, to);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "TrainWagonTypesFragment");
        // Screens opened from the trains list use the entry name "TrainsFragment" and then set the
        // marker to their own name.
        transaction.addToBackStack("TrainsFragment");
        transaction.commit();
        showMessage("TrainWagonTypesFragment");
    }

    @Override
    public <T extends TrainCommonModel> void showWagons(T trainCommonModel, String from, String to, List<WagonModel> wagons, WagonInfo wagon) {
        SelectPlacesFragment fragment = SelectPlacesFragmentInjected.builder().build();
        // The seat selection screen receives the train, the chosen wagon, the full wagon list and
        // its callbacks.
        fragment.setArguments(trainCommonModel, wagon, from, to, wagons, new SeatSelectionCallbacks(this));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "SelectPlacesFragment");
        transaction.addToBackStack("TrainsFragment");
        transaction.commit();
        showMessage("SelectPlacesFragment");
    }

    @Override
    public <T extends TrainCommonModel> void showOrderList(List<T> tripInfo, String from, String to) {
        TrainRouteMapFragment trainRouteMapFragment = TrainRouteFragment_.builder().build();
        // The route screen gets the trip list and station names; it has no callback object.
        trainRouteMapFragment.setRouteParameters(tripInfo, from, to);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, trainRouteMapFragment, "TrainRouteFragment");
        transaction.addToBackStack("TrainsFragment");
        transaction.commit();
        showMessage("TrainRouteFragment");
    }

    private void showPaymentSignIn() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops first. With the marker set to "SearchTrainsFragment" by hideKeyboard this empties
        // the stack, so the sign-in screen sits directly above the search form.
        popBackStackToLast();
        SignInFragment fragment = AnnotatedSignInFragment.builder().build();
        fragment.setListener(new ResultCallbacks(this));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "PaymentSignInFragment");
        transaction.addToBackStack("SearchTrainsFragment");
        transaction.commitAllowingStateLoss();
        showMessage("PaymentSignInFragment");
    }

    @Override
    public void showRetry() {
        // Pushes the transportation screen on an unnamed entry, leaving lastFragmentName
        // unchanged.
        TransportationFragment fragment = TicketTransportationFragment.builder().build();
        fragment.setListener(new TicketCallbacks(this));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "TransportationFragment");
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void hideRetry() {
        // Pushes the registration screen, with ReturnCallbacks as its listener, on an unnamed
        // entry.
        RegistrationFragment fragment = AnnotatedRegistrationFragment.builder().build();
        fragment.setRegistrationListener(new ReturnCallbacks(this));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "RegistrationFragment");
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void showError(String message) {
        CartModel cartModel = AppComponent.getInstance(this).getUserService().getCart();
        // With tickets in the cart, this moves to the payment type screen for the first order;
        // with none, it shows a toast and trims the stack back through hideProgress.
        if (cartModel.getTickets().size() != 0) {
            // paid ends up true only if every ticket is paid, because the loop stops at the first
            // unpaid one. Example: tickets paid, unpaid, paid give false.
            boolean paid = true;
            for (TicketModel ticketModel : cartModel.getTickets()) {
                paid = ticketModel.isPaid();
                if (!paid) break;
            }
            // The marker is set to search before popping, so popBackStackToLast empties the stack
            // and the payment screen is pushed under the entry "SearchTrainsFragment".
            showMessage("SearchTrainsFragment");
            PaymentSelectTypeFragment fragment = AnnotatedPaymentSelectTypeFragment.builder().build();
            // message goes in as order information, together with the first order id and the
            // cart's tickets.
            fragment.setOrderInfo(message, cartModel.getFirstOrderId(), cartModel.getTickets());
            fragment.setListener(new TrainNameCallbacks(this, paid));
            FragmentManager fragmentManager = getSupportFragmentManager();
            popBackStackToLast();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, "PaymentSelectTypeFragment");
            transaction.addToBackStack(lastFragmentName);
            transaction.commit();
            // The cart is emptied only after the fragment has been set up, and its icon is hidden
            // until the menu is next rebuilt.
            cartModel.clearTickets();
            if (cartMenuItem != null)
                cartMenuItem.setVisible(false);
        } else {
            UtilHelper.showToastRes(R.string.cartIsEmptyString);
            hideProgress();
        }
    }

    @Override
    public void showPrompt(String ticketId, DialogOptions options) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prevFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Skips the work when the tickets list is already on screen, so a repeated tap keeps its
        // state.
        if (!(prevFragment instanceof MyTicketsFragment)) {
            myTicketsFragment = MyTicketsFragmentInjected.builder().build();
            // This activity is passed in as the fragment's BookingView.
            myTicketsFragment.setTicketParams(ticketId, this, options);
            popBackStackToLast();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, myTicketsFragment, "MyTicketsFragment");
            transaction.addToBackStack(lastFragmentName);
            transaction.commit();
        }
    }

    @Override
    public void hideProgress() {
        // Only trims the back stack using lastFragmentName; it shows or hides no progress view
        // itself.
        popBackStackToLast();
    }

    @Override
    public void showKeyboard() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pushes the change-password screen on an unnamed entry.
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment2.newBuilder().build();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container,
                changePasswordFragment, "ChangePasswordFragment");
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void hideKeyboard() {
        // Sets the marker to search and then opens the payment sign-in screen over an emptied
        // stack.
        showMessage("SearchTrainsFragment");
        showPaymentSignIn();
    }

    @Override
    public void onLoadStart() {
        // Pushes the password reset screen on an unnamed entry.
        PasswordResetFragment fragment = ResetPasswordFragment.newBuilder().build();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container,
                fragment, "ResetPasswordFragment");
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void onLoadFinish() {
        // Pushes the bonus screen on an unnamed entry.
        BonusFragment fragment = BonusFragment2.builder().build();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container,
                fragment, "BonusProgramFragment");
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void clearFields() {
        // Follows the payment path of showError, but with no order info, with paid false and on an
        // unnamed entry; the cart is left as it is.
        showMessage("SearchTrainsFragment");
        PaymentSelectTypeFragment paymentSelectTypeFragment = AnnotatedPaymentSelectTypeFragment.builder().build();
        paymentSelectTypeFragment.setListener(new TrainNameCallbacks(this, false));
        FragmentManager fragmentManager = getSupportFragmentManager();
        popBackStackToLast();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container,
                paymentSelectTypeFragment, "PaymentSelectTypeFragment");
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App settings come from the cart service and are needed later by initViews and onResume.
        appSettings = AppComponent.getInstance(this).getCartService().getSearchParams();
        // Resize mode shrinks the layout when the keyboard opens, so focused fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        attentionDialogBuilder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.attentionDescriptionString))
                .setPositiveButton(R.string.okString, null);
        // Gives TimeDeltaHelper the preferences store; onDestroy clears it again.
        TimeDeltaHelper.setStore(preferences);
        // This is the cart that onStop saved. A parse failure is only logged, and the in-memory
        // cart stays as it was.
        String cart = preferences.cartData().get();
        try {
            if (!TextUtils.isEmpty(cart)) {
                CartModel cartModel = (CartModel) CartModel.deserialize(cart);
                // The restored data is copied into the cart held by the user service, and the menu
                // is rebuilt so the cart icon reflects it.
                AppComponent.getInstance(this).getUserService().getCart().copyFrom(cartModel);
                invalidateOptionsMenu();
            }
        } catch (IOException | ClassNotFoundException e) {
            UtilHelper.logMessage("MainActivity", e.getMessage());
        }
        // Excludes the whole window from autofill on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT)
            setContentView(R.layout.activity_main);
        else if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape in multi-window uses the portrait layout, and the configuration is
            // relabelled as portrait so that later orientation checks agree.
            if (UtilHelper.isInMultiWindowMode(this)) {
                setContentView(R.layout.activity_main);
                getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;
            } else
                setContentView(R.layout.activity_quick_tickets);
        }
        // Restores the fragment references that onSaveInstanceState stored, under the same keys.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            searchTrainsFragment = (SearchTrainFragment)
                    fragmentManager.getFragment(savedInstanceState, "SearchTrainsFragment");
            settingsFragment = (SettingsFragment)
                    fragmentManager.getFragment(savedInstanceState, "SettingsFragment");
            cabinetFragment = (CabinetFragment)
                    fragmentManager.getFragment(savedInstanceState, "CabinetFragment");
            myTicketsFragment = (MyTicketsFragment)
                    fragmentManager.getFragment(savedInstanceState, "MyTicketsFragment");
            returnTicketsFragment = (ReturnTicketFormFragment)
                    fragmentManager.getFragment(savedInstanceState, "ReturnTicketsFragment");
            supportFragment = (BaseSupportFragment)
                    fragmentManager.getFragment(savedInstanceState, "SupportFragment");
        }
        // The cart listener is registered and fired once for a cart that already holds tickets, so
        // its update runs without waiting for a change.
        CartListener cartListener = new CartListener(this);
        AppComponent.getInstance(this).getUserService().getCart()
                .addListener(cartListener);
        if (AppComponent.getInstance(this).getUserService().getCart()
                .getTickets().size() > 0)
            cartListener.onUpdate();
        // Shows the rating prompt again when this instance had it visible.
        if (ratingVisibility == View.VISIBLE) {
            ratingLayout.setVisibility(View.VISIBLE);
        }
        // Last step; the permission flow ends in applyOrientation.
        requestPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_cart) {
            // A throttled tap returns false, without opening the cart and without rebuilding the
            // menu.
            if (!UtilHelper.isThrottled())
                hideEmptyState();
            else return false;
        }
        // Rebuilding the menu re-evaluates whether the cart icon is visible.
        supportInvalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CartModel cartModel = AppComponent.getInstance(this)
                .getUserService().getCart();
        String data = "";
        // Only a cart with an order id is serialized. Otherwise the empty string is stored, which
        // onCreate skips, so the saved cart is dropped.
        if (!TextUtils.isEmpty(cartModel.getFirstOrderId())) {
            try {
                data = cartModel.serialize(cartModel);
            } catch (IOException e) {
                UtilHelper.logMessage("MainActivity", e.getMessage());
            }
        }
        preferences.cartData().put(data);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first.
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ||
                UtilHelper.isInMultiWindowMode(this)) {
            // This branch runs only in portrait or multi-window; in full-screen landscape Back is
            // ignored. With no back-stack entries the default handling finishes the activity, and
            // throttled presses are dropped.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                super.onBackPressed();
            else if (!UtilHelper.isThrottled()) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null && fragment instanceof BackPressHandler) {
                    // A BackPressHandler that answers false pops its own child stack; one that
                    // answers true lets this activity pop its back stack.
                    if (!((BackPressHandler) fragment).isBackHandled())
                        fragment.getChildFragmentManager().popBackStack();
                    else
                        getSupportFragmentManager().popBackStack();
                } else
                    getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void popBackStackIfResumed() {
        // Pops only while the activity is resumed, because popping after onSaveInstanceState
        // throws IllegalStateException, and only when the press is not throttled.
        if (resumed && !UtilHelper.isThrottled())
            getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the guard for popBackStackIfResumed.
        resumed = true;
        // Refreshes the attention banner, finishes a deferred layout switch and shows a pending
        // rating prompt again.
        if (!TextUtils.isEmpty(appSettings.getMessageRu()) ||
                !TextUtils.isEmpty(appSettings.getMessageUk()) ||
                !TextUtils.isEmpty(appSettings.getMessageEn()))
            showAttentionByLanguage(appSettings);
        if (pendingRecreate)
            applyOrientation();
        if (ratingVisibility == View.VISIBLE)
            ratingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the guard, so popBackStackIfResumed stops popping until the next onResume.
        resumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the rating layout's visibility so the restore points can show it again.
        if (ratingLayout != null)
            ratingVisibility = ratingLayout.getVisibility();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // putFragment needs the fragment to still be in the manager, hence the tag lookups; each
        // key matches the one onCreate reads.
        if (searchTrainsFragment != null && fragmentManager.findFragmentByTag("SearchTrainsFragment") != null)
            fragmentManager.putFragment(outState, "SearchTrainsFragment", searchTrainsFragment);
        if (settingsFragment != null && fragmentManager.findFragmentByTag("SettingsFragment") != null)
            fragmentManager.putFragment(outState, "SettingsFragment", settingsFragment);
        if (myTicketsFragment != null && fragmentManager.findFragmentByTag("MyTicketsFragment") != null)
            fragmentManager.putFragment(outState, "MyTicketsFragment", myTicketsFragment);
        if (returnTicketsFragment != null && fragmentManager.findFragmentByTag("ReturnTicketsFragment") != null)
            fragmentManager.putFragment(outState, "ReturnTicketsFragment", returnTicketsFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preferences store that onCreate and applyOrientation gave to
        // TimeDeltaHelper.
        TimeDeltaHelper.clearStore();
        if (drawerLayout != null)
            drawerLayout.removeDrawerListener(drawerListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only touch-down events are checked.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw screen coordinates are compared with the field's on-screen rectangle. A
                // touch outside the field clears its focus and hides the keyboard.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is passed on in every case, so the touch still reaches its target.
        return super.dispatchTouchEvent( event );
    }

    /**
     * Receives the search form's events and turns them into screen changes on this activity.
     */
    private class SearchTrainsListener implements SearchTrainFragment.SearchListener {
        @Override
        public void onStationsChanged() {
            // A station change only resets the marker to the search screen.
            showMessage("SearchTrainsFragment");
        }

        @Override
        public void onSearch(BookingDetailsModel from, BookingDetailsModel to, Date fromDate, Date toDate) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(toDate);
            // Example: 14:30 gives hour 14, which sends the extra "OnTimeClick2" event; exactly
            // midnight sends only the search event.
            if (calendar.get(Calendar.HOUR_OF_DAY) != 0)
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("MainActivity")
                        .setAction("OnTimeClick2")
                        .build());
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("MainActivity")
                    .setAction("OnSearchClick2")
                    .build());
            searchTrains(from, to, fromDate, toDate);
        }

        @Override
        public void onFromRequested() {
            // true selects the departure station; onToRequested passes false for the arrival
            // station.
            openSearchStation(true);
        }

        @Override
        public void onToRequested() {
            openSearchStation(false);
        }
    }

    private class SettingsLanguageListener implements SettingsFragment.LanguageChangeListener {
        @Override
        public void onLanguageChanged() {
            // Stores the language of the default locale at the time of the callback; applyLocale
            // reads it on the next layout switch.
            Locale locale = Locale.getDefault();
            preferences.language().put(locale.getLanguage());
            // Closes settings through onBackPressed, then broadcasts "OnChangeLanguage" within the
            // app.
            onBackPressed();
            Context context = getApplicationContext();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OnChangeLanguage"));
        }
    }
}
