/*
 * Exposes the app's SQLite database through a ContentProvider, routing each content URI to a table
 * or view by the match codes registered in the static UriMatcher, and filling in per-table
 * defaults before inserts. onCreate has to run before query, insert, update, delete or applyBatch,
 * because they all open the database through the DbHelper it creates. Station inserts reuse one
 * compiled statement kept in a field. insert and applyBatch are synchronized on the provider, and
 * a batch's operations call back into insert, update and delete inside one transaction. Updates,
 * deletes, batches and last-update inserts notify the content resolver, so cursors from query,
 * which register for their URI, can reload.
 */
package com.uz.bookinguz.Sqlite;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.uz.bookinguz.Sqlite.UzContract.LastUpdateStationsColumns;
import com.uz.bookinguz.Sqlite.UzContract.PassengerColumns;
import com.uz.bookinguz.Sqlite.UzContract.StationsColumns;
import com.uz.bookinguz.Sqlite.UzContract.StationsRateColumns;
import com.uz.bookinguz.Sqlite.UzContract.TicketColumns;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class UzContentProvider extends ContentProvider {

    //<editor-fold desc="UriMatcher">
    private static final UriMatcher  uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes returned by uriMatcher.match; every switch below branches on them, and a URI not
     * registered in the static block yields NO_MATCH and falls to the default branch.
     */
    private static final int    STATIONS = 1;
    private static final int    STATIONS_ID = 2;
    private static final int    LASTUPDATESTATIONS = 3;
    private static final int    TICKETS = 4;
    private static final int    V_STATIONS = 5;
    private static final int    STATIONS_RATE = 6;
    private static final int    PASSENGER = 7;

    static {
        // URI for "stations" directory
        uriMatcher.addURI(UzContract.AUTHORITY, "stations", STATIONS);

        // URI for specific station
        uriMatcher.addURI(UzContract.AUTHORITY, "stations/#", STATIONS_ID);

        // URI for the last update time of stations
        uriMatcher.addURI(UzContract.AUTHORITY, "lastupdatestations", LASTUPDATESTATIONS);

        // Registers tickets, v_stations, stations_rate and passenger as directory URIs only;
        // unlike stations, none of them accepts a trailing row id.
        uriMatcher.addURI(UzContract.AUTHORITY, "tickets", TICKETS);

        uriMatcher.addURI(UzContract.AUTHORITY, "v_stations", V_STATIONS);

        uriMatcher.addURI(UzContract.AUTHORITY, "stations_rate", STATIONS_RATE);

        uriMatcher.addURI(UzContract.AUTHORITY, "passenger", PASSENGER);
    }
    //</editor-fold>

    private DbHelper dbHelper;

    /**
     * Returns false without creating dbHelper when no Context is attached; every later database
     * call depends on that helper.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        dbHelper = new DbHelper(context);
        return true;
    }

    /**
     * Skips the notification when no Context is attached, so callers need no null check of their
     * own.
     */
    private void notifyUriChanged(Uri uri, ContentObserver observer){
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, observer);
        }
    }

    /**
     * Each operation's apply calls back into this provider's insert, update or delete. Those open
     * the same writable database, so their writes join the transaction begun here and commit or
     * roll back together. results is passed to apply so an operation can refer to the outcome of
     * an earlier one at a lower index. Being synchronized, the batch shares its lock with insert,
     * so a single insert can't slip between the batch's operations.
     */
    @Override
    public synchronized ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
    {
        final ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int i = 0;
        db.beginTransaction();
        try {
            for (; i < operations.size(); i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            // Only the stations directory URI is notified, whichever tables the batch touched;
            // this happens after the transaction is marked successful but before endTransaction
            // commits it.
            notifyUriChanged(StationsColumns.CONTENT_URI_DIR, null);
        } catch (OperationApplicationException e) {
            // On OperationApplicationException the transaction is not marked successful, so
            // endTransaction rolls it back. The exception then reaches the caller, as do other
            // exceptions after the rollback.
            UtilHelper.logMessage("UzContentProvider.class ", e.getMessage());
            throw e;
        }
        finally {
            // Runs on every path, committing when setTransactionSuccessful was reached and rolling
            // back otherwise.
            db.endTransaction();
        }
        return results;
    }

    /**
     * Only four match codes have a MIME type here; v_stations, stations_rate and passenger match
     * in the other methods but reach the default branch and throw, just as an unknown URI does.
     */
    @Override
    public String getType(Uri uri) {
        String contentType;
        switch (uriMatcher.match(uri)) {
            case STATIONS:
                contentType = StationsColumns.CONTENT_TYPE;
                break;
            case STATIONS_ID:
                contentType = StationsColumns.CONTENT_ITEM_TYPE;
                break;
            case LASTUPDATESTATIONS:
                contentType = LastUpdateStationsColumns.CONTENT_TYPE;
                break;
            case TICKETS:
                contentType = TicketColumns.CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unknown URI %s", uri));
        }
        return contentType;
    }

    /**
     * Compiled on the first insert, whatever the URI, and reused by every later stations insert.
     * Only the synchronized insert reads or writes it, so its bindings are never shared between
     * threads.
     */
    private SQLiteStatement insertStatement;

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Uri uriResponse;
        long rowID = 0;
        ContentValues contentValues;
        if (values != null) {
            contentValues = new ContentValues(values);
        } else {
            contentValues = new ContentValues();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (insertStatement == null) {
            // The column order here fixes the bind indexes below: 1 is CODE and 9 is
            // RUS_ENCODED_NAME.
            insertStatement = db.compileStatement(
                    String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES " +
                                    "(?, ?, ?, ?, ?, ?, ?, ?, ?);",
                            "STATIONS",
                            StationsColumns.CODE,
                            StationsColumns.UKR_NAME,
                            StationsColumns.RUS_NAME,
                            StationsColumns.ENG_NAME,
                            StationsColumns.REGION_UKR_NAME,
                            StationsColumns.REGION_RUS_NAME,
                            StationsColumns.REGION_ENG_NAME,
                            StationsColumns.UKR_ENCODED_NAME,
                            StationsColumns.RUS_ENCODED_NAME)
            );
        }
        switch (uriMatcher.match(uri)) {
            case STATIONS:
                // TextUtils.isEmpty is true for null as well as "", so each missing name becomes
                // "". bindString rejects null, so without these defaults a missing name would fail
                // the insert. CODE gets no default.
                if (TextUtils.isEmpty(contentValues.getAsString(StationsColumns.UKR_NAME))) {
                    contentValues.put(StationsColumns.UKR_NAME, "");
                }
                if (TextUtils.isEmpty(contentValues.getAsString(StationsColumns.RUS_NAME))) {
                    contentValues.put(StationsColumns.RUS_NAME, "");
                }
                if (TextUtils.isEmpty(contentValues.getAsString(StationsColumns.ENG_NAME))) {
                    contentValues.put(StationsColumns.ENG_NAME, "");
                }
                if (TextUtils.isEmpty(contentValues.getAsString(StationsColumns.REGION_UKR_NAME))) {
                    contentValues.put(StationsColumns.REGION_UKR_NAME, "");
                }
                if (TextUtils.isEmpty(contentValues.getAsString(StationsColumns.REGION_RUS_NAME))) {
                    contentValues.put(StationsColumns.REGION_RUS_NAME, "");
                }
                if (TextUtils.isEmpty(contentValues.getAsString(StationsColumns.REGION_ENG_NAME))) {
                    contentValues.put(StationsColumns.REGION_ENG_NAME, "");
                }
                if (TextUtils.isEmpty(contentValues.getAsString(StationsColumns.UKR_ENCODED_NAME))) {
                    contentValues.put(StationsColumns.UKR_ENCODED_NAME, "");
                }
                if (TextUtils.isEmpty(contentValues.getAsString(StationsColumns.RUS_ENCODED_NAME))) {
                    contentValues.put(StationsColumns.RUS_ENCODED_NAME, "");
                }
                try {
                    // With no CODE, bindString throws. The catch logs the row, rowID stays 0, and
                    // the check below turns that into IllegalArgumentException.
                    insertStatement.bindString(1, contentValues.getAsString(StationsColumns.CODE));
                    insertStatement.bindString(2, contentValues.getAsString(StationsColumns.UKR_NAME));
                    insertStatement.bindString(3, contentValues.getAsString(StationsColumns.RUS_NAME));
                    insertStatement.bindString(4, contentValues.getAsString(StationsColumns.ENG_NAME));
                    insertStatement.bindString(5, contentValues.getAsString(StationsColumns.REGION_UKR_NAME));
                    insertStatement.bindString(6, contentValues.getAsString(StationsColumns.REGION_RUS_NAME));
                    insertStatement.bindString(7, contentValues.getAsString(StationsColumns.REGION_ENG_NAME));
                    insertStatement.bindString(8, contentValues.getAsString(StationsColumns.UKR_ENCODED_NAME));
                    insertStatement.bindString(9, contentValues.getAsString(StationsColumns.RUS_ENCODED_NAME));
                    rowID = insertStatement.executeInsert();
                }
                catch (Exception ex) {
                    UtilHelper.logMessage("UzContentProvider.class ", String.format("%s, %s, %s, %s, %s, %s",
                    contentValues.getAsString(StationsColumns.CODE),
                    contentValues.getAsString(StationsColumns.UKR_NAME),
                    contentValues.getAsString(StationsColumns.RUS_NAME),
                    contentValues.getAsString(StationsColumns.ENG_NAME),
                    contentValues.getAsString(StationsColumns.REGION_UKR_NAME),
                    contentValues.getAsString(StationsColumns.REGION_RUS_NAME),
                    contentValues.getAsString(StationsColumns.REGION_ENG_NAME),
                    contentValues.getAsString(StationsColumns.UKR_ENCODED_NAME),
                    contentValues.getAsString(StationsColumns.RUS_ENCODED_NAME)));
                }
                // Clears the bound values so the cached statement starts empty for the next
                // insert, even when this one failed.
                insertStatement.clearBindings();
                // executeInsert and SQLiteDatabase.insert return -1 on failure, and rowID keeps
                // its initial 0 when an exception was caught, so only a positive id counts as
                // success. For example, row 42 yields .../stations/42.
                if (rowID > 0) {
                    uriResponse = ContentUris.withAppendedId(StationsColumns.CONTENT_URI_DIR, rowID);
                } else {
                    throw new IllegalArgumentException("Can't insert into sql.");
                }
                break;
            case LASTUPDATESTATIONS:
                // DATE_TIME is the null-column hack, so an empty values set still inserts a row
                // with a NULL DateTime.
                rowID = db.insert("LAST_UPDATE_STATIONS", LastUpdateStationsColumns.DATE_TIME, contentValues);
                if (rowID > 0) {
                    uriResponse = ContentUris.withAppendedId(LastUpdateStationsColumns.CONTENT_URI_DIR, rowID);
                    notifyUriChanged(uriResponse, null);
                } else {
                    throw new IllegalArgumentException("Can't insert into sql.");
                }
                break;
            case TICKETS:
                // Tickets are upserted by UID. If a row with this UID exists, it is updated and
                // the request URI is returned unchanged, with no row id appended. With an empty
                // UID, or when the update changes no rows, a new row is inserted.
                String uid = contentValues.getAsString(TicketColumns.UID);
                if (!TextUtils.isEmpty(uid)) {
                    Cursor cursor = db.query("TICKETS", null,
                            TicketColumns.UID + "=?", new String[] { uid }, null, null, null);
                    if (cursor != null) {
                        try {
                            // The cursor only tests for existence, and finally closes it even when
                            // the update throws.
                            if (cursor.getCount() > 0) {
                                int rowAffected = db.update("TICKETS", contentValues,
                                        TicketColumns.UID + "=?", new String[] { uid });
                                if (rowAffected > 0) return uri;
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
                rowID = db.insert("TICKETS", TicketColumns.UID, contentValues);
                if (rowID > 0) {
                    uriResponse = ContentUris.withAppendedId(TicketColumns.CONTENT_URI_DIR, rowID);
                } else {
                    throw new IllegalArgumentException("Can't insert into sql.");
                }
                break;
            case STATIONS_RATE:
                // When RATE is absent, RATE is set to 1 and STATION_CODE defaults to 0 unless a
                // station code was supplied.
                if (!contentValues.containsKey(StationsRateColumns.RATE)) {
                    // Applies only inside the missing-RATE branch: values carrying RATE but no
                    // STATION_CODE are stored as given.
                    if (!contentValues.containsKey(StationsRateColumns.STATION_CODE)) {
                        contentValues.put(StationsRateColumns.STATION_CODE, 0);
                    }
                    contentValues.put(StationsRateColumns.RATE, 1);
                }
                rowID = db.insert("STATIONS_RATE", StationsRateColumns.STATION_CODE, contentValues);
                if (rowID > 0) {
                    uriResponse = ContentUris.withAppendedId(StationsRateColumns.CONTENT_URI_DIR, rowID);
                } else {
                    throw new IllegalArgumentException("Can't insert into sql.");
                }
                break;

            case PASSENGER:
                if (TextUtils.isEmpty(contentValues.getAsString("PassengerName"))) {
                    contentValues.put("PassengerName", "");
                }
                if (TextUtils.isEmpty(contentValues.getAsString("PassengerSurname"))) {
                    contentValues.put("PassengerSurname", "");
                }
                // PassengerType defaults to 1 when it is absent or can't be read as an Integer;
                // the three text fields default to "" as in the stations branch.
                if(contentValues.getAsInteger("PassengerType") == null){
                    contentValues.put("PassengerType", 1);
                }
                if (TextUtils.isEmpty(contentValues.getAsString("PassengerAdditionalInformation"))) {
                    contentValues.put("PassengerAdditionalInformation", "");
                }
                try {
                    // CONFLICT_IGNORE makes SQLite skip a row that breaks a constraint rather than
                    // fail. Any exception is logged and not rethrown, so rowID then stays 0.
                    rowID = db.insertWithOnConflict("PASSENGER", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                }
                catch (Exception ex){
                    UtilHelper.logMessage("UzContentProvider.class ", String.format("%s, %s, %s, %s",
                            contentValues.getAsString("PassengerName"),
                            contentValues.getAsString("PassengerSurname"),
                            contentValues.getAsInteger("PassengerType"),
                            contentValues.getAsString("PassengerAdditionalInformation")));
                }

                // The id is appended whatever insertWithOnConflict returned, with no success check
                // as in the other branches.
                uriResponse = ContentUris.withAppendedId(PassengerColumns.CONTENT_URI_DIR, rowID);

                break;
            default:
                throw new IllegalArgumentException(String.format("Unknown URI %s", uri));
        }
        return uriResponse;
    }

    /**
     * Only stations, tickets and passenger can be deleted; selection and selectionArgs pass
     * straight to SQLite, so a null selection deletes every row of that table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedCount;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case STATIONS:
                deletedCount = db.delete("STATIONS", selection, selectionArgs);
                break;
            case TICKETS:
                deletedCount = db.delete("TICKETS", selection, selectionArgs);
                break;
            case PASSENGER:
                deletedCount = db.delete("PASSENGER", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(
                        "Delete is not implemented for this URI: " + uri);
        }
        // Observers are notified only when something was deleted, so an empty match triggers no
        // reloads.
        if (deletedCount > 0) {
            notifyUriChanged(uri, null);
        }
        return deletedCount;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        UtilHelper.logMessage("UzContentProvider.class ", uriMatcher.toString());
        // Reads for tickets come from the vTickets view and reads for v_stations from v_STATIONS,
        // not from base tables. A URI with no case here leaves the builder without a table.
        switch (uriMatcher.match(uri)) {
            case STATIONS:
                sqlBuilder.setTables("STATIONS");
                break;
            case STATIONS_ID:
                sqlBuilder.setTables("STATIONS");
                sqlBuilder.appendWhere(String.format("%s=%s", StationsColumns._ID,
                        uri.getPathSegments().get(1)));
                break;
            case LASTUPDATESTATIONS:
                sqlBuilder.setTables("LAST_UPDATE_STATIONS");
                break;
            case TICKETS:
                sqlBuilder.setTables("vTickets");
                break;
            case V_STATIONS:
                sqlBuilder.setTables("v_STATIONS");
                break;
            case STATIONS_RATE:
                sqlBuilder.setTables("STATIONS_RATE");
                break;
            case PASSENGER:
                sqlBuilder.setTables("PASSENGER");
                break;
        }
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Passing null for groupBy and having gives a plain filtered and sorted select.
            cursor = sqlBuilder.query(db, projection, selection,
                    selectionArgs, null, null, sortOrder);
        }
        catch (Exception ex) {
            // On failure the URI, selection, arguments, sort order and app version are reported to
            // analytics and the log, and the method returns null instead of throwing.
            String versionName = UtilHelper.getAppVersionName();
            int versionCode = UtilHelper.getAppVersionCode();
            UtilHelper.sendAnalyticsError("SqlDatabaseError", "URI: " + uri + "; Selection: " + selection +
                    "; SelectionArgs: " + Arrays.toString(selectionArgs) + "; SortOrder: " + sortOrder +
                    "; Exception message: " + ex.getMessage() + "; Version: " + versionName + versionCode);
            UtilHelper.logWarning("UzContentProvider.class ", "URI: " + uri + "; Selection: " + selection +
                    "; SelectionArgs: " + Arrays.toString(selectionArgs) + "; SortOrder: " + sortOrder +
                    "; Exception message: " + ex.getMessage() + "; Version: " + versionName + versionCode, ex);
        }
        if (cursor != null) {
            Context context = getContext();
            if (context != null) {
                // Registers the cursor for change notifications on the requested URI, so
                // notifyChange from update or delete on that URI prompts a reload.
                cursor.setNotificationUri(context.getContentResolver(), uri);
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateCount;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case STATIONS:
                updateCount = db.update("STATIONS", values, selection, selectionArgs);
                break;
            case STATIONS_ID:
                String extraSelection = String.format("%s=%s", StationsColumns._ID,
                        uri.getPathSegments().get(1));
                if (selection != null) {
                    extraSelection = String.format("%s AND %s", extraSelection, selection);
                }
                updateCount = db.update("STATIONS", values, extraSelection, selectionArgs);
                break;
            case LASTUPDATESTATIONS:
                updateCount = db.update("LAST_UPDATE_STATIONS", values, selection, selectionArgs);
                break;
            case TICKETS:
                updateCount = db.update("TICKETS", values, selection, selectionArgs);
                break;
            case STATIONS_RATE:
                updateCount = db.update("STATIONS_RATE", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(String.format("Unknown URI %s", uri));
        }
        // As in delete, observers are notified only when rows actually changed, using the URI the
        // caller passed in.
        if (updateCount > 0) {
            notifyUriChanged(uri, null);
        }
        return updateCount;
    }

}
