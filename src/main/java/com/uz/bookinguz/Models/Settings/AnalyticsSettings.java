/*
 * Gives read access to the analytics tracker id and sample rate, and AppSettings implements it.
 */
package com.uz.bookinguz.Models.Settings;

public interface AnalyticsSettings
{
    String getTrackerId();

    double getSampleRate();
}
