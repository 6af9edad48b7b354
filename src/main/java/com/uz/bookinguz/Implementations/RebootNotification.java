/*
 * On each received broadcast, builds a DataProvider over the context's content resolver with a
 * JsonSerializer, hands it to a NotificationScheduler and enables that scheduler.
 */
package com.uz.bookinguz.Implementations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RebootNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(RebootNotification.class.getSimpleName(), "AfterReboot");
        DataProvider localDatabase = new DataProvider(context.getContentResolver(), new JsonSerializer());
        NotificationScheduler notificationScheduler = new NotificationScheduler(context, localDatabase);
        notificationScheduler.setEnabled(true);
    }
}
