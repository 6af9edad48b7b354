/*
 * Exercises LocalDatabase, the repository AppComponent hands out once startApp has run, and checks
 * its effects on rows read straight from the content provider. Stations come from what the start
 * loaded, and are checked for lookup by code, their rate and replacement. Tickets are kept one per
 * uid and filtered for the logged-out list, and passengers are stored deduplicated in lower case.
 * repository() must run first in each test, since it sets main, which count() needs.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import com.uz.bookinguz.Implementations.JsonSerializer;
import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Sqlite.UzContract;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.utils.AppComponent;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The app's DataProvider over its UzContentProvider (Robolectric's SQLite): stations as the start
 * loaded them from the server, tickets and passengers.
 */
public class DataProviderTest extends AppTest {

    /**
     * Set by repository(); count() uses its content resolver.
     */
    private MainActivity_ main;

    private LocalDatabase repository() {
        main = startApp();
        return AppComponent.getInstance(main).getRepository();
    }

    /**
     * A null selection counts every row at the URI. The cursor is closed in finally even if
     * getCount throws.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = main.getContentResolver().query(uri, null, selection, args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void stationsAreFoundByCodeInEveryLanguageRatedAndReplaced() {
        LocalDatabase stations = repository();
        BookingDetailsModel kyiv = stations.findItem("2210001");
        assertEquals("Київ-Пасажирський", kyiv.getUkrainianName());
        assertEquals("Киев-Пассажирский", kyiv.getRussianName());
        assertEquals("Kyiv-Pasazhyrskyi", kyiv.getEnglishName());
        // A station starts at rate 0, and two saves raise it to 2.
        assertEquals(0, kyiv.getRate());
        stations.saveItem(kyiv);
        stations.saveItem(stations.findItem("2210001"));
        assertEquals(2, stations.findItem("2210001").getRate());

        kyiv.setEnglishName("Kyiv-Passenger");
        // The replaced station keeps a single row with the new English name. The other stations
        // remain (8 in all), and the given string is stored and returned by getToken.
        stations.replaceItems(Collections.singletonList(kyiv), "2030-01-01 00:00:00", false);
        assertEquals("Kyiv-Passenger", stations.findItem("2210001").getEnglishName());
        assertEquals(1, count(UzContract.StationsColumns.CONTENT_URI, "Code=?", "2210001"));
        assertEquals(8, count(UzContract.StationsColumns.CONTENT_URI, null));
        assertEquals("2030-01-01 00:00:00", stations.getToken());
        assertNull(stations.findItem("9999999"));
    }

    private OrderTicket ticket(String uid, long departsInHours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long departure = System.currentTimeMillis() + departsInHours * 3600000L;
        // Arrival is one hour after departure, and negative hours give a trip already past.
        String json = String.format("{\"uid\":\"%s\",\"ticket_state\":3,\"place\":\"13\",\"date_ordered\":\"%s\","
                        + "\"from\":{\"station_code\":\"2210001\",\"date\":\"%s\"},\"to\":{\"station_code\":\"2210005\",\"date\":\"%s\"}}",
                uid, format.format(new Date()), format.format(new Date(departure)), format.format(new Date(departure + 3600000L)));
        return new JsonSerializer().fromJson(json, OrderTicket.class);
    }

    @Test
    public void ticketsAreKeptByUidAndOnlyComingLocalOnesAreListedWhenLoggedOut() {
        LocalDatabase tickets = repository();
        tickets.saveTrain(ticket("coming", 24), true, false);
        tickets.saveTrain(ticket("server", 24), false, false);
        tickets.saveTrain(ticket("past", -24), true, false);
        tickets.saveTrain(ticket("returned", 24), true, true);
        OrderTicket changed = ticket("coming", 48);
        changed.place = "14";
        // Saving an existing uid again updates its row (place 13 becomes 14) instead of adding
        // one.
        tickets.saveTrain(changed, true, false);
        assertEquals("14", tickets.getProfile("coming").place);

        Cursor listed = tickets.queryAll();
        // Only the ticket saved with true, false that departs later is listed. The one saved with
        // false first, the past one and the one saved with true as the last flag are left out.
        assertEquals(1, listed.getCount());
        listed.moveToFirst();
        assertEquals("coming", listed.getString(listed.getColumnIndex("Uid")));
        listed.close();

        // clear() removes the ticket saved with false first. The three saved with true first
        // remain, one row each.
        tickets.clear();
        assertNull(tickets.getProfile("server"));
        assertEquals(3, count(UzContract.TicketColumns.CONTENT_URI, null));
        tickets.deleteTicket("coming");
        assertNull(tickets.getProfile("coming"));
    }

    @Test
    public void passengersAreStoredOnceInLowerCase() {
        LocalDatabase passengers = repository();
        // Names that differ only in case are stored once, and every field, including the extra
        // information "AB123", is saved in lower case.
        passengers.saveBooking("Taras", "Shevchenko", 1, "");
        passengers.saveBooking("TARAS", "SHEVCHENKO", 1, "");
        passengers.saveBooking("Lesia", "Ukrainka", 2, "AB123");
        assertEquals(2, count(UzContract.PassengerColumns.CONTENT_URI, null));
        assertEquals(1, count(UzContract.PassengerColumns.CONTENT_URI,
                "PassengerName=? AND PassengerSurname=? AND PassengerAdditionalInformation=?", "lesia", "ukrainka", "ab123"));
    }
}
