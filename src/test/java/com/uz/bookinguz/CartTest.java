/*
 * Exercises the cart after a booking made with BookingTest.bookOne or passengerScreen: cancelling
 * tickets, adding baggage, the 15-minute hold running out, pairing a return ticket, and keeping
 * the cart across a restart. Several tests read the static BookingTest.places and
 * BookingTest.train, so the booking step has to come first. freePlaces asks the repository the
 * same question the seat screen asks, which lets a test compare the server's free places before
 * and after a change.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.uz.bookinguz.Fragments.CartFragment;
import com.uz.bookinguz.Fragments.TicketRegistrationFragment;
import com.uz.bookinguz.Fragments.TrainsFragment;
import com.uz.bookinguz.Fragments.TransportationFragment;
import com.uz.bookinguz.Models.BaseTicketModel;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.booking.model.CargoType;
import com.uz.bookinguz.booking.model.TicketType;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.AppComponent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The cart: cancelling, transportation, the 15-minute hold. */
public class CartTest extends AppTest {

    /**
     * Polls the repository's cart until it holds exactly `size` tickets.
     */
    static void waitForCartSize(final MainActivity_ main, final int size) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BookingTest.cart(main).size() == size;
            }
        });
    }

    /** Free places of the booked seat's wagon, as the seat screen asks for them. */
    static List<String> freePlaces(MainActivity_ main) {
        // Only the first picked seat's wagon and the KYIV to LVIV direction are used, so the
        // result is meaningful only after a booking on that route; the place numbers come from the
        // first place list.
        WagonPlaceModel seat = BookingTest.places.get(0);
        return AppComponent.getInstance(main).getBookingRepository().reserveSeats(BookingTest.train,
                BookingTest.KYIV, BookingTest.LVIV, seat.getWagon()).getPlacesList().get(0).getPlaces();
    }

    @Test
    public void cancellingACartTicketFreesItsSeatOnTheServer() {
        MainActivity_ main = startApp();
        BookingTest.bookOne(main, "Ivan", "Petrenko");
        String seat = BookingTest.places.get(0).getPlaceNumber();
        // A booked seat must be missing from the server's free list before it is cancelled.
        assertFalse(freePlaces(main).contains(seat));
        RecyclerView list = main.findViewById(R.id.cartRecyclerView);
        click(list.getChildAt(0).findViewById(R.id.cancelButton));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog sends the cancellation; once the cart is empty and the app has
        // idled, the same seat must be free again.
        waitForCartSize(main, 0);
        idle();
        assertTrue(freePlaces(main).contains(seat));
    }

    @Test
    public void baggageIsAddedToACartTicket() {
        final MainActivity_ main = startApp();
        BookingTest.bookOne(main, "Ivan", "Petrenko");
        click(main.findViewById(R.id.addTransportationButton));
        BookingTest.waitForScreen(main, TransportationFragment.class);
        // The transportation screen names the ticket by train number, coach and seat.
        WagonPlaceModel seat = BookingTest.places.get(0);
        assertTrue(screenText(main), screenText(main).contains(
                "091К, coach " + seat.getWagon().getNumber() + ", seat " + seat.getPlaceNumber()));
        click(main.findViewById(R.id.baggageRadioButton));
        click(main.findViewById(R.id.toCartButton));
        BookingTest.waitForToast(main.getString(R.string.transportationAddedToCartString));
        // Waiting 600 ms of looper time keeps the back press clear of the app's double-tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.onBackPressed();
        BookingTest.waitForScreen(main, CartFragment.class);
        RecyclerView list = main.findViewById(R.id.cartRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The bag is the second cart item, and its bag code equals the first ticket's uid, which
        // ties it to that ticket.
        TicketModel bag = BookingTest.cart(main).get(1);
        assertEquals(TicketType.Bag, bag.getKind());
        assertEquals(CargoType.Baggage, bag.getFareRule());
        assertEquals(BookingTest.cart(main).get(0).getUid(), bag.getBagCode());
    }

    @Test
    public void aHoldThatRanOutEmptiesTheCart() throws Exception {
        final MainActivity_ main = startApp();
        BookingTest.bookOne(main, "Ivan", "Petrenko");
        // In a zone half an hour off the hour the hold lasts 15 minutes too: the ticket stays over
        // the cart timer's ticks (every 500 ms).
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // A real 1.5-second sleep spans about three of the cart timer's 500 ms ticks, and the
            // ticket must survive them all.
            Thread.sleep(1500);
            idle();
            assertEquals(1, BookingTest.cart(main).size());
        } finally {
            // The zone goes back to the server's own, so the dates the server and the device
            // compute agree again.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kiev"));
        }
        // 15 minutes pass: on the server, and on the device clock the cart's countdown reads.
        server.advanceClock(15);
        Field loaded = BaseTicketModel.class.getDeclaredField("loadedAt");
        loaded.setAccessible(true);
        TicketModel ticket = BookingTest.cart(main).get(0);
        // Moving loadedAt back by 15 * 60 * 1000 = 900000 ms makes the countdown see the hold as
        // spent; the wait ends only when the cart is empty and the cart screen has been left.
        loaded.set(ticket, ticket.getLoadedAt() - 15 * 60 * 1000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BookingTest.cart(main).isEmpty() && !(shown(main) instanceof CartFragment);
            }
        });
    }

    @Test
    public void aReturnDateSearchesBackAndTheReturnTicketJoinsAsAPair() {
        final MainActivity_ main = startApp();
        BookingTest.bookOne(main, "Ivan", "Petrenko");
        click(main.findViewById(R.id.selectReturnTicketButton));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar back = Calendar.getInstance();
        // The return date is four days ahead, which must match the `days` argument passed to
        // passengerScreen below.
        back.add(Calendar.DAY_OF_MONTH, 4);
        picker.updateDate(back.get(Calendar.YEAR), back.get(Calendar.MONTH), back.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookingTest.waitForScreen(main, TrainsFragment.class);
        assertTrue(screenText(main), screenText(main).contains("Lviv to Kyiv"));
        // The return trip swaps the station codes and looks for train "092Л" on that same day.
        TicketRegistrationFragment f = BookingTest.passengerScreen(main, 1, BookingTest.LVIV, BookingTest.KYIV, "092Л", 4);
        click(f.getView().findViewById(R.id.ticketsRegistrationButton));
        BookingTest.waitForScreen(main, CartFragment.class);
        List<TicketModel> cart = BookingTest.cart(main);
        assertEquals(2, cart.size());
        // Each ticket's paired id is the other ticket's uid, so the link runs both ways.
        assertEquals(cart.get(0).getUid(), cart.get(1).getPairedTicketId());
        assertEquals(cart.get(1).getUid(), cart.get(0).getPairedTicketId());
    }

    @Test
    public void theCartOutlivesARestart() throws Exception {
        MainActivity_ main = startApp();
        BookingTest.bookOne(main, "Ivan", "Petrenko");
        // Stopping the activity and clearing the static singletons again makes the second startApp
        // build a fresh app, which has to load the cart from what it saved.
        main.onStop();
        chooseLocalServer();
        MainActivity_ again = startApp();
        again.hideEmptyState();
        BookingTest.waitForScreen(again, CartFragment.class);
        RecyclerView list = again.findViewById(R.id.cartRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ivan", BookingTest.cart(again).get(0).getFirstName());
    }

    @Test
    public void cancellingAReservationLeavesTheNextTicketWithoutItsBuyBackDate() {
        MainActivity_ main = startApp();
        TicketRegistrationFragment f = BookingTest.passengerScreen(main, 1);
        typeName(f, "Ivan", "Petrenko");
        click(f.getView().findViewById(R.id.bookingRadioButton));
        // The first ticket is a reservation and the second a bought ticket; cancelling the first
        // row leaves the bought ticket in the holder that used to show the reservation.
        click(f.getView().findViewById(R.id.ticketsRegistrationButton));
        BookingTest.waitForScreen(main, CartFragment.class);
        BookingTest.bookOne(main, "Olha", "Petrenko");
        WagonPlaceModel seat = BookingTest.places.get(0);
        RecyclerView list = main.findViewById(R.id.cartRecyclerView);
        click(list.getChildAt(0).findViewById(R.id.cancelButton));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCartSize(main, 1);
        idle();
        // The holder that showed the reservation now shows the ticket: its coach and seat, and no buy-back date.
        View card = list.getChildAt(0);
        // That reused holder must clear its buy-back text rather than keep the reservation's date.
        assertEquals(texts(card).toString(), "", ((TextView) card.findViewById(R.id.cartBuyBackTextView)).getText().toString());
        assertTrue(texts(card).toString(), texts(card).contains(
                main.getString(R.string.wagonPlaceNumberFormatString, seat.getWagon().getNumber(), seat.getPlaceNumber())));
    }
}
