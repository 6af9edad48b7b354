/*
 * Reads booking timing settings into boxed Integers, so an absent key stays null and callers can
 * tell it apart from zero.
 */
package com.uz.bookinguz.Models.Json.Settings;

import com.google.gson.annotations.SerializedName;

public class BookingSettings
{
    @SerializedName("hour_of_day_notification")
    public Integer hourOfDayNotification;

    @SerializedName("hours_notification")
    public Integer hoursNotification;

    @SerializedName("max_calendar_date")
    public Integer maxCalendarDate;
}
