/*
 * Holds the single PermissionDispatcher instance, created on the first getInstance call with the
 * application context.
 */
package com.uz.bookinguz;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PermissionHelper extends PermissionDispatcher {

    private static PermissionHelper instance;

    private Context context;

    private PermissionHelper(Context context) {
        this.context = context;
    }

    public static PermissionHelper getInstance(Context context) {
        if (instance == null) {
            // The current notifier is cleared while the instance is built and initialised, then
            // restored, so nothing created here can register on a caller's notifier.
            OnViewChangedNotifier helper = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            instance = new PermissionHelper(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(helper);
        }
        return instance;
    }

    private void init() {
    }
}
