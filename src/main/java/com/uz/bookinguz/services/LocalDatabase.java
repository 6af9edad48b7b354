/*
 * Local storage contract for stations stored as BookingDetailsModel, order tickets stored as
 * OrderTicket and schemes stored as SchemeJsonModel. It also holds a language code, a token and a
 * version, and offers removal by id, key or Uri and a raw Cursor over all rows.
 */
package com.uz.bookinguz.services;

import android.database.Cursor;
import android.net.Uri;

import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Models.Json.SchemeJsonModel;
import com.uz.bookinguz.Models.BookingDetailsModel;

import java.util.List;

public interface LocalDatabase {
    BookingDetailsModel findItem(String id);

    void removeTicket(String json_id);

    void deleteTicket(String json_id);

    /**
     * Stores an OrderTicket with two flags, one for local and one for returned.
     */
    void saveTrain(OrderTicket ticket, boolean isLocal, boolean isReturned);

    OrderTicket getProfile(String json_id);

    SchemeJsonModel getTicket(String scheme_id);

    void saveTickets(List<SchemeJsonModel> tickets);

    void saveBooking(String firstName, String lastName, int type, String certificate);

    String getLanguageCode();

    String getToken();

    void saveItem(BookingDetailsModel item);

    /**
     * Differs from saveItems only by the reset flag; both take a date string.
     */
    void replaceItems(List<BookingDetailsModel> items, String date, boolean reset);

    void saveItems(List<BookingDetailsModel> items, String date);

    void deleteByUri(Uri uri);

    void clear();

    /**
     * The returned Cursor holds resources, so the caller must close it.
     */
    Cursor queryAll();

    String getVersion();

    void removeByKey(String orderId);
}
