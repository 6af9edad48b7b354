package com.uz.bookinguz.utils;

import android.content.Context;

import com.uz.bookinguz.services.AppPreferences;

/***
 * Keeps the delta between device time and server time so that local time can be adjusted to server time.
 * > The delta value is saved to SharedPreferences storage.
 */
public class TimeDeltaHelper {

    /**
     * Server time minus device time, in milliseconds.
     */
    private static volatile long lastDelta;
    private static AppPreferences preferenceStore;

    /**
     * Assign original local time to this method to get it synchronized with server by using delta
     * @param originalTime original local time in milliseconds
     * @return server time
     */
    public static long getAdjustedTime(long originalTime) {
        // E.g. device 1000 and server 4000 give a delta of 3000, so 1000 maps to 4000.
        return lastDelta + originalTime;
    }

    /**
     * After this, the next load resets the delta to 0.
     */
    public static void clearStore() {
        preferenceStore = null;
    }

    public static void updateDelta(long deviceTime, long serverTime) {
        long newDelta = computeDifference(deviceTime, serverTime);

        // Reloads from storage, so the stored value wins over the in-memory one.
        long currentDelta = loadDelta();

        if (isDeltaSignificant(currentDelta, newDelta)) {
            saveDelta(newDelta);
        }
    }

    public static void init(Context context) {
        // A store given through setStore is kept.
        if (preferenceStore == null) {
            preferenceStore = new AppPreferences(context);
        }

        loadDelta();
    }

    /**
     * Sets the shared preferences reference
     * @param store - Shared Preferences
     */
    public static void setStore(AppPreferences store) {
        preferenceStore = store;
    }

    /**
     * Load previous saved delta value from storage
     */
    private static long loadDelta() {
        if (preferenceStore != null) {
            lastDelta = preferenceStore.serverDeviceTimeDelta().get();
        } else {
            lastDelta = 0;
        }
        return lastDelta;
    }

    /**
     * Calculate difference between server time and device time.
     * @param deviceTime device time
     * @param serverTime server time
     * @return delta
     */
    private static long computeDifference(long deviceTime, long serverTime) {
        return serverTime - deviceTime;
    }

    /**
     * Save latest delta value to preferences for later use
     */
    private static void saveDelta(long newDelta) {
        if (preferenceStore != null) {
            preferenceStore.serverDeviceTimeDelta().put(newDelta);
            lastDelta = newDelta;
        } else {
            // Without a store nothing is saved and lastDelta keeps its old value.
            UtilHelper.logMessage("UtilDeltaHelper", "SharedPreferences reference is null");
        }
    }

    /**
     * Returns true if the deltas differ by more than a minute
     */
    private static boolean isDeltaSignificant(long currentDelta, long newDelta) {
        // Compares signed values, so 30000 to -30000 counts as a change. Only a difference over
        // 60000 ms is saved.
        return Math.abs(newDelta - currentDelta) > 60000;
    }
}
