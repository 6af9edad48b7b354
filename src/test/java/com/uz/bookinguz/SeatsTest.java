/*
 * Robolectric tests that drive the seat screens through helpers inherited from AppTest, from a
 * found train through the wagon scheme to registration. Each test opens its own screen and touches
 * seat views on the scheme. It then checks the bottom sheet texts, the selected-seat counter, the
 * latest toast or the fragment shown. The taken-seat search treats an untagged ImageView followed
 * by a TextView as taken, and the second-floor test picks the first child tagged with a
 * WagonPlaceModel. The last test changes the shared test server's occupancy and sets it back in a
 * finally block, so later tests do not meet a full train.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.uz.bookinguz.Fragments.TicketRegistrationFragment;
import com.uz.bookinguz.Fragments.TrainWagonTypesFragment;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.res.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Wagon types and seat selection, reached from a train found by search. */
public class SeatsTest extends AppTest {

    @Test
    public void picksTwoSeatsAndSubmitsThem() throws Exception {
        final MainActivity_ main = openCompartments();
        List<ImageView> free = freeSeats(main);
        // Seat numbers are read before touching, since the sheet must then list each one as "Coach
        // 2, seat N".
        String first = seatNumber(free.get(0)), second = seatNumber(free.get(1));
        touch(free.get(0));
        touch(free.get(1));
        // All texts of the bottom sheet are joined into one string, which is also the assertion
        // message, so a failure prints what the sheet showed.
        String sheet = texts(main.findViewById(R.id.bottom_sheet)).toString();
        assertTrue(sheet, sheet.contains("Selected seats: 2") && sheet.contains("Coach 2, seat " + first)
                && sheet.contains("Coach 2, seat " + second));

        tap(main.findViewById(R.id.registrationButton));
        // The condition is passed to waitFor as a lambda, because the registration fragment may
        // not be shown yet right after the tap.
        waitFor(() -> shown(main) instanceof TicketRegistrationFragment
                && screenText(main).contains("Coach 2, seat " + first));
    }

    @Test
    public void takenSeatCannotBePickedAndAtMostEightCanBe() throws Exception {
        final MainActivity_ main = openCompartments();
        ViewGroup floor = floorOne(main);
        View taken = null;
        // Scans the first floor for a taken seat: an ImageView without a tag whose next sibling is
        // a TextView. The loop stops at the first match, and for the last child getChildAt(i + 1)
        // returns null, so the instanceof test is simply false.
        for (int i = 0; i < floor.getChildCount() && taken == null; i++) {
            View v = floor.getChildAt(i);
            taken = v instanceof ImageView && v.getTag() == null && floor.getChildAt(i + 1) instanceof TextView ? v : null;
        }
        // Touching a taken seat must not select it.
        touch(taken);
        assertEquals("Selected seats: 0", selected(main));
        List<ImageView> free = freeSeats(main);
        // Touching the same free seat twice selects and then unselects it, so the count is back to
        // 0.
        touch(free.get(0));
        touch(free.get(0));
        assertEquals("Selected seats: 0", selected(main));

        // Nine different seats are touched, so the scheme needs at least nine free seats. The
        // ninth is refused, which leaves 8 and a toast.
        for (int i = 0; i < 9; i++) {
            touch(free.get(i));
        }
        assertEquals("Selected seats: 8", selected(main));
        assertEquals("You selected the maximum number of seats", ShadowToast.getTextOfLatestToast());

        // Removed from the list of chosen seats, a seat makes room for another.
        click(((ViewGroup) main.findViewById(R.id.selectedPlacesRecyclerView)).getChildAt(0).findViewById(R.id.closeImageView));
        // Removing the first entry drops the count to 7, and free.get(8), the seat refused above,
        // can now be added as the eighth.
        assertEquals("Selected seats: 7", selected(main));
        touch(free.get(8));
        assertEquals("Selected seats: 8", selected(main));
    }

    @Test
    public void choosingAnotherWagonLoadsItsSeats() throws Exception {
        final MainActivity_ main = openCompartments();
        // The tab views are the children of the first child of wagonTabs. Index 1 is the second
        // wagon, which the sheet later names Coach 3.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.wagonTabs)).getChildAt(0);
        tap(tabs.getChildAt(1));
        // The new wagon's scheme arrives after the tap, so the test waits until it has free seats
        // before touching one.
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
        // Tapping the card loads its prices, and until then it reads "from 0.00 UAH".
        waitFor(() -> !texts(card).contains("from 0.00 UAH"));
        openWagonClass(main, card, "Seating 2 class");
        tap(page(main).findViewById(R.id.floorTwoButton));
        ViewGroup floorTwo = (ViewGroup) page(main).findViewById(R.id.schemeFloorTwoRelativeLayout);
        // Switching floors must show the second scheme and hide the first one.
        assertTrue(floorTwo.isShown() && !floorOne(main).isShown());
        View seat = null;
        // Takes the first child of the second floor whose tag is a WagonPlaceModel as the seat to
        // pick.
        for (int i = 0; i < floorTwo.getChildCount() && seat == null; i++) {
            seat = floorTwo.getChildAt(i).getTag() instanceof WagonPlaceModel ? floorTwo.getChildAt(i) : null;
        }
        touch(seat);
        String sheet = texts(main.findViewById(R.id.bottom_sheet)).toString();
        // The test expects second-floor seats in this wagon to be numbered above 32, and the sheet
        // to name coach 1.
        assertTrue(sheet, Integer.parseInt(seatNumber(seat)) > 32 && sheet.contains("Coach 1, seat " + seatNumber(seat)));
    }

    @Test
    public void showsTheWagonTypesOfATransferRoute() throws Exception {
        final MainActivity_ main = search("Odesa", "Lviv");
        // Odesa to Lviv is offered as a route with a change, and the first row of compositeTrains
        // opens its wagon types.
        tap(((RecyclerView) main.findViewById(R.id.compositeTrains)).getChildAt(0));
        final View types = main.findViewById(R.id.trainWagonTypesRecyclerView);
        // Waits both for the wagon types fragment and for its list to contain an Economy row.
        waitFor(() -> shown(main) instanceof TrainWagonTypesFragment && withText(types, "Economy") != null);
        String text = screenText(main);
        // The screen must name the first of the route's two trains, 105О, and its Compartment
        // class.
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
            // With the only train full, the search must end in the "No free seats" toast.
            waitFor(() -> "No free seats".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.setOccupancy("105О", 30);
        }
    }

    /**
     * Text of the selected-seat counter, for example "Selected seats: 2".
     */
    private static String selected(MainActivity_ main) {
        return ((TextView) main.findViewById(R.id.selectedPlaceCountTextView)).getText().toString();
    }
}
