package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uz.bookinguz.Fragments.SearchTrainFragment;
import com.uz.bookinguz.Fragments.StationSearchFragment;
import com.uz.bookinguz.Fragments.TicketRegistrationFragment;
import com.uz.bookinguz.Fragments.TrainWagonTypesFragment;
import com.uz.bookinguz.Fragments.TrainsFragment;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.UtilHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Wagon types and seat selection, reached from a train found by search. */
public class SeatsTest extends AppTest {

    /** Each test is a fresh app process: the double-tap guards' last tap times start at 0 again. */
    @Before
    public void resetTapGuards() throws Exception {
        for (Class<?> c : new Class<?>[]{UtilHelper.class, Class.forName("com.uz.bookinguz.adapters.WagonTypeAdapter$WagonTypeViewHolder")}) {
            Field f = c.getDeclaredField(c == UtilHelper.class ? "lastCallTime" : "lastClickTime");
            f.setAccessible(true);
            f.set(null, 0L);
        }
    }

    @Test
    public void picksTwoSeatsAndSubmitsThem() throws Exception {
        final MainActivity_ main = openCompartments();
        List<ImageView> free = freeSeats(main);
        String first = seatNumber(free.get(0)), second = seatNumber(free.get(1));
        touch(free.get(0));
        touch(free.get(1));
        String sheet = texts(main.findViewById(R.id.bottom_sheet)).toString();
        assertTrue(sheet, sheet.contains("Selected seats: 2") && sheet.contains("Coach 2, seat " + first)
                && sheet.contains("Coach 2, seat " + second));

        tap(main.findViewById(R.id.registrationButton));
        waitFor(() -> shown(main) instanceof TicketRegistrationFragment
                && screenText(main).contains("Coach 2, seat " + first));
    }

    @Test
    public void takenSeatCannotBePickedAndAtMostEightCanBe() throws Exception {
        final MainActivity_ main = openCompartments();
        ViewGroup floor = floorOne(main);
        View taken = null;
        for (int i = 0; i < floor.getChildCount() && taken == null; i++) {
            View v = floor.getChildAt(i);
            taken = v instanceof ImageView && v.getTag() == null && floor.getChildAt(i + 1) instanceof TextView ? v : null;
        }
        touch(taken);
        assertEquals("Selected seats: 0", selected(main));
        List<ImageView> free = freeSeats(main);
        touch(free.get(0));
        touch(free.get(0));
        assertEquals("Selected seats: 0", selected(main));

        for (int i = 0; i < 9; i++) {
            touch(free.get(i));
        }
        assertEquals("Selected seats: 8", selected(main));
        assertEquals("You selected the maximum number of seats", ShadowToast.getTextOfLatestToast());

        // Removed from the list of chosen seats, a seat makes room for another.
        click(((ViewGroup) main.findViewById(R.id.selectedPlacesRecyclerView)).getChildAt(0).findViewById(R.id.closeImageView));
        assertEquals("Selected seats: 7", selected(main));
        touch(free.get(8));
        assertEquals("Selected seats: 8", selected(main));
    }

