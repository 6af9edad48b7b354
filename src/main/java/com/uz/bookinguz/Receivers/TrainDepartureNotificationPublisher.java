/*
 * Posts up to two prepared notifications carried as Parcelable extras under Day message and 2 Hour
 * message, then records the Intent's action in a process-wide static list. isScheduled lets other
 * code ask whether an action has already been received in this process. Each receipt also prunes
 * recorded actions whose embedded timestamp has fallen outside its time window.
 */
package com.uz.bookinguz.Receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.uz.bookinguz.utils.UtilHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TrainDepartureNotificationPublisher extends BroadcastReceiver
{
    /**
     * Held only in static memory, so the list starts empty again in a new process.
     */
    private static final List<String> scheduledActions = new ArrayList<>();

    /**
     * Expects each action to start with date_ or hourly_ followed by yyyy-MM-dd HH:mm:ss, parsed
     * in the device locale and time zone. The timestamp is read from just after the prefix length,
     * so the prefix must be at the very start.
     */
    private void removeExpiredActions() throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Iterator<String> iterator = scheduledActions.iterator();
        while (iterator.hasNext())
        {
            String action = iterator.next();

            if (action.contains("date_"))
            {
                Date scheduledDate = sdf.parse(action.substring("date_".length()));
                long delta = Math.abs(new Date().getTime() - scheduledDate.getTime());
                // Removes a date_ entry more than 24 hours away from now in either direction; the
                // continue keeps the hourly_ check from calling remove a second time on the same
                // element, which the iterator would reject.
                if (delta > (60L * 60L * 24L * 1000L))
                {
                    iterator.remove();
                    continue;
                }
            }

            if (action.contains("hourly_"))
            {
                Date scheduledDate = sdf.parse(action.substring("hourly_".length()));
                long delta = Math.abs(new Date().getTime() - scheduledDate.getTime());
                // hourly_ entries get a two-hour window: one stamped 90 minutes ago stays, and one
                // from three hours ago is removed.
                if (delta > (60L * 60L * 2L * 1000L))
                {
                    iterator.remove();
                }
            }
        }
    }

    public static boolean isScheduled(String action)
    {
        return scheduledActions.contains(action);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification is optional, and a missing id extra defaults to 0.
        Notification notification = intent.getParcelableExtra("Day message");
        if (notification != null)
            manager.notify(intent.getIntExtra("NotificationDayId", 0), notification);

        Notification notification2 = intent.getParcelableExtra("2 Hour message");
        if (notification2 != null)
            manager.notify(intent.getIntExtra("NotificationTwoHoursId", 0), notification2);

        // The action is recorded before pruning, so an action that has already expired is added
        // and removed in the same call.
        if (!TextUtils.isEmpty(intent.getAction()))
            scheduledActions.add(intent.getAction());

        // A ParseException stops pruning at the bad entry, which stays in the list together with
        // every entry after it.
        try
        {
            removeExpiredActions();
        }

        catch (ParseException e)
        {
            UtilHelper.logWarning("TrainDepartureNotificationPublisher", e.getMessage(), e);
        }
    }
}
