/*
 * Tests the train search screen through Robolectric. The helpers open the station picker from a
 * field, type a name and pick the matching row, set the date in the date dialog, and start the
 * search. Each helper waits with waitFor for the next fragment or list. main is set by startApp,
 * in startWith or directly, and every helper reads it. restoreZone puts the default time zone back
 * after each test.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.uz.bookinguz.Fragments.SearchTrainFragment;
import com.uz.bookinguz.Fragments.StationSearchFragment;
import com.uz.bookinguz.Fragments.TrainRouteMapFragment;
import com.uz.bookinguz.Fragments.TrainsFragment;
import com.uz.bookinguz.res.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Search: stations, trains list with transfer routes, train route map; and their error paths. */
public class SearchTest extends AppTest {
    /**
     * The zone in effect when the class loads, put back by restoreZone.
     */
    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();
    private MainActivity_ main;

    @After
    public void restoreZone() {
        TimeZone.setDefault(DEVICE_ZONE);
    }

    private void waitShown(final Class<?> type) {
        waitShown(main, type);
    }

    private static void waitFor(final RecyclerView list, final int items) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for an adapter with exactly this many items and at least one laid-out
                // child, so getChildAt(0) has a row.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == items && list.getChildCount() > 0;
            }
        });
    }

    /** Opens the station screen from the given field, types the text, waits for that many rows. */
    private ListView typeStation(int field, String text, final int rows) {
        tap(main.findViewById(field));
        waitShown(StationSearchFragment.class);
        View root = shown(main).getView();
        ((EditText) root.findViewById(R.id.stationInput)).setText(text);
        final ListView list = (ListView) root.findViewById(R.id.stationsListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list fills after the typed text is matched, so the test polls its count.
                return list.getCount() == rows;
            }
        });
        // A list in a test is not laid out on its own. Measuring and laying it out at 1080x1920
        // creates the row views that getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps the row showing the name; the choice comes back to the search screen. */
    private void pick(ListView list, String name) {
        // Only laid-out children are searched, so the name must be among the visible rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), name) != null) {
                // performItemClick with the row, its position and its id acts as a tap on it.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                waitShown(SearchTrainFragment.class);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not in " + texts(list));
    }

    /** Starts the app and picks both stations by typing their names. */
    private void startWith(String from, String to) {
        main = startApp();
        waitShown(SearchTrainFragment.class);
        // A null from leaves the departure field empty.
        if (from != null) {
            // The lower-cased name is typed, and exactly one matching row is expected.
            pick(typeStation(R.id.layoutFrom, from.toLowerCase(), 1), from);
        }
        pick(typeStation(R.id.layoutTo, to.toLowerCase(), 1), to);
    }

    /** Picks the date in the date dialog: today plus the days, or the last day it allows. */
    private Calendar pickDate(Integer daysAhead) {
        tap(main.findViewById(R.id.layoutDate));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // A null daysAhead takes the dialog's maximum date.
        if (daysAhead == null) {
            day.setTimeInMillis(dialog.getDatePicker().getMaxDate());
        } else {
            day.add(Calendar.DAY_OF_MONTH, daysAhead);
        }
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects.
        dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return day;
    }

    /** The card of a list that shows the text. */
    private static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private void search() {
        tap(main.findViewById(R.id.searchTrainButton));
        waitShown(TrainsFragment.class);
    }

    private void waitToast(int message) {
        final String text = main.getString(message);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    @Test
    public void stationSearchFindsStationsByNameAndReturnsTheChoice() {
        main = startApp();
        waitShown(SearchTrainFragment.class);
        // "pasazh" matches two stations.
        ListView found = typeStation(R.id.layoutFrom, "pasazh", 2);
        assertTrue(texts(found).containsAll(Arrays.asList("Kyiv-Pasazhyrskyi", "Kharkiv-Pasazhyrskyi")));
        pick(found, "Kharkiv-Pasazhyrskyi");
        assertEquals("Kharkiv-Pasazhyrskyi", ((TextView) main.findViewById(R.id.displayStationFrom)).getText().toString());
        // With nothing typed, the stations chosen before show.
        ListView top = typeStation(R.id.layoutTo, "", 1);
        assertTrue(texts(top).contains("Kharkiv-Pasazhyrskyi"));
    }

    @Test
    public void trainSearchListsTheTrainsOfTheDate() {
        startWith("Lviv", "Kyiv-Pasazhyrskyi");
        // The swap turns Lviv to Kyiv into Kyiv to Lviv.
        tap(main.findViewById(R.id.swapDirectionsButton));
        Calendar day = pickDate(1);
        tap(main.findViewById(R.id.layoutTime));
        // The hour picker is a child dialog fragment of the shown screen, found by its tag.
        DialogFragment hours = (DialogFragment) shown(main).getChildFragmentManager().findFragmentByTag("HourTimePickerDialog");
        ((ListView) hours.getDialog().findViewById(R.id.hoursPickerListView)).performItemClick(null, 12, 12);
        idle();
        search();
        // From noon of that day only the evening train runs from Kyiv to Lviv; 743Д leaves at 09:30.
        RecyclerView trains = (RecyclerView) main.findViewById(R.id.trainsRecyclerView);
        waitFor(trains, 1);
        View card = trains.getChildAt(0);
        // "Please wait" was a progress dialog, gone with the list shown.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.pleaseWaitString)));
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        List<String> text = texts(card);
        assertEquals("091К", text.get(0));
        // The card shows the chosen date as dd.MM.yy.
        assertTrue(text.toString(), text.contains(new SimpleDateFormat("dd.MM.yy").format(day.getTime())));
        assertTrue(text.toString(), text.containsAll(Arrays.asList("Kyiv-Pasazhyrskyi", "Lviv", "Luxury", "Compartment", "Economy")));
        // Tapping the card loads its wagons, which bring the prices.
        click(card);
        // The price list lives in the tapped card's own wagon types list.
        final RecyclerView classes = (RecyclerView) card.findViewById(R.id.wagonTypes);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return withText(classes, "from 270.00 UAH") != null;
            }
        });
    }

    @Test
    public void searchWithoutDirectTrainShowsTransferRoutes() {
        startWith("Odesa-Holovna", "Lviv");
        pickDate(1);
        search();
        RecyclerView routes = (RecyclerView) main.findViewById(R.id.compositeTrains);
        waitFor(routes, 1);
        List<String> text = texts(routes.getChildAt(0));
        assertTrue(text.toString(), text.containsAll(Arrays.asList(
                "Odesa-Holovna", "105О", "Kyiv-Pasazhyrskyi", "743Д", "Lviv", "02 h 50 min")));
        // With no direct train, the direct list has no rows.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.trainsRecyclerView)).getChildCount());
    }

    @Test
    public void routeMapShowsTheStopsOfTheTrain() {
        startWith("Kyiv-Pasazhyrskyi", "Lviv");
        pickDate(1);
        search();
        RecyclerView trains = (RecyclerView) main.findViewById(R.id.trainsRecyclerView);
        // Two direct trains. The 091К card's route button opens the map.
        waitFor(trains, 2);
        tap(card(trains, "091К").findViewById(R.id.toTrainRouteButton));
        waitShown(TrainRouteMapFragment.class);
        RecyclerView stops = (RecyclerView) main.findViewById(R.id.firstRouteStations);
        waitFor(stops, 5);
        GoogleMap map = ((SupportMapFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // One marker per stop, in route order.
        assertEquals(Arrays.asList("Kyiv-Pasazhyrskyi", "Vinnytsia", "Khmelnytskyi", "Ternopil", "Lviv"), titles);
        // The route line has one point per stop.
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        assertTrue(screenText(main).contains("Kyiv-Pasazhyrskyi - Lviv: 600 km"));
    }

    @Test
    public void searchWithAnEmptyStationIsRefused() {
        // Departure is left empty and only the arrival is picked.
        startWith(null, "Lviv");
        tap(main.findViewById(R.id.searchTrainButton));
        // The empty departure is caught before any search, with a prompt toast.
        assertEquals(main.getString(R.string.setupFromStationString), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof SearchTrainFragment);
        // Swapped, the empty side shows its prompt again, not the station it had.
        tap(main.findViewById(R.id.swapDirectionsButton));
        assertEquals("Lviv", ((TextView) main.findViewById(R.id.displayStationFrom)).getText().toString());
        assertEquals(main.getString(R.string.setupToStationString), ((TextView) main.findViewById(R.id.displayStationTo)).getText().toString());
    }

    @Test
    public void dateTheServerRefusesIsReported() {
        startWith("Kyiv-Pasazhyrskyi", "Lviv");
        // The date dialog allows max_calendar_date days ahead; the server's schedule ends a day before.
        pickDate(null);
        // The search starts, but the server refuses the date.
        tap(main.findViewById(R.id.searchTrainButton));
        waitToast(R.string.wrongDateSelectedString);
        waitShown(SearchTrainFragment.class);
    }

    @Test
    public void searchWithNoTrainsSaysSo() {
        startWith("Ternopil", "Kharkiv-Pasazhyrskyi");
        tap(main.findViewById(R.id.searchTrainButton));
        // No train runs between these stations, so a toast says so and the search screen returns.
        waitToast(R.string.noTrains);
        waitShown(SearchTrainFragment.class);
    }
}
