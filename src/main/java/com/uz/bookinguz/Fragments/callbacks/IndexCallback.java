/*
 * Single-method listener that receives the new int index when it changes.
 */
package com.uz.bookinguz.Fragments.callbacks;

public interface IndexCallback {
    void onIndexChanged(int index);
}
