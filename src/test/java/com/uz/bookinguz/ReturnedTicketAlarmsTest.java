/*
 * Logs in with NotificationsTest's helper, which waits for departure alarms, then returns the next
 * trip's ticket through MyTicketsTest's helper. It checks that only the later trip's date and
 * hourly alarms remain.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;

import com.uz.bookinguz.res.R;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Returning a ticket cancels its departure alarms (own class: it changes the server's tickets). */
public class ReturnedTicketAlarmsTest extends AppTest {

    @Test
    public void aReturnedTicketsAlarmsAreCancelled() {
        MainActivity_ main = new NotificationsTest().loginAndWaitForAlarms();
        // The fourth action names the later trip. Its part after "hourly_" builds the expected
        // list.
        String later = NotificationsTest.alarmActions().get(3).substring("hourly_".length());
        MyTicketsTest.openReturnOfTheNextTrip(main);
        click(main.findViewById(R.id.confirmButton));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NotificationsTest.alarmActions().size() == 2;
            }
        });
        assertEquals("[date_" + later + ", hourly_" + later + "]", NotificationsTest.alarmActions().toString());
    }
}
