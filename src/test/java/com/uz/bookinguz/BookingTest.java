/*
 * Drives the passenger form and the cart against the local booking server. Tests reach the form in
 * one of two ways: by tapping through the seat scheme (openCompartments, then pickSeats), or
 * through passengerScreen, which asks the booking repository for a train, a wagon and its free
 * places and hands them to SeatSelectionCallbacks as the seat screen does. passengerScreen leaves
 * the chosen train in the static train field and the seats in the inherited static places list,
 * and later assertions and CartTest read both, so they are valid only after such a call. post
 * changes the server's state directly, bypassing the app.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.uz.bookinguz.Fragments.CartFragment;
import com.uz.bookinguz.Fragments.TicketRegistrationFragment;
import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.Models.WagonPlacesModel;
import com.uz.bookinguz.booking.model.PassengerType;
import com.uz.bookinguz.booking.model.TicketType;
import com.uz.bookinguz.booking.model.WagonClass;
import com.uz.bookinguz.callbacks.SeatSelectionCallbacks;
import com.uz.bookinguz.dialogs.CaptchaDialog;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.utils.AppComponent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Passenger data, captcha and booking into the cart. */
public class BookingTest extends AppTest {
    /**
     * Station codes for the origin and destination of passengerScreen's default trip, of the
     * taken-seat request and of CartTest's free-place lookups; swapping them gives the return
     * direction.
     */
    static final String KYIV = "2210001", LVIV = "2210005";
    /**
     * The train found by the last passengerScreen call; it is static so that other test classes
     * can read it after bookOne.
     */
    static TrainModel train;

    /**
     * Picks the night train 091К from Kyiv to Lviv the day after tomorrow and the first free seats of
     * its first wagon through the calls the seat screen makes, and submits them as that screen does.
     */
    static TicketRegistrationFragment passengerScreen(final MainActivity_ main, int seats) {
        // The default trip runs from KYIV to LVIV on train "091К", searched on the day two days
        // after today.
        return passengerScreen(main, seats, KYIV, LVIV, "091К", 2);
    }

    static TicketRegistrationFragment passengerScreen(final MainActivity_ main, int seats, String a, String b,
                                                      String number, int days) {
        BookingRepository repo = AppComponent.getInstance(main).getBookingRepository();
        BookingDetailsModel from = new BookingDetailsModel(), to = new BookingDetailsModel();
        from.setCode(a);
        to.setCode(b);
        // The search window runs from 00:00 to 23:00 of the day `days` after today, and start is
        // passed as both of findTrains' first two dates; seconds and milliseconds keep the current
        // clock's values.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        Date start = day.getTime();
        day.set(Calendar.HOUR_OF_DAY, 23);
        // The loop keeps the last train in the results whose number matches; if none matches,
        // train keeps whatever an earlier call left in it.
        for (TrainModel found : repo.findTrains(from, to, start, start, day.getTime())) {
            train = number.equals(found.getTrainNumber()) ? found : train;
        }
        // The wagon class is read from the train's first carriage type, the wagon is the first one
        // findWagons returns, and the free places come from the first place list reserveSeats
        // returns for that wagon.
        WagonInfo type = train.getCarriages().get(0);
        WagonModel wagon = repo.findWagons(train, a, b).get(0);
        WagonPlacesModel free = repo.reserveSeats(train, a, b, wagon).getPlacesList().get(0);
        places = new ArrayList<WagonPlaceModel>();
        // The loop takes the first `seats` place numbers in list order; for example, seats = 2
        // uses indices 0 and 1, and a larger count than the list holds makes get(i) throw.
        for (int i = 0; i < seats; i++) {
            WagonPlaceModel place = new WagonPlaceModel();
            place.setWagon(wagon);
            place.setPlaceNumber(free.getPlaces().get(i));
            place.setSeatType(free.getWagonNumber());
            places.add(place);
        }
        // onSubmit gets its own copy of the list, so the static places list is unaffected by
        // anything the callback does to its argument.
        new SeatSelectionCallbacks(main).onSubmit(train, a, b, WagonClass.fromSymbol(type.getName()),
                type.getCode(), new ArrayList<WagonPlaceModel>(places));
        // The method returns only once the passenger form is on top and its seat label holds text.
        return passengerForm(main);
    }

