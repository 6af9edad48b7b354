/*
 * Holds the app's runtime settings, which start from built-in defaults and are overwritten field
 * by field when applySettings receives server ExtendedSettings. An incoming value replaces the
 * current one only if it passes that field's own check, so a partial or out-of-range payload
 * leaves the other values alone. Repeated calls layer on top of each other. The getters hand back
 * the stored values directly, including the list objects, and the analytics pair is also reachable
 * through AnalyticsSettings.
 */
package com.uz.bookinguz.Models.Settings;

import android.text.TextUtils;

import com.uz.bookinguz.Models.Json.Settings.ExtendedSettings;
import com.uz.bookinguz.booking.model.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class AppSettings implements AnalyticsSettings
{
    /**
     * applySettings replaces either timing only with a value above zero, so a server 0 or a
     * negative number keeps the current one.
     */
    private int hourOfDayNotification = 24;
    private int hoursNotification = 2;

    /**
     * applySettings replaces this only with a positive server value; 0 keeps the default of 60.
     */
    private int maxCalendarDate = 60;

    private String trackerId = "UA-XXXXXXXX-X";
    /**
     * Kept within 0 to 100 inclusive: a server value of 150 or -1 is ignored and the current rate
     * stays.
     */
    private double sampleRate = 100;
    private List<String> banksForLessAndroid = new ArrayList<>();

    private boolean ticketsForStudentsOn = true;
    private boolean messageForCisTicketsOn = true;
    /**
     * applySettings replaces this with whatever list ServiceType.fromMask builds from the server's
     * defaultServices mask.
     */
    private List<ServiceType> amenities = new ArrayList<>();

    private String messageRu = null;
    private String messageUk = null;
    private String messageEn = null;

    /**
     * Stays null until a payload supplies supports_banks, so readers of getSupportedBanks must
     * handle null.
     */
    private List<String> supportedBanks;

    private String supportSkype = "support_chat_user";
    private String techSupportPhone = "+38 (000) 000-0001";
    private String infoSupportPhone = "+38 (000) 000-0002";

    /**
     * Seeds the defaults that applySettings may later replace: one bank code in the bank list and
     * linens in amenities.
     */
    public AppSettings()
    {
        banksForLessAndroid.add("105");
        amenities.add(ServiceType.Linens);
    }

    public int getMaxCalendarDate()
    {
        return maxCalendarDate;
    }

    /**
     * Expects a non-null argument. Tracker id and messages are taken only when non-empty, the
     * support contacts whenever they are non-null, and lists and booleans whenever they are
     * non-null.
     */
    public void applySettings(ExtendedSettings appSettings)
    {
        if(appSettings.maxCalendarDate != null && appSettings.maxCalendarDate > 0)
            maxCalendarDate = appSettings.maxCalendarDate;

        if (appSettings.googleAnalyticSampleRate != null
                && appSettings.googleAnalyticSampleRate >= 0
                && appSettings.googleAnalyticSampleRate <= 100)
        {
            sampleRate = appSettings.googleAnalyticSampleRate;
        }
        if (!TextUtils.isEmpty(appSettings.googleAnalyticTrackerId))
            trackerId = appSettings.googleAnalyticTrackerId;

        // The incoming list object is stored itself, so later changes to it show through
        // getBanksForLessAndroid.
        if (appSettings.banksForLessAndroid != null)
            banksForLessAndroid = appSettings.banksForLessAndroid;

        if(appSettings.supportsBanks != null)
            supportedBanks = appSettings.supportsBanks;

        if (appSettings.ticketsForStudentsOn != null)
            ticketsForStudentsOn = appSettings.ticketsForStudentsOn;

        if(appSettings.defaultServices != null)
            amenities = ServiceType.fromMask(appSettings.defaultServices);

        if(appSettings.messageForCisTicketsOn != null)
            messageForCisTicketsOn = appSettings.messageForCisTicketsOn;

        if(appSettings.hourOfDayNotification != null && appSettings.hourOfDayNotification > 0)
            hourOfDayNotification = appSettings.hourOfDayNotification;

        if(appSettings.hoursNotification != null && appSettings.hoursNotification > 0)
            hoursNotification = appSettings.hoursNotification;

        // A message stays null until non-empty text arrives, and an empty string from the server
        // does not clear an earlier message.
        if(!TextUtils.isEmpty(appSettings.messageRu))
            messageRu = appSettings.messageRu;
        if(!TextUtils.isEmpty(appSettings.messageUk))
            messageUk = appSettings.messageUk;
        if(!TextUtils.isEmpty(appSettings.messageEn))
            messageEn = appSettings.messageEn;

        // Unlike the messages, these contacts accept an empty string, which then replaces the
        // default.
        if (appSettings.supportSkype != null)
            supportSkype = appSettings.supportSkype;

        if (appSettings.techSupportPhoneNumber != null)
            techSupportPhone = appSettings.techSupportPhoneNumber;

        if (appSettings.infoSupportPhoneNumber != null)
            infoSupportPhone = appSettings.infoSupportPhoneNumber;

    }

    public int getHourOfDayNotification()
    {
        return hourOfDayNotification;
    }

    public int getHoursNotification()
    {
        return hoursNotification;
    }

    @Override
    public String getTrackerId()
    {
        return trackerId;
    }

    @Override
    public double getSampleRate()
    {
        return sampleRate;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter these settings.
     */
    public List<String> getBanksForLessAndroid()
    {
        return banksForLessAndroid;
    }

    public boolean isTicketsForStudentsOn()
    {
        return ticketsForStudentsOn;
    }

    public List<ServiceType> getAmenities()
    {
        return amenities;
    }

    public List<String> getSupportedBanks()
    {
        return supportedBanks;
    }

    public boolean isMessageForCisTicketsOn()
    {
        return messageForCisTicketsOn;
    }

    public String getMessageRu()
    {
        return messageRu;
    }

    public String getMessageUk()
    {
        return messageUk;
    }

    public String getMessageEn()
    {
        return messageEn;
    }

    public String getSupportSkype()
    {
        return supportSkype;
    }

    public String getTechSupportPhone()
    {
        return techSupportPhone;
    }

    public String getInfoSupportPhone()
    {
        return infoSupportPhone;
    }
}
