package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.uz.bookinguz.Fragments.MyTicketsFragment;
import com.uz.bookinguz.res.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Departure notifications: alarms for bought tickets, the notification, its tap, after a reboot. */
public class NotificationsTest extends AppTest {

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static List<String> alarmActions() {
        List<String> out = new ArrayList<String>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            out.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        Collections.sort(out);
        return out;
    }

    /** Logs the seeded user in; its coming trips get their alarms. */
    MainActivity_ loginAndWaitForAlarms() {
        MainActivity_ main = startApp();
        MyTicketsTest.login(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return alarmActions().size() == 4;
            }
        });
        String actions = alarmActions().toString();
        // The seeded user's two coming trips, each with a day-ahead and an hours-ahead reminder.
        assertEquals(actions, 2, actions.split("date_").length - 1);
        assertEquals(actions, 2, actions.split("hourly_").length - 1);
        return main;
    }

    /** Logs in and fires the first alarm; returns the notification it posted. */
    Notification firstNotification() {
        loginAndWaitForAlarms();
        ScheduledAlarm first = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(first);
        idle();
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void boughtTicketsGetAlarmsWhoseNotificationIsPosted() {
        Notification posted = firstNotification();
        // The first alarm is the day-ahead reminder of the earliest trip, train 743Д.
        assertTrue(shadowOf(posted).getContentTitle().toString().endsWith("743Д"));
    }

    @Test
    public void tappingTheNotificationOpensTheActualTab() throws Exception {
        firstNotification().contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only what the tap starts from here on (the first run's permission request is left behind).
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final MainActivity_ main = startApp(tap);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(main) instanceof MyTicketsFragment;
            }
        });
        idle();
        assertEquals(1, ((TabLayout) main.findViewById(R.id.myTicketsTabLayout)).getSelectedTabPosition());
        assertTrue(screenText(main).contains("UID 10002000-30004000-4002"));
    }

    @Test
    public void aRebootSchedulesTheAlarmsAgain() {
        loginAndWaitForAlarms();
        List<String> before = alarmActions();
        // The system drops alarms and their pending intents when the device restarts. The second
        // restart finds no server settings stored: the reminders take the default hours.
        for (int boot = 0; boot < 2; boot++) {
            for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                ((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
                alarm.operation.cancel();
            }
            if (boot == 1) {
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "config").delete();
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
            assertEquals(before, alarmActions());
        }
    }

    @Test
    public void logoutCancelsTheAlarms() {
        MainActivity_ main = loginAndWaitForAlarms();
        // The cabinet shows after login.
        click(main.findViewById(R.id.logoutButton));
        assertEquals("[]", alarmActions().toString());
    }
}
