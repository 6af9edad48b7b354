package com.uz.bookinguz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uz.bookinguz.Activities.SplashScreenActivity_;
import com.uz.bookinguz.Implementations.WebClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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
        Field lastTap = Class.forName("com.uz.bookinguz.utils.UtilHelper").getDeclaredField("lastCallTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        Field session = Class.forName("com.uz.bookinguz.utils.UtilHelper").getDeclaredField("sessionValues");
        session.setAccessible(true);
        ((java.util.Map<?, ?>) session.get(null)).clear();
        // The device keeps the server's time zone, so both agree on today's date at any hour.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Kiev"));
        WebClient.setBaseUrl("http://127.0.0.1:" + server.port());
        // The payment test endpoint, too, is this machine's stand-in.
        WebClient.testBaseUrl = "http://127.0.0.1:" + server.port();
    }

    /** Starts the launcher activity, lets it load, and follows it to the main screen. */
    protected MainActivity_ startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity_ startApp(Intent launch) {
        launch.setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity_.class);
        Robolectric.buildActivity(SplashScreenActivity_.class, launch).setup();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next[0]).setup().get();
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
}
