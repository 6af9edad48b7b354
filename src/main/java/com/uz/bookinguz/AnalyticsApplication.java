/*
 * Keeps one lazily created analytics Tracker for the whole application process.
 */
package com.uz.bookinguz;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.uz.bookinguz.Models.Settings.AnalyticsSettings;

public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls build only one Tracker. The settings are read
     * only on that first call; the tracker id and sample rate passed in later calls are ignored.
     */
    public synchronized Tracker getTracker(AnalyticsSettings trackerId) {
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            tracker = ga.newTracker(trackerId.getTrackerId());
            tracker.setSampleRate(trackerId.getSampleRate());
        }
        return tracker;
    }
}
