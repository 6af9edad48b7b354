/*
 * Declares a single boolean query, isBackHandled, for implementers to answer.
 */
package com.uz.bookinguz.callbacks;

public interface BackPressHandler {

    boolean isBackHandled();
}
