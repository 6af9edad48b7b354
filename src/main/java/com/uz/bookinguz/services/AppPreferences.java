/*
 * Gives typed access to one private SharedPreferences file through the AndroidAnnotations helper.
 * Reader accessors return field wrappers that default to 0 for the long key and to an empty string
 * for each string key. edit() returns an editor that exposes only the two station-code keys. The
 * file is chosen by the context's runtime class, so contexts of different classes read different
 * files.
 */
package com.uz.bookinguz.services;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences extends SharedPreferencesHelper {
    public AppPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        super(context.getSharedPreferences(getLocalClassName(context), 0));
    }

    // Preferences file name: the context's class name relative to the application package
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String name = context.getClass().getName();
        int length = packageName.length();
        // Example with package "a.b": class "a.b.ui.Main" gives "ui.Main". Class "a.bc.Main" has
        // 'c' at index 3, so it keeps its full name. A class named exactly "a.b" also keeps its
        // name, because the length check fails.
        return name.startsWith(packageName) && name.length() > length && name.charAt(length) == '.'
                ? name.substring(length + 1) : name;
    }

    public AppPreferencesEditor edit() {
        // Each call builds a new editor on the same file, and its writes take effect only once
        // that editor is applied.
        return new AppPreferencesEditor(getSharedPreferences());
    }

    public LongPrefField serverDeviceTimeDelta() {
        return longField("serverDeviceTimeDelta", 0L);
    }

    public StringPrefField cartData() {
        return stringField("cartData", "");
    }

    public StringPrefField language() {
        return stringField("language", "");
    }

    public StringPrefField stationFromCode() {
        return stringField("stationFromCode", "");
    }

    public StringPrefField stationToCode() {
        return stringField("stationToCode", "");
    }

    public StringPrefField rateData() {
        return stringField("rateData", "");
    }

    public static final class AppPreferencesEditor extends EditorHelper<AppPreferencesEditor> {
        AppPreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * These key strings must match the reader keys exactly, or writes land under a key that
         * the readers never query.
         */
        public StringPrefEditorField<AppPreferencesEditor> stationFromCode() {
            return stringField("stationFromCode");
        }

        public StringPrefEditorField<AppPreferencesEditor> stationToCode() {
            return stringField("stationToCode");
        }
    }
}
