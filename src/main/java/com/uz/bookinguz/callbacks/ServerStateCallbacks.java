/*
 * Turns DateRangeSelector results into local broadcasts inside the app, sent through the Context
 * given at construction. Cancelling sends a bare StartServerReceiveFilter intent. Selecting a date
 * sends StopServerTimeUpdatedReceiveFilter with the Date as a serializable extra under
 * StopTimeKey, so receivers must register for these exact action strings.
 */
package com.uz.bookinguz.callbacks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.uz.bookinguz.services.DateRangeSelector;

import java.util.Date;

public class ServerStateCallbacks implements DateRangeSelector.DateRangeListener {
    private Context context;

    public ServerStateCallbacks(Context context) {
        this.context = context;
    }

    @Override
    public void onCancel() {
        Intent intent = new Intent("StartServerReceiveFilter");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onDateSelected(Date from) {
        Intent intent = new Intent("StopServerTimeUpdatedReceiveFilter");
        intent.putExtra("StopTimeKey", from);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
