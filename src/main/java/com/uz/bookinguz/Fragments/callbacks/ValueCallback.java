/*
 * Single-method listener that receives the selected value as a string.
 */
package com.uz.bookinguz.Fragments.callbacks;

public interface ValueCallback {
    void onValueSelected(String value);
}
