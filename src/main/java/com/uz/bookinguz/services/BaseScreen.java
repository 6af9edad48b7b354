/*
 * Abstract base for a host screen that also acts as a KeyValueStore. Subclasses supply Activity
 * and Context access, locale switching, progress and message display, logging, orientation,
 * restart and finish, foreground and network checks, and date formatting.
 */
package com.uz.bookinguz.services;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.a.api.KeyValueStore;

import java.text.DateFormat;
import java.util.Locale;

public abstract class BaseScreen implements KeyValueStore {
    public abstract void setLocale(Locale locale);

    public abstract void dismissProgress();

    public abstract void showMessage(String message);

    /**
     * Redeclared abstract from KeyValueStore, so every concrete subclass must provide its own
     * storage.
     */
    @Override
    public abstract void put(String key, String value);

    /**
     * logWarning and logError carry a Throwable, while logMessage takes only a tag and text.
     */
    public abstract void logWarning(String error, String message, Throwable e);

    public abstract void logError(String error, String message, Throwable e);

    public abstract void logMessage(String tag, String text);

    public abstract void setRequestedOrientation(int orientation);

    public abstract void showProgress(String message);

    public abstract AppCompatActivity getActivity();

    public abstract void restartActivity();

    /**
     * Maps one int resource id to another int, not to a String.
     */
    public abstract int getStringResource(int resource);

    public abstract void finishActivity();

    public abstract boolean isInForeground();

    public abstract Locale getLocale();

    public abstract Context createLocaleContext(Locale locale);

    public abstract boolean isNetworkAvailable();

    public abstract Context getContext();

    public abstract DateFormat getDateFormat();


}
