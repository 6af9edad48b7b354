/*
 * Lazily creates one shared ServiceContainer built from the application context and returns it on
 * every later call, whatever context is passed.
 */
package com.uz.bookinguz.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppComponent extends ServiceContainer {

    private static AppComponent instance;
    private Context appContext;

    private AppComponent(Context context) {
        appContext = context;
    }

    public static AppComponent getInstance(Context context) {
        if (instance == null) {
            // The notifier is set to null while the container is built and restored afterwards.
            OnViewChangedNotifier originalScope = OnViewChangedNotifier.replaceNotifier(null);
            instance = new AppComponent(context.getApplicationContext());
            instance.setup();
            OnViewChangedNotifier.replaceNotifier(originalScope);
        }
        return instance;
    }

    private void setup() {
    }

}
