/*
 * Schedules and cancels train departure reminders as AlarmManager broadcasts to
 * TrainDepartureNotificationPublisher, reading each ticket as JSON from the ticket content
 * provider. setEnabled loads tickets that have not yet arrived and were not returned, in departure
 * order, and passes each one to showRoute. showRoute sets up to two alarms: a day-ahead one whose
 * action is "date_" plus the departure string, and an hours-ahead one whose action is "hourly_"
 * plus that string. showTitle cancels both alarms for a departure string, and rescheduleLocal
 * calls it for every ticket with IsLocal=0. Each showRoute call overwrites the calendar fields, so
 * calls on one instance must not overlap.
 */
package com.uz.bookinguz.Implementations;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.uz.bookinguz.Activities.SplashScreenActivity_;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Models.Json.Settings.ExtendedSettings;
import com.uz.bookinguz.Models.Settings.AppSettings;
import com.uz.bookinguz.Receivers.TrainDepartureNotificationPublisher;
import com.uz.bookinguz.Sqlite.UzContract;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.JsonConverter;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.services.ResultCallback;
import com.uz.bookinguz.utils.TimeDeltaHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationScheduler implements ResultCallback {

    /**
     * A ticket's departure string must match this pattern or showRoute schedules nothing. The raw
     * string also forms the alarm action suffix, so a given ticket always maps to the same two
     * actions.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private final Calendar dayNotificationTime = new GregorianCalendar(TimeZone.getDefault());
    private final Calendar hourNotificationTime = new GregorianCalendar(TimeZone.getDefault());
    private final Calendar now = new GregorianCalendar(TimeZone.getDefault());
    private final LocalDatabase settings;
    private Context context;
    private Calendar departureTime;

    public NotificationScheduler(Context context, LocalDatabase db) {
        settings = db;
        this.context = context;
    }

    private Notification buildNotification(String title, String message) {
        Intent resultIntent = new Intent(context, SplashScreenActivity_.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("TimeNotification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the most recent build.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentTitle(title).setContentText(message).setAutoCancel(true).setLights(Color.BLUE, 1000, 500).setContentIntent(resultPendingIntent);
        // Lollipop and later use ic_app_logo for both icons; older versions use uz_logo_png.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_app_logo);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_logo));
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        } else {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.uz_logo_png));
            mBuilder.setSmallIcon(R.drawable.uz_logo_png);
        }
        return mBuilder.build();
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result means
     * a matching one exists. Matching compares action and target but not extras, so the action
     * string alone identifies a ticket's alarm.
     */
    private boolean isAlarmScheduled(Intent intent) {
        PendingIntent result = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        return result != null;
    }

    public void rescheduleLocal() {
        ContentResolver cr = context.getContentResolver();
        // Each row's Data column holds ticket JSON, and its departure string is the key used to
        // cancel that ticket's alarms.
        Cursor path = cr.query(UzContract.TicketColumns.CONTENT_URI, null, "IsLocal=0", null, null);

        if (path != null) {
            try {
                if (path.moveToFirst()) {
                    JsonConverter converter = new JsonSerializer();
                    do {
                        OrderTicket ticket = converter.fromJson(path.getString(path.getColumnIndex("Data")), OrderTicket.class);
                        showTitle(ticket.fromStation.date);
                    } while (path.moveToNext());
                }
            } finally {
                path.close();
            }
        }
    }

    @Override
    public void showRoute(OrderTicket ticket, boolean afterReboot) {
        // Taken once, so both reminders are measured against the same instant.
        now.setTime(new Date());
        AppSettings settings = new AppSettings();
        // Stored settings JSON, when present, is applied before reminder times are computed.
        if (!TextUtils.isEmpty(this.settings.getVersion())) {
            ExtendedSettings extendedSettings = new JsonSerializer().fromJson(this.settings.getVersion(), ExtendedSettings.class);
            settings.applySettings(extendedSettings);
        }
        try {
            // An unparseable departure string returns here, before any alarm is set.
            departureTime = Calendar.getInstance();
            departureTime.setTime(dateFormat.parse(ticket.fromStation.date));
        } catch (ParseException e) {
            return;
        }
        // The day reminder sits getHourOfDayNotification hours before departure, and the hours
        // reminder sits getHoursNotification hours before it.
        dayNotificationTime.setTimeInMillis(departureTime.getTimeInMillis());
        dayNotificationTime.add(Calendar.HOUR_OF_DAY, -settings.getHourOfDayNotification());
        hourNotificationTime.setTimeInMillis(departureTime.getTimeInMillis());
        hourNotificationTime.add(Calendar.HOUR_OF_DAY, -settings.getHoursNotification());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        // With afterReboot the block is also entered when the day reminder time has already
        // passed; the reminder is then set only if clamping below moves it after now.
        if ((departureTime != null && dayNotificationTime.before(departureTime)) || (afterReboot && now.after(dayNotificationTime))) {
            // Keep the day reminder between 8:00 and 22:00
            if (dayNotificationTime.get(Calendar.HOUR_OF_DAY) < 8) {
                dayNotificationTime.set(Calendar.HOUR_OF_DAY, 8);
                dayNotificationTime.set(Calendar.MINUTE, 0);
            }
            // For example, a 23:30 departure with a 1-hour offset gives 22:30, which moves to
            // 08:00 the next day; that is after departure, so the check below drops it.
            if (dayNotificationTime.get(Calendar.HOUR_OF_DAY) >= 22) {
                dayNotificationTime.add(Calendar.DAY_OF_YEAR, 1);
                dayNotificationTime.set(Calendar.HOUR_OF_DAY, 8);
                dayNotificationTime.set(Calendar.MINUTE, 0);
            }
            String title = context.getString(R.string.titleNotificationString) + " " + ticket.train;
            String message = context.getString(R.string.notificationString);
            Notification notification = buildNotification(title, message);
            if (dayNotificationTime.before(departureTime) && now.before(dayNotificationTime)) {
                Intent intent = new Intent(context, TrainDepartureNotificationPublisher.class);
                if (notification != null) {
                    // The action is set before the lookup because PendingIntent matching uses it;
                    // the id and the Notification travel as extras for the receiver.
                    intent.setAction("date_".concat(ticket.fromStation.date));
                    intent.putExtra("NotificationDayId", 2);
                    intent.putExtra("Day message", notification);
                    // Both the system's PendingIntent and the publisher's own record must be
                    // absent, so calling showRoute again for the same ticket does not add a second
                    // alarm.
                    if (!isAlarmScheduled(intent) && !TrainDepartureNotificationPublisher.isScheduled(intent.getAction())) {
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // The wall-clock gap to the reminder is added to elapsedRealtime, so the
                        // alarm fires after that interval even if the clock is changed, and it
                        // wakes the device.
                        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (dayNotificationTime.getTimeInMillis() - now.getTimeInMillis()), pendingIntent);
                    }
                }
            }
        }
        // No hours-ahead reminder once the train has departed.
        if (!now.before(departureTime)) return;
        String title = context.getString(R.string.titleNotificationString) + " " + ticket.train;
        String message = context.getString(R.string.notificationString);

        Intent intent = new Intent(context, TrainDepartureNotificationPublisher.class);
        intent.putExtra("NotificationTwoHoursId", 1);
        intent.setAction("hourly_".concat(ticket.fromStation.date));
        long time = 0;
        // For example, a departure 90 minutes away with a 2-hour offset puts the reminder 30
        // minutes in the past, so the else branch fires it 5 seconds from now.
        if (now.before(hourNotificationTime)) {
            time = SystemClock.elapsedRealtime() + (hourNotificationTime.getTimeInMillis() - now.getTimeInMillis());
        } else {
            // Reminder time already passed: fire shortly
            time = SystemClock.elapsedRealtime() + 5000;
        }
        intent.putExtra("2 Hour message", buildNotification(title, message));
        // This uses the same duplicate guard as the day alarm; the different action keeps the two
        // alarms apart.
        if (!isAlarmScheduled(intent) && !TrainDepartureNotificationPublisher.isScheduled(intent.getAction())) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
        }
    }

    @Override
    public void showTitle(String key) {
        Intent intent = new Intent(context, TrainDepartureNotificationPublisher.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        // Each action is rebuilt with the same target and request code, so getBroadcast returns
        // the matching PendingIntent. am.cancel stops the alarm, and PendingIntent.cancel removes
        // it, so isAlarmScheduled later reports false and showRoute can schedule again. If none
        // exists, FLAG_UPDATE_CURRENT creates one, which is cancelled at once.
        intent.setAction("date_".concat(key));
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pending != null) {
            am.cancel(pending);
            pending.cancel();
        }

        intent.setAction("hourly_".concat(key));
        pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pending != null) {
            am.cancel(pending);
            pending.cancel();
        }
    }

    @Override
    public void setEnabled(boolean afterReboot) {
        Log.d("NotificationManager", "AfterReboot");
        TimeDeltaHelper.init(context);
        ContentResolver cr = context.getContentResolver();
        // Only tickets whose arrival time, compared with the current epoch milliseconds, is not
        // yet past and that are not returned are scheduled, ordered by departure time.
        String select = "(arrive_time>=?) AND (is_returned=0)";
        String[] args = new String[]{String.valueOf(System.currentTimeMillis())};
        Cursor path = cr.query(UzContract.TicketColumns.CONTENT_URI, null, select, args, "depart_time");
        if (path != null) {
            try {
                if (path.moveToFirst()) {
                    JsonConverter converter = new JsonSerializer();
                    do {
                        OrderTicket ticket = converter.fromJson(path.getString(path.getColumnIndex("Data")), OrderTicket.class);
                        showRoute(ticket, afterReboot);
                    } while (path.moveToNext());
                }
            } finally {
                path.close();
            }
        }
    }
}
