/*
 * Hook with start and stop calls that take no arguments and return nothing.
 */
package com.uz.bookinguz.services;

public interface SimpleCallback {
    void stop();

    void start();
}
