package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.uz.bookinguz.Fragments.TrainsFragment;
import com.uz.bookinguz.res.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Locale;

/** Language setting, support screen, server setting, attention and rate-app banners. */
public class SettingsSupportTest extends AppTest {

    private static void drawer(MainActivity_ main, int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** A user's tap, half a second after the last one (the app drops taps closer than 500 ms). */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(view);
    }

    /** Picks a station on the search screen the way a user does; returns the name the list showed. */
    private static String pick(MainActivity_ main, int field, String typed) {
        tap(main.findViewById(field));
        ((EditText) main.findViewById(R.id.stationInput)).setText(typed);
        idle();
        ListView list = (ListView) main.findViewById(R.id.stationsListView);
        String name = texts(list.getChildAt(0)).get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        return name;
    }

    /** Searches Kyiv - Lviv trains; returns the "lang" the search request carried. */
    private static String searchTrains(final MainActivity_ main) {
        tap(main.findViewById(R.id.searchTrainButton));
        waitFor(() -> shown(main) instanceof TrainsFragment);
        return server.lastLang();
    }

    /** Chooses a language in the settings, then goes back from the trains list to the search screen. */
    private static void language(MainActivity_ main, int button) {
        drawer(main, R.id.nav_select_language);
        tap(main.findViewById(button));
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
        assertEquals("en", Locale.getDefault().getLanguage());
        assertTrue(screenText(main).contains("From | Kyiv-Pasazhyrskyi | To | Lviv |"));
        assertEquals("en", searchTrains(main));
        assertEquals("en", main.preferences.language().get());
        language(main, R.id.ukraineButton);
        assertEquals("uk", Locale.getDefault().getLanguage());
        assertTrue(screenText(main).contains("From | Київ-Пасажирський | To | Львів |"));
        assertEquals("uk", searchTrains(main));
    }
}
