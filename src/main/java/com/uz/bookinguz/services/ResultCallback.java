/*
 * Callback handed to ApplicationController.initialize; it sets a title, toggles enabled state and
 * shows an OrderTicket with a last flag.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.Json.OrderTicket;

public interface ResultCallback {
    void showTitle(String string);

    void setEnabled(boolean isEnabled);

    void showRoute(OrderTicket lastTicket, boolean last);
}
