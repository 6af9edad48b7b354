/*
 * Loads server configuration into AppSettings and tracks the server time and the stop time that
 * come back with each response. show requests the configuration for the app's version name and
 * applies a non-empty reply to the settings. setListener hooks into the server client so that each
 * response's stop-time text either sets stopTime and calls onDateSelected, or, when the text is
 * empty, clears a previously set stopTime and calls onCancel. getFromDate parses the last server
 * time as UTC, and getToDate returns stopTime.
 */
package com.uz.bookinguz.Implementations;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.uz.bookinguz.Models.Json.Settings.ExtendedSettings;
import com.uz.bookinguz.Models.Settings.AppSettings;
import com.uz.bookinguz.services.ApiClient;
import com.uz.bookinguz.services.DateRangeSelector;
import com.uz.bookinguz.services.JsonConverter;
import com.uz.bookinguz.services.JsonRequestFactory;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.services.SessionClient;
import com.uz.bookinguz.utils.UtilHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


public class ServerManager implements DateRangeSelector {

    /**
     * This static formatter is separate from RequestExecutor's. Its zone changes between uses, so
     * each use sets the zone while holding the lock.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private final SessionClient serverClient;
    private final LocalDatabase configStore;
    private final JsonRequestFactory requestBuilder;
    private final JsonConverter jsonParser;

    private AppSettings config;
    /**
     * Version name from the package info. It is "default" if the package is not found, and null
     * when UtilHelper.getContext() returns null.
     */
    private String appVersion;

    private DateRangeListener listener;
    /**
     * Last stop time parsed from a response. It is null until one arrives, and an empty message
     * sets it back to null.
     */
    private Date stopTime;


    public ServerManager(SessionClient serverClient, LocalDatabase configStore, JsonRequestFactory requestBuilder, JsonConverter jsonParser) {
        this.serverClient = serverClient;
        this.configStore = configStore;
        this.requestBuilder = requestBuilder;
        this.jsonParser = jsonParser;

        // Starts as an empty AppSettings and is never reassigned, so getSearchParams never returns
        // null.
        config = new AppSettings();

        Context context = UtilHelper.getContext();

        if (context != null) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "default";
            }
        }
    }


    @Override
    public void show() {

        // Any exception from a request, the parse or the store is logged and swallowed, so the
        // settings keep their previous values.
        try {
            String responseText = serverClient.buildRequestBody(requestBuilder.buildSchemeRequest(appVersion));

            if (TextUtils.isEmpty(responseText)) {
                // When the first reply is empty, a second request is sent for version "default",
                // and that reply is passed to removeByKey.
                configStore.removeByKey(serverClient.buildRequestBody(requestBuilder.buildSchemeRequest("default")));
            }

            if (!TextUtils.isEmpty(responseText)) {
                ExtendedSettings configuration = jsonParser.fromJson(responseText, ExtendedSettings.class);
                // Updates the shared config object in place, so callers already holding it from
                // getSearchParams see the new values.
                config.applySettings(configuration);
                configStore.removeByKey(responseText);
            }

        } catch (Exception e) {
            UtilHelper.logMessage("ServerManager", e.getMessage());
        }
    }


    @Override
    public void setListener(DateRangeListener listener) {
        // Each call registers a new callback on the server client. The callback reads the listener
        // field when a message arrives, so a later setListener(null) silences it.
        this.listener = listener;

        serverClient.setCallback(new ApiClient.MessageListener() {

            @Override
            public void onMessage(String message) {
                if (ServerManager.this.listener != null) {
                    if (TextUtils.isEmpty(message)) {
                        // onCancel fires only when an empty message follows a set stop time, so
                        // repeated empty messages call it once.
                        if (stopTime != null) {
                            ServerManager.this.listener.onCancel();
                            stopTime = null;
                        }
                    } else {

                        try {
                            // The server time is UTC; the stop time is read in the device
                            // default zone. An unparseable message leaves stopTime unchanged and
                            // the listener is not called.
                            synchronized (dateTimeFormat) {
                                dateTimeFormat.setTimeZone(TimeZone.getDefault());
                                stopTime = dateTimeFormat.parse(message);
                            }
                            // Fires for every non-empty message that parses, even when the time
                            // has not changed.
                            ServerManager.this.listener.onDateSelected(stopTime);
                        } catch (ParseException ex) {
                            UtilHelper.logMessage("ServerManager", "[ERROR] can't parse server stop time");
                        }
                    }
                }
            }
        });
    }


    @Override
    public AppSettings getSearchParams() {
        // Returns the same object that show updates, not a copy.
        return config;
    }


    @Override
    public Date getFromDate() {

        Date time;

        try {
            // The zone is set back to UTC here because the setListener callback switches this same
            // formatter to the device zone.
            synchronized (dateTimeFormat) {
                dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                time = dateTimeFormat.parse(serverClient.getSessionId());
            }
        } catch (Exception e) {
            // A null or unparseable session id yields null instead of an exception.
            UtilHelper.logMessage("ServerManager", "[ERROR] getServerTime exception");
            time = null;
        }

        return time;
    }


    @Override
    public Date getToDate() {
        return stopTime;
    }
}
