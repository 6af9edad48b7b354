/*
 * Lazily creates one process-wide ExceptionManager that holds the application context. getInstance
 * builds it on the first call only, sets the AndroidAnnotations view notifier to null during
 * construction and restores it afterwards, and returns that same object on every later call.
 */
package com.uz.bookinguz.Implementations;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExceptionManagerInstance extends ExceptionManager {

    private static ExceptionManagerInstance instance;
    private Context context;

    private ExceptionManagerInstance(Context context) {
        super();
        this.context = context;
    }

    public static ExceptionManagerInstance getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ExceptionManagerInstance(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousScope);
        }
        return instance;
    }

    private void init() {
    }
}