    @Test
    public void choosingAnotherWagonLoadsItsSeats() throws Exception {
        final MainActivity_ main = openCompartments();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.wagonTabs)).getChildAt(0);
        tap(tabs.getChildAt(1));
        waitFor(() -> !freeSeats(main).isEmpty());
        touch(freeSeats(main).get(0));
        String sheet = texts(main.findViewById(R.id.bottom_sheet)).toString();
        assertTrue(sheet, sheet.contains("Coach 3, seat " + seatNumber(freeSeats(main).get(0))));
    }

    @Test
    public void picksASeatOnTheSecondFloor() throws Exception {
        final MainActivity_ main = search("Poltava", "Kharkiv");
        final View card = row(withText(main.findViewById(R.id.trainsRecyclerView), "761Д"));
        tap(card);
        waitFor(() -> !texts(card).contains("from 0.00 UAH"));
        openWagonClass(main, card, "Seating 2 class");
        tap(page(main).findViewById(R.id.floorTwoButton));
        ViewGroup floorTwo = (ViewGroup) page(main).findViewById(R.id.schemeFloorTwoRelativeLayout);
        assertTrue(floorTwo.isShown() && !floorOne(main).isShown());
        View seat = null;
        for (int i = 0; i < floorTwo.getChildCount() && seat == null; i++) {
            seat = floorTwo.getChildAt(i).getTag() instanceof WagonPlaceModel ? floorTwo.getChildAt(i) : null;
        }
        touch(seat);
        String sheet = texts(main.findViewById(R.id.bottom_sheet)).toString();
        assertTrue(sheet, Integer.parseInt(seatNumber(seat)) > 32 && sheet.contains("Coach 1, seat " + seatNumber(seat)));
    }

    @Test
    public void showsTheWagonTypesOfATransferRoute() throws Exception {
        final MainActivity_ main = search("Odesa", "Lviv");
        tap(((RecyclerView) main.findViewById(R.id.compositeTrains)).getChildAt(0));
        final View types = main.findViewById(R.id.trainWagonTypesRecyclerView);
        waitFor(() -> shown(main) instanceof TrainWagonTypesFragment && withText(types, "Economy") != null);
        String text = screenText(main);
        assertTrue(text, text.contains("Train 1/2") && text.contains("105О") && text.contains("Compartment"));

        openWagonClass(main, types, "Compartment");
        text = screenText(main);
        assertTrue(text, text.contains("Coach 1: ") && !freeSeats(main).isEmpty());
    }

    @Test
    public void noFreePlacesFromTheServerShowsItsMessage() throws Exception {
        server.setOccupancy("105О", 100); // the only train out of Odesa is full
        try {
            searchFor("Odesa", "Lviv");
            waitFor(() -> "No free seats".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.setOccupancy("105О", 30);
        }
    }

    /** From the start to the compartment wagons of the train 091К from Kyiv to Lviv. */
    private MainActivity_ openCompartments() {
        final MainActivity_ main = search("Kyiv", "Lviv");
        final View card = row(withText(main.findViewById(R.id.trainsRecyclerView), "091К"));
        tap(card);
        waitFor(() -> withText(card, "Compartment") != null && !texts(card).contains("from 0.00 UAH"));
        openWagonClass(main, card, "Compartment");
        return main;
    }

    private static String selected(MainActivity_ main) {
        return ((TextView) main.findViewById(R.id.selectedPlaceCountTextView)).getText().toString();
    }

    /** Taps a wagon class in a train card and waits for the first wagon's scheme. */
    private void openWagonClass(final MainActivity_ main, final View card, final String wagonClass) {
        // The seat screen lays out before the server's answer comes, as over a real network.
        server.whileUnanswered(() -> {
            tap(row(withText(card, wagonClass)));
            for (int i = 0; i < 20 && main.findViewById(R.id.schemeFloorOneRelativeLayout) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        });
        waitFor(() -> floorOne(main) != null && floorOne(main).getChildCount() > 0);
    }

    /** The free seats drawn on the scheme on show: the ones that take a tap. */
    private static List<ImageView> freeSeats(MainActivity_ main) {
        List<ImageView> out = new ArrayList<ImageView>();
        ViewGroup floor = floorOne(main);
        for (int i = 0; i < floor.getChildCount(); i++) {
            if (floor.getChildAt(i).getTag() instanceof WagonPlaceModel) {
                out.add((ImageView) floor.getChildAt(i));
            }
        }
        return out;
    }

    private static String seatNumber(View seat) {
        return ((WagonPlaceModel) seat.getTag()).getPlaceNumber();
    }

    /** A finger lifted off a seat of the scheme. */
    private static void touch(View seat) {
        seat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The wagon scheme on show (a page of the wagons' pager). */
    private static View page(MainActivity_ main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.wagonViewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static ViewGroup floorOne(MainActivity_ main) {
        return page(main) == null ? null : (ViewGroup) page(main).findViewById(R.id.schemeFloorOneRelativeLayout);
    }

    /** From the start: searches and waits for the trains or the transfer routes. */
    private MainActivity_ search(String from, String to) {
        final MainActivity_ main = searchFor(from, to);
        waitFor(() -> shown(main) instanceof TrainsFragment
                && (((RecyclerView) main.findViewById(R.id.trainsRecyclerView)).getChildCount() > 0
                || ((RecyclerView) main.findViewById(R.id.compositeTrains)).getChildCount() > 0));
        return main;
    }

    /** From the start: picks both stations and tomorrow's date, then taps Search. */
    private MainActivity_ searchFor(String from, String to) {
        final MainActivity_ main = startApp();
        waitFor(() -> shown(main) instanceof SearchTrainFragment);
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

    private void pickStation(final MainActivity_ main, int field, String name) {
        tap(main.findViewById(field));
        waitFor(() -> shown(main) instanceof StationSearchFragment);
        ((EditText) main.findViewById(R.id.stationInput)).setText(name);
        final ListView list = (ListView) main.findViewById(R.id.stationsListView);
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        waitFor(() -> shown(main) instanceof SearchTrainFragment);
    }

    /** The list row that holds a view. */
    static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A user's tap: after a pause, so the app's double-tap guards let it through. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        click(view);
    }
}
