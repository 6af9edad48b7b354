package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.uz.bookinguz.Fragments.PaymentSelectTypeFragment;
import com.uz.bookinguz.Fragments.SignInFragment;
import com.uz.bookinguz.Models.SearchFilter;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlacesGroup;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.utils.AppComponent;

import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Payment from the cart's Pay: e-mail sign-in, payment type, card form, web payment, payment
 * error, and the Masterpass tab, against the booking-server stand-in (which declines payments).
 */
public class PaymentTest extends AppTest {

    /** Books one Kyiv - Lviv seat for tomorrow into the cart through the booking service the passenger screen calls. */
    private static void bookIntoCart(MainActivity_ main) throws Exception {
        BookingRepository booking = AppComponent.getInstance(main).getBookingRepository();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        Date date = day.getTime();
        Date late = new Date(date.getTime() + 86340000L);
        TrainModel train = booking.findTrains(AppComponent.getInstance(main).getRepository().findItem("2210001"),
                AppComponent.getInstance(main).getRepository().findItem("2210005"), date, date, late).get(0);
        WagonModel wagon = booking.findWagons(train, "2210001", "2210005").get(0);
        WagonPlacesGroup places = booking.reserveSeats(train, "2210001", "2210005", wagon);
        SearchFilter passenger = new SearchFilter();
        passenger.setSameDay(true);
        passenger.setNumber(places.getPlacesList().get(0).getPlaces().get(0));
        passenger.setStation("Ivan");
        passenger.setTime("Petrenko");
        assertNotNull(booking.bookTicket(train, "2210001", "2210005", wagon, passenger));
    }

    /** From the start: a booked seat, the cart icon, the cart's Pay, the e-mail sign-in screen. */
    private MainActivity_ toSignIn() throws Exception {
        final MainActivity_ main = startApp();
        bookIntoCart(main);
        idle();
        main.invalidateOptionsMenu();
        idle();
        shadowOf(main).clickMenuItem(R.id.menu_cart);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app ignores taps less than 0.5 s apart
        click(main.findViewById(R.id.paymentButton));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(main) instanceof SignInFragment;
            }
        });
        return main;
    }

    private static void signIn(MainActivity_ main, String email, boolean agree) {
        ((EditText) main.findViewById(R.id.emailEditText)).setText(email);
        ToggleButton agreement = (ToggleButton) main.findViewById(R.id.agreementSwitch);
        if (agreement.isChecked() != agree) {
            click(agreement);
        }
        click(main.findViewById(R.id.continueButton));
    }

    @Test
    public void emailRefusedWhenMalformedOrAgreementNotTicked() throws Exception {
        MainActivity_ main = toSignIn();
        signIn(main, "buyer@", true);
        assertTrue(shown(main) instanceof SignInFragment);
        assertEquals(main.getString(R.string.emailIsIncorrectString),
                String.valueOf(((android.support.design.widget.TextInputLayout) main.findViewById(R.id.email)).getError()));
        signIn(main, "buyer@example.com", false);
        assertTrue(shown(main) instanceof SignInFragment);
        assertEquals(main.getString(R.string.youShouldAcceptContract),
                String.valueOf(((ToggleButton) main.findViewById(R.id.agreementSwitch)).getError()));
        signIn(main, "buyer@example.com", true);
        assertTrue(shown(main) instanceof PaymentSelectTypeFragment);
    }
}
