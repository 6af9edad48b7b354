/*
 * Robolectric tests for settings and support: switching the app language between Ukrainian and
 * English, the support screen's dial link, and the server and payment-test dialog behind the
 * version line. They also cover the attention banner driven by the server's time stop and the
 * rate-app banner. Drawer items are triggered straight through the menu. The searchTrains helper
 * returns the lang the shared test server last received, so the language checks look at both the
 * screen and the request. The time-stop test clears the value again at its end, and the second
 * server instance is stopped in finally.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.uz.bookinguz.Fragments.PaymentSelectTypeFragment;
import com.uz.bookinguz.Fragments.TrainsFragment;
import com.uz.bookinguz.res.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Locale;

import stubs.server.BookingServer;

/** Language setting, support screen, server setting, attention and rate-app banners. */
public class SettingsSupportTest extends AppTest {

    /**
     * Runs a drawer menu item's action directly through the menu without opening the drawer, then
     * calls idle() before the caller looks at the screen.
     */
    private static void drawer(MainActivity_ main, int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Picks a station on the search screen the way a user does; returns the name the list showed. */
    private static String pick(MainActivity_ main, int field, String typed) {
        // Tapping the field opens the station input, and typing there fills stationsListView with
        // matches.
        tap(main.findViewById(field));
        ((EditText) main.findViewById(R.id.stationInput)).setText(typed);
        idle();
        ListView list = (ListView) main.findViewById(R.id.stationsListView);
        // The first text of the first match is kept before the click, because it is the name the
        // callers compare in the app's current language.
        String name = texts(list.getChildAt(0)).get(0);
        // Advances the main looper by 600 ms so that tasks posted with a delay in that window run
        // before the item is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Clicks the first match at position 0, as a user would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        return name;
    }

    /** Searches Kyiv - Lviv trains; returns the "lang" the search request carried. */
    private static String searchTrains(final MainActivity_ main) {
        tap(main.findViewById(R.id.searchTrainButton));
        waitShown(main, TrainsFragment.class);
        // lastLang is read after the trains screen is shown, so it belongs to this search's
        // request.
        return server.lastLang();
    }

    /** Chooses a language in the settings, then goes back from the trains list to the search screen. */
    private static void language(MainActivity_ main, int button) {
        // The settings close themselves after a choice, which leaves the trains list on screen.
        // back() then returns to the search form.
        choose(main, button);
        back(main);
    }

    /** Drawer, Language, a language button (the settings then close themselves). */
    private static void choose(MainActivity_ main, int button) {
        drawer(main, R.id.nav_select_language);
        tap(main.findViewById(button));
    }

    private static void back(MainActivity_ main) {
        // Lets 600 ms of delayed main-looper work run first, then goes back one screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.onBackPressed();
        idle();
    }

    @Test
    @Config(qualifiers = "uk")
    public void switchingToEnglishAndBackChangesLocaleLangAndStationNames() {
        MainActivity_ main = startApp();
        assertEquals("Київ-Пасажирський", pick(main, R.id.layoutFrom, "Kyiv"));
        pick(main, R.id.layoutTo, "Lviv");
        assertEquals("uk", searchTrains(main));
        language(main, R.id.englishButton);
        // Choosing English must change the default Locale, not only the texts on screen.
        assertEquals("en", Locale.getDefault().getLanguage());
        // The stations already chosen must now be shown under their English names.
        assertTrue(screenText(main).contains("From | Kyiv-Pasazhyrskyi | To | Lviv |"));
        assertEquals("en", searchTrains(main));
        // The choice is also saved in the preferences.
        assertEquals("en", main.preferences.language().get());
        language(main, R.id.ukraineButton);
        assertEquals("uk", Locale.getDefault().getLanguage());
        // Back in Ukrainian, both the form and the next request return to uk.
        assertTrue(screenText(main), screenText(main).contains("Звідки | Київ-Пасажирський | Куди | Львів |"));
        assertEquals("uk", searchTrains(main));
    }

    @Test
    public void screensOpenedAfterSwitchingToUkrainianAndBackShowThatLanguage() {
        // The support screen is opened after each language change, so these checks cover a screen
        // built after the switch as well as the drawer menu titles.
        MainActivity_ main = startApp();
        choose(main, R.id.ukraineButton);
        drawer(main, R.id.nav_support);
        assertEquals("Мої квитки", main.navigationView.getMenu().findItem(R.id.nav_my_tickets).getTitle().toString());
        assertTrue(screenText(main), screenText(main).contains("Технічна підтримка | Інформація | Написати листа"));
        choose(main, R.id.englishButton);
        drawer(main, R.id.nav_support);
        assertEquals("My tickets", main.navigationView.getMenu().findItem(R.id.nav_my_tickets).getTitle().toString());
        assertTrue(screenText(main), screenText(main).contains("Technical support | Information | Write email"));
    }

    @Test
    public void supportPhoneOpensTheDialerWithTheServersNumber() throws Exception {
        MainActivity_ main = startApp();
        // Registers a fake dialer activity with a DEFAULT-category filter for ACTION_DIAL and the
        // tel scheme, so that the implicit intent from the support screen resolves and is
        // recorded.
        ComponentName dialer = new ComponentName("test.dialer", "test.dialer.Dial");
        ShadowPackageManager apps = shadowOf(main.getPackageManager());
        apps.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        apps.addIntentFilterForActivity(dialer, dial);
        drawer(main, R.id.nav_support);
        tap(main.findViewById(R.id.infoSupportLayout));
        // getNextStartedActivity returns the intent the activity started, and its tel: number must
        // be the one the test server hands out.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("+380 00 000 00 02", started.getData().getSchemeSpecificPart());
    }

    @Test
    public void theServerSettingChangesTheUrlOfTheNextRequest() throws Exception {
        // The second entry of the servers array names another server URL. A BookingServer is
        // started on its port and stopped in finally, even when an assertion fails.
        String other = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.servers)[1];
        BookingServer local = BookingServer.start(Uri.parse(other).getPort());
        try {
            MainActivity_ main = startApp();
            drawer(main, R.id.nav_support);
            tap(main.findViewById(R.id.applicationVersion));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.serversSpinner)).setSelection(1);
            tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            back(main);
            pick(main, R.id.layoutFrom, "Kyiv");
            pick(main, R.id.layoutTo, "Lviv");
            // The second server must not have received a request with a lang before the search,
            // and must have one after it.
            assertEquals(null, local.lastLang());
            searchTrains(main);
            assertNotNull(local.lastLang());
        } finally {
            local.stop();
        }
    }

    @Test
    public void thePaymentTestOpensThePaymentScreen() {
        final MainActivity_ main = startApp();
        drawer(main, R.id.nav_support);
        tap(main.findViewById(R.id.applicationVersion));
        // The test-payment button in the same dialog must lead to the payment type screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.plategkaTestButton));
        waitShown(main, PaymentSelectTypeFragment.class);
    }

    @Test
    public void aTimeStopFromTheServerShowsTheBannerAndAnEmptyOneHidesIt() {
        MainActivity_ main = startApp();
        View banner = main.findViewById(R.id.attentionLayout);
        // The banner starts hidden.
        assertEquals(View.GONE, banner.getVisibility());
        // The time stop is set on the shared server before the search, so the search reply carries
        // it.
        server.setTimeStop("2030-01-02 03:00:00");
        pick(main, R.id.layoutFrom, "Kyiv");
        pick(main, R.id.layoutTo, "Lviv");
        searchTrains(main);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner shows the date as dd.MM.yyyy.
        assertTrue(screenText(main), screenText(main).contains("02.01.2030"));
        // An empty time stop clears the server value, and the next search must hide the banner
        // again.
        server.setTimeStop("");
        back(main);
        searchTrains(main);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void fourStarsOpenTheStoreAndTwoDoNot() {
        MainActivity_ main = startApp();
        View banner = main.findViewById(R.id.ratingLayout);
        // The rating banner is hidden at start.
        assertEquals(View.GONE, banner.getVisibility());
        // What a paid order sends (TrainNameCallbacks after payment).
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("RateAppReceiveFilter"));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        RatingBar stars = (RatingBar) main.findViewById(R.id.ratingBar);
        // Clears earlier started intents, so the check after two stars sees only what rating
        // starts.
        shadowOf(main).clearNextStartedActivities();
        stars.setRating(2);
        // Two stars start nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        stars.setRating(4);
        Intent store = shadowOf(main).getNextStartedActivity();
        // Four stars open the market page for the app's own package and hide the banner.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertEquals(View.GONE, banner.getVisibility());
        // Once the app has been rated, another broadcast leaves the banner hidden.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("RateAppReceiveFilter"));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
