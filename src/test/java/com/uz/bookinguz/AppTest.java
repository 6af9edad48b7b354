package com.uz.bookinguz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uz.bookinguz.Activities.SplashScreenActivity_;
import com.uz.bookinguz.Fragments.CartFragment;
import com.uz.bookinguz.Fragments.SearchTrainFragment;
import com.uz.bookinguz.Fragments.StationSearchFragment;
import com.uz.bookinguz.Fragments.TicketRegistrationFragment;
import com.uz.bookinguz.Fragments.TrainsFragment;
import com.uz.bookinguz.Implementations.WebClient;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.res.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.BookingServer;

/**
 * Base of the tests that run the app as a user would: the booking-server stand-in runs in this
 * JVM, the app is pointed at it through its server setting (WebClient.setBaseUrl), and the app
 * starts from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BookingServer server;
    /** The activities this test started, closed after it. */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookingServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void chooseLocalServer() throws Exception {
        // The app keeps its services (and the support library its broadcast receivers) in static
        // singletons; each test starts a fresh app.
        for (String[] f : new String[][]{{"utils.AppComponent", "instance"},
                {"Implementations.BackgroundUserManager", "instance"},
                {"Implementations.ExceptionManagerInstance", "instance"},
                {"PermissionHelper", "instance"}, {"utils.UtilHelper", "host"},
                {"utils.TimeDeltaHelper", "preferenceStore"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}}) {
            String name = f[0].startsWith("android.") ? f[0] : "com.uz.bookinguz." + f[0];
            Field field = Class.forName(name).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The double-tap guards' last tap times (the app's and the wagon-type list's) start at 0 again.
        for (String[] f : new String[][]{{"utils.UtilHelper", "lastCallTime"},
                {"adapters.WagonTypeAdapter$WagonTypeViewHolder", "lastClickTime"}}) {
            Field lastTap = Class.forName("com.uz.bookinguz." + f[0]).getDeclaredField(f[1]);
            lastTap.setAccessible(true);
            lastTap.setLong(null, 0L);
        }
        Field session = Class.forName("com.uz.bookinguz.utils.UtilHelper").getDeclaredField("sessionValues");
        session.setAccessible(true);
        ((java.util.Map<?, ?>) session.get(null)).clear();
        // The device keeps the server's time zone, so both agree on today's date at any hour.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Kiev"));
        WebClient.setBaseUrl("http://127.0.0.1:" + server.port());
        // The payment test endpoint, too, is this machine's stand-in.
        WebClient.testBaseUrl = "http://127.0.0.1:" + server.port();
    }

    /**
     * Closes the screens the test left open, as the system would: their fragments stop their timers
     * (the cart's refresh), which would otherwise go on posting to the next test's main looper.
     */
    @After
    public void closeApp() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // finished by the app itself, or already past that step
            }
        }
    }

    /** Starts the launcher activity, lets it load, and follows it to the main screen. */
    protected MainActivity_ startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity_ startApp(Intent launch) {
        return startAppController(launch).get();
    }

    /** startApp, keeping the main screen's controller (to turn the phone). */
    protected ActivityController<MainActivity_> startAppController(Intent launch) {
        launch.setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity_.class);
        started.add(Robolectric.buildActivity(SplashScreenActivity_.class, launch).setup());
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, next[0]).setup();
        started.add(main);
        idle();
        return main;
    }

    /** Runs the main looper, giving the app's background tasks time, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment on top of the main screen's container. */
    protected static Fragment shown(MainActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(com.uz.bookinguz.res.R.id.fragment_container);
    }

    /** Waits until the main screen shows a fragment of the given type. */
    protected static void waitShown(final MainActivity_ main, final Class<?> screen) {
        waitFor(() -> screen.isInstance(shown(main)));
    }

    /** Every shown text of a view tree, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first shown view whose text is the given one. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view and lets the app react. */
    protected static void click(View view) {
        if (view == null) {
            throw new AssertionError("nothing to click");
        }
        // The app drops taps that come within 500 ms of the last one (UtilHelper.isThrottled).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    protected static String screenText(Activity activity) {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }

    // ---- the seat path: search -> train card -> wagon class -> seats (SeatsTest, BookingTest) ----

    /** From the start to the compartment wagons of the train 091К from Kyiv to Lviv. */
    protected MainActivity_ openCompartments() {
        final MainActivity_ main = search("Kyiv", "Lviv");
        final View card = row(withText(main.findViewById(R.id.trainsRecyclerView), "091К"));
        tap(card);
        waitFor(() -> withText(card, "Compartment") != null && !texts(card).contains("from 0.00 UAH"));
        openWagonClass(main, card, "Compartment");
        return main;
    }

    /** Taps a wagon class in a train card and waits for the first wagon's scheme. */
    protected static void openWagonClass(final MainActivity_ main, final View card, final String wagonClass) {
        tap(row(withText(card, wagonClass)));
        waitFor(() -> floorOne(main) != null && floorOne(main).getChildCount() > 0);
    }

    /** The free seats drawn on the scheme on show: the ones that take a tap. */
    protected static List<ImageView> freeSeats(MainActivity_ main) {
        List<ImageView> out = new ArrayList<ImageView>();
        ViewGroup floor = floorOne(main);
        for (int i = 0; i < floor.getChildCount(); i++) {
            if (floor.getChildAt(i).getTag() instanceof WagonPlaceModel) {
                out.add((ImageView) floor.getChildAt(i));
            }
        }
        return out;
    }

    protected static String seatNumber(View seat) {
        return ((WagonPlaceModel) seat.getTag()).getPlaceNumber();
    }

    /** A finger lifted off a seat of the scheme. */
    protected static void touch(View seat) {
        seat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The wagon scheme on show (a page of the wagons' pager). */
    protected static View page(MainActivity_ main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.wagonViewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    protected static ViewGroup floorOne(MainActivity_ main) {
        return page(main) == null ? null : (ViewGroup) page(main).findViewById(R.id.schemeFloorOneRelativeLayout);
    }

    /** The seats picked last by pickSeats (or BookingTest.passengerScreen). */
    protected static ArrayList<WagonPlaceModel> places;

    /** As a user on the seat scheme of openCompartments(): taps the first free seats, then Continue. */
    protected static TicketRegistrationFragment pickSeats(MainActivity_ main, int seats) {
        places = new ArrayList<WagonPlaceModel>();
        for (ImageView seat : freeSeats(main).subList(0, seats)) {
            places.add((WagonPlaceModel) seat.getTag());
            touch(seat);
        }
        tap(main.findViewById(R.id.registrationButton));
        return passengerForm(main);
    }

    protected static TicketRegistrationFragment passengerForm(final MainActivity_ main) {
        waitFor(() -> shown(main) instanceof TicketRegistrationFragment && shown(main).getView() != null
                && ((TextView) shown(main).getView().findViewById(R.id.wagonPlaceTextView)).length() > 0);
        return (TicketRegistrationFragment) shown(main);
    }

    protected static void typeName(TicketRegistrationFragment f, String first, String last) {
        ((EditText) f.getView().findViewById(R.id.firstNameAutoComplateText)).setText(first);
        ((EditText) f.getView().findViewById(R.id.lastNameEditText)).setText(last);
    }

    /** Enters the passenger on the passenger form, taps Buy (a purchase) and waits for the cart. */
    protected static void buy(MainActivity_ main, TicketRegistrationFragment f, String first, String last) {
        typeName(f, first, last);
        click(f.getView().findViewById(R.id.ticketsRegistrationButton));
        waitForScreen(main, CartFragment.class);
    }

    protected static void waitForScreen(final MainActivity_ main, final Class<?> screen) {
        waitShown(main, screen);
        idle();
    }

    protected static List<TicketModel> cart(MainActivity_ main) {
        return com.uz.bookinguz.utils.AppComponent.getInstance(main).getBookingRepository().getCart().getTickets();
    }

    /** From the start: searches and waits for the trains or the transfer routes. */
    protected MainActivity_ search(String from, String to) {
        final MainActivity_ main = searchFor(from, to);
        waitFor(() -> shown(main) instanceof TrainsFragment
                && (((RecyclerView) main.findViewById(R.id.trainsRecyclerView)).getChildCount() > 0
                || ((RecyclerView) main.findViewById(R.id.compositeTrains)).getChildCount() > 0));
        return main;
    }

    /** From the start: picks both stations and tomorrow's date, then taps Search. */
    protected MainActivity_ searchFor(String from, String to) {
        final MainActivity_ main = startApp();
        waitShown(main, SearchTrainFragment.class);
        pickStation(main, R.id.layoutFrom, from);
        pickStation(main, R.id.layoutTo, to);
        tap(main.findViewById(R.id.layoutDate));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        dialog.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(main.findViewById(R.id.searchTrainButton));
        return main;
    }

    private static void pickStation(final MainActivity_ main, int field, String name) {
        tap(main.findViewById(field));
        waitShown(main, StationSearchFragment.class);
        ((EditText) main.findViewById(R.id.stationInput)).setText(name);
        final ListView list = (ListView) main.findViewById(R.id.stationsListView);
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        waitShown(main, SearchTrainFragment.class);
    }

    /** The list row that holds a view. */
    protected static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A user's tap: after a pause, so the app's double-tap guards (the wagon types' one is a second) let it through. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        click(view);
    }
}