    /** Books one passenger on the first free seat and waits for the cart. */
    static void bookOne(MainActivity_ main, String first, String last) {
        buy(main, passengerScreen(main, 1), first, last);
    }

    /**
     * The wait succeeds only if the most recent toast matches, so an earlier matching toast that
     * another toast has replaced does not count; waitFor gives up after 20 seconds.
     */
    static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void booksTwoPassengersOneAChildIntoTheCart() {
        final MainActivity_ main = openCompartments();
        final TicketRegistrationFragment f = pickSeats(main, 2);
        typeName(f, "Ivan", "Petrenko");
        click(f.getView().findViewById(R.id.ticketsRegistrationButton));
        // The form handles one passenger at a time: after the first tap, the test waits until the
        // screen shows the second seat's label in wagonPlaceNumberFormatString before reusing the
        // same form.
        final String second = main.getString(R.string.wagonPlaceNumberFormatString, places.get(1).getWagon().getNumber(),
                places.get(1).getPlaceNumber());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screenText(main).contains(second);
            }
        });
        typeName(f, "Olha", "Petrenko");
        ((Spinner) f.getView().findViewById(R.id.ticketTypeSpinner)).setSelection(1);
        // Spinner index 1 chooses the child ticket type, which the cart is later checked to record
        // as PassengerType.Child; idling lets the form react before the birthday is typed.
        idle();
        Calendar born = Calendar.getInstance();
        // The birthday is ten years before today, typed as digits in ddMMyyyy order.
        born.add(Calendar.YEAR, -10);
        ((EditText) f.getView().findViewById(R.id.birthdayEditText)).setText(
                new SimpleDateFormat("ddMMyyyy", Locale.US).format(born.getTime()));
        click(f.getView().findViewById(R.id.ticketsRegistrationButton));
        waitForScreen(main, CartFragment.class);
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.cartRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Surrounding the name with " | " makes it match only a text view holding exactly that
        // name, since screenText joins the views' texts with that separator.
        assertTrue(screenText(main), screenText(main).contains(" | Ivan Petrenko | "));
        assertEquals(PassengerType.Full, cart(main).get(0).getPassengerType());
        assertEquals(TicketType.Normal, cart(main).get(0).getKind());
        assertEquals("Olha", cart(main).get(1).getFirstName());
        assertEquals(PassengerType.Child, cart(main).get(1).getPassengerType());
    }

    @Test
    public void aReservationGoesIntoTheCartAsAReservation() {
        MainActivity_ main = openCompartments();
        TicketRegistrationFragment f = pickSeats(main, 1);
        typeName(f, "Ivan", "Petrenko");
        // Choosing the booking radio button turns the purchase into a reservation: the ticket's
        // kind becomes Reserve and the cart shows its buy-back view.
        click(f.getView().findViewById(R.id.bookingRadioButton));
        click(f.getView().findViewById(R.id.ticketsRegistrationButton));
        waitForScreen(main, CartFragment.class);
        assertEquals(TicketType.Reserve, cart(main).get(0).getKind());
        assertTrue(screenText(main), main.findViewById(R.id.cartBuyBackTextView).isShown());
    }

    @Test
    public void aCaptchaIsAskedAndAnswered() {
        // The captcha demand lives on the static server that all tests in the class share, so the
        // finally block switches it off again even when an assertion fails.
        server.setCaptchaRequired(true);
        try {
            MainActivity_ main = openCompartments();
            final TicketRegistrationFragment f = pickSeats(main, 1);
            typeName(f, "Ivan", "Petrenko");
            click(f.getView().findViewById(R.id.ticketsRegistrationButton));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return f.getChildFragmentManager().findFragmentByTag("CaptchaDialog") != null;
                }
            });
            // Idling once more after the dialog is found lets it build its views before they are
            // read.
            idle();
            CaptchaDialog dialog = (CaptchaDialog) f.getChildFragmentManager().findFragmentByTag("CaptchaDialog");
            // The dialog's fields are reached through the captcha field's root view, and the
            // answer typed is the one the server produced last.
            View form = dialog.getDialog().findViewById(R.id.captchaEditText).getRootView();
            ((EditText) form.findViewById(R.id.captchaEditText)).setText(server.lastCaptchaAnswer());
            click(form.findViewById(R.id.sendCaptchaButton));
            waitForScreen(main, CartFragment.class);
            assertEquals(1, cart(main).size());
        } finally {
            server.setCaptchaRequired(false);
        }
    }

    @Test
    public void aTakenSeatIsRefusedWithItsMessage() throws Exception {
        MainActivity_ main = startApp();
        TicketRegistrationFragment f = passengerScreen(main, 1);
        WagonPlaceModel seat = places.get(0);
        // Someone else buys the seat meanwhile.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(train.getTravelDate());
        // Reserving the same train, wagon and seat under another name directly on the server means
        // the app's submit finds the seat already gone; the date is the train's travel date as
        // yyyy-MM-dd.
        post("{\"tran_id\":\"reserve\",\"data\":{\"from_code\":\"" + KYIV + "\",\"to_code\":\"" + LVIV
                + "\",\"date\":\"" + date + "\",\"train\":\"" + train.getTrainNumber() + "\",\"wagon_number\":"
                + seat.getWagon().getNumber() + ",\"place\":\"" + seat.getPlaceNumber()
                + "\",\"first_name\":\"Taras\",\"last_name\":\"Koval\"}}");
        typeName(f, "Ivan", "Petrenko");
        click(f.getView().findViewById(R.id.ticketsRegistrationButton));
        // The toast names the place number, then the wagon number; afterwards the form must still
        // be on top and the cart must be empty.
        waitForToast(main.getString(R.string.selectedPlaceIsTakenString, seat.getPlaceNumber(),
                String.valueOf(seat.getWagon().getNumber())));
        assertTrue(shown(main) instanceof TicketRegistrationFragment);
        assertEquals(0, cart(main).size());
    }

    @Test
    public void anEmptyPassengerNameIsRefusedBeforeAnyRequest() {
        MainActivity_ main = openCompartments();
        TicketRegistrationFragment f = pickSeats(main, 1);
        typeName(f, "", "Petrenko");
        // Clearing earlier toasts lets assertNull below catch any toast the submit might raise.
        ShadowToast.reset(); // the search's "Please wait"
        click(f.getView().findViewById(R.id.ticketsRegistrationButton));
        idle();
        android.support.design.widget.TextInputLayout first = f.getView().findViewById(R.id.firstName);
        // The error is set on the TextInputLayout that wraps the field; no toast and an empty cart
        // together show that the form was stopped locally.
        assertEquals(main.getString(R.string.emptyFirstNameMessageString), String.valueOf(first.getError()));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, cart(main).size());
    }

    @Test
    public void aChildTooOldIsRefusedWithItsMessage() {
        MainActivity_ main = openCompartments();
        TicketRegistrationFragment f = pickSeats(main, 1);
        typeName(f, "Olha", "Petrenko");
        ((Spinner) f.getView().findViewById(R.id.ticketTypeSpinner)).setSelection(1);
        idle();
        ((EditText) f.getView().findViewById(R.id.birthdayEditText)).setText("01012000");
        // A child ticket with a birthday too far back is refused with the childCISError toast, and
        // nothing reaches the cart.
        click(f.getView().findViewById(R.id.ticketsRegistrationButton));
        waitForToast(main.getString(R.string.childCISError));
        assertEquals(0, cart(main).size());
    }

    @Test
    public void aPassengerPaidForIsSuggestedNextTime() {
        MainActivity_ main = startApp();
        bookOne(main, "Ivan", "Petrenko");
        // After the payment tap, typing the first two letters of the name must open the suggestion
        // popup.
        click(main.findViewById(R.id.paymentButton));
        TicketRegistrationFragment f = passengerScreen(main, 1);
        AutoCompleteTextView name = f.getView().findViewById(R.id.firstNameAutoComplateText);
        name.setText("iv");
        idle();
        assertTrue(name.isPopupShowing());
        // The first suggestion row is built through the CursorAdapter directly, and clicking its
        // passengerName view must fill both name fields.
        View row = ((android.widget.CursorAdapter) name.getAdapter()).getView(0, null, (android.view.ViewGroup) name.getParent());
        click(row.findViewById(R.id.passengerName));
        assertEquals("Ivan", name.getText().toString());
        assertEquals("Petrenko", ((EditText) f.getView().findViewById(R.id.lastNameEditText)).getText().toString());
    }

    /**
     * Reading the response code sends the request; anything other than HTTP 200 fails the test,
     * and the response stream is closed afterwards.
     */
    static void post(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
