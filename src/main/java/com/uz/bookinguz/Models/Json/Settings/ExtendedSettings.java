/*
 * Holds the full server settings payload, adding analytics values, two bank lists, feature
 * switches, a service mask, support contacts and per-language messages to BookingSettings. Every
 * field is a reference type, so a key missing from the JSON stays null, and
 * AppSettings.applySettings relies on that to keep its own defaults. The JSON keys mix cases, such
 * as message_RU and googleAnalytic_trackerId, and must match exactly.
 */
package com.uz.bookinguz.Models.Json.Settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtendedSettings extends BookingSettings
{
    @SerializedName("googleAnalytic_trackerId")
    public String googleAnalyticTrackerId;

    @SerializedName("googleAnalytic_sampleRate")
    public Double googleAnalyticSampleRate;

    @SerializedName("banks_for_less_android")
    public List<String> banksForLessAndroid;

    @SerializedName("supports_banks")
    public List<String> supportsBanks;

    @SerializedName("tickets_for_students_on")
    public Boolean ticketsForStudentsOn;

    @SerializedName("default_services")
    public Integer defaultServices;

    @SerializedName("message_for_CIS_tickets_on")
    public Boolean messageForCisTicketsOn;

    @SerializedName("support_skype")
    public String supportSkype;

    @SerializedName("tech_support_phone_number")
    public String techSupportPhoneNumber;

    @SerializedName("info_support_phone_number")
    public String infoSupportPhoneNumber;

    @SerializedName("message_RU")
    public String messageRu;

    @SerializedName("message_UK")
    public String messageUk;

    @SerializedName("message_EN")
    public String messageEn;
}
