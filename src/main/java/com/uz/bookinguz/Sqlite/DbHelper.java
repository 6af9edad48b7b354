/*
 * Opens the app's SQLite database and keeps its schema at version 6. onCreate builds every table
 * and view directly, while onUpgrade walks each version after the stored one and runs the matching
 * updateDB step, found by reflection. The steps run in ascending order, and each one expects the
 * schema left by the step before it. If any step throws, migration is abandoned: every user table
 * and view is dropped and onCreate rebuilds the schema, discarding stored tickets, stations and
 * passengers. getTableNames supports that recovery, and hasColumn supports the version 3 step.
 */
package com.uz.bookinguz.Sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Keep;

import com.uz.bookinguz.utils.UtilHelper;

import java.lang.reflect.Method;
import java.util.HashSet;

class DbHelper extends SQLiteOpenHelper
{
    private final static String TAG = "DbHelper";

    private final static String dbName = "booking_uz.db";

    /**
     * Raising this needs a matching updateDB step and the same change in onCreate, because new
     * installs get onCreate's schema and never run the steps.
     */
    private final static int dbCurrentVersion = 6;

    DbHelper(Context context)
    {
        // SQLiteOpenHelper opens the database lazily, so onCreate or onUpgrade runs on the first
        // getReadableDatabase or getWritableDatabase call, not here; the null factory means
        // default cursors.
        super(context, dbName, null, dbCurrentVersion);
        UtilHelper.logMessage(TAG, "Current version " + dbCurrentVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        UtilHelper.logMessage(TAG, "Create DB: ");

        // Code is the join key matched by STATIONS_RATE.StationCode and by the departure_ID and
        // arrival_ID columns of TICKETS.
        db.execSQL("CREATE TABLE STATIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "Code VARCHAR(20), " +
                "UkrainianName VARCHAR(255), " + "RussianName VARCHAR(255), " + "EnglishName VARCHAR(255), " +
                "RegionUkrainianName VARCHAR(255), " + "RegionRussianName VARCHAR(255), " +
                "RegionEnglishName VARCHAR(255), " + "UkrainianEncodedName VARCHAR(255), " + "RussianEncodedName VARCHAR(255))");
        db.execSQL("CREATE TABLE STATIONS_RATE (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "StationCode  VARCHAR(20), " + "Rate INTEGER)");
        db.execSQL("CREATE TABLE LAST_UPDATE_STATIONS (_id INTEGER PRIMARY KEY, " + "DateTime VARCHAR(50))");
        // _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite picks the rowid when
        // an insert leaves it out, and times are stored as integers.
        db.execSQL("CREATE TABLE TICKETS (_id INTEGER PRIMARY KEY, " + "Uid VARCHAR(50), Data VARCHAR(10000), " +
                "IsLocal BOOL, Pdf TEXT, " + "depart_time INTEGER, " + "arrive_time INTEGER, " + "buy_time INTEGER, " + "departure_ID VARCHAR(20), " + "arrival_ID VARCHAR(20), " + "is_returned BOOL)");

        // The left join keeps stations that have no rate row, and their Rate comes back NULL.
        db.execSQL("CREATE VIEW v_STATIONS AS " + "SELECT STATIONS._id, Code, UkrainianName, RussianName, EnglishName, RegionUkrainianName, " + "RegionRussianName, RegionEnglishName, UkrainianEncodedName, RussianEncodedName, STATIONS_RATE.Rate AS Rate " + "FROM STATIONS LEFT JOIN STATIONS_RATE ON STATIONS_RATE.StationCode = STATIONS.Code");

        // Alias b supplies the arrival names and t the departure names; a ticket whose code
        // matches no station keeps its row with NULL names.
        db.execSQL("CREATE VIEW vTickets AS " + "SELECT TICKETS._id, Uid, Data, IsLocal, Pdf, depart_time, arrive_time, buy_time, is_returned, " + "b.UkrainianName AS arrival_UA, b.RussianName AS arrival_RU, b.EnglishName AS arrival_EN, " + "t.UkrainianName AS departure_UA, t.RussianName AS departure_RU, t.EnglishName AS departure_EN " + "FROM TICKETS LEFT JOIN STATIONS AS b ON arrival_ID=b.Code LEFT JOIN STATIONS AS t  ON departure_ID=t.Code");

        // The UNIQUE pair makes a plain insert of a second passenger with the same name and
        // surname fail.
        db.execSQL("CREATE TABLE PASSENGER (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "PassengerName VARCHAR(255), " +
                "PassengerSurname VARCHAR(255), " +
                "PassengerType INTEGER, " +
                "PassengerAdditionalInformation VARCHAR(255), " +
                "UNIQUE (PassengerName, PassengerSurname));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer)
    {
        UtilHelper.logMessage(TAG, String.format("Need update from %s to %s", oldVer, newVer));

        // Runs every step after the stored version up to the target: going from 3 to 6 calls
        // updateDB4, updateDB5 and updateDB6 in that order, and a version with no method is
        // skipped.
        for (int i = oldVer + 1; i <= newVer; i++)
        {
            try
            {
                Method updateMethod = getUpdateMethod(i);
                // An exception thrown inside the step reaches the catch below wrapped in
                // InvocationTargetException.
                if (updateMethod != null)
                    updateMethod.invoke(this, db);
            }

            catch (Exception e)
            {
                UtilHelper.sendAnalyticsError(TAG + String.format(" Update%1s failed; ", i), e.getMessage());

                UtilHelper.logMessage(TAG, String.format("DB version ex: %s, message: %s", i, e.getMessage()));

                // Recovery rebuilds instead of retrying the step: every user table and view is
                // dropped and the current schema recreated, so all stored rows are lost.
                try
                {
                    HashSet<String> tables = getTableNames(db);
                    if (tables != null)
                    {
                        UtilHelper.logMessage(TAG, "Try drop old tables");
                        for (String table : tables)
                        {
                            UtilHelper.logMessage(TAG, "DROP: " + table);
                            try
                            {
                                // DROP TABLE fails when the name is a view, so the fallback
                                // retries it as a view; dropping a table also drops its indexes.
                                db.execSQL("DROP TABLE IF EXISTS " + table);
                            }
                            catch (SQLiteException se)
                            {
                                db.execSQL("DROP VIEW IF EXISTS " + table);
                            }
                        }
                    }

                    UtilHelper.logMessage(TAG, "Try create tables");

                    // onCreate builds the version 6 schema directly, so no later step is needed
                    // after it.
                    onCreate(db);
                }

                catch (Exception ex)
                {
                    UtilHelper.logMessage(TAG, "Drop old tables fail.");
                    UtilHelper.sendAnalyticsError(TAG + " Error while dropping and creating tables; ", ex.getMessage());

                    UtilHelper.logMessage(TAG, ex.getMessage());
                    // Rethrowing lets SQLiteOpenHelper roll back the transaction it wraps around
                    // onUpgrade, which leaves the stored version unchanged so the next open tries
                    // again.
                    throw ex;
                }
                // Without this break, later steps would run against the freshly built schema and
                // fail; for example, updateDB6 would try to create PASSENGER a second time.
                break;
            }
        }
    }

    // Update steps are looked up by name, so updateDB<N> methods must keep their names
    private Method getUpdateMethod(int v)
    {
        // Returns null when no updateDB method exists for v, which onUpgrade treats as a step with
        // nothing to do; getDeclaredMethod finds private methods, and setAccessible lets invoke
        // call them.
        Method m = null;

        try
        {
            m = getClass().getDeclaredMethod(String.format("updateDB%s", v), SQLiteDatabase.class);
            m.setAccessible(true);
        }

        catch (NoSuchMethodException e)
        {
            UtilHelper.logMessage(TAG, e.getMessage());
        }

        return m;
    }

    /**
     * Returns null if the query fails or yields no cursor; otherwise it returns the set of names,
     * which is empty for an empty schema.
     */
    private HashSet<String> getTableNames(SQLiteDatabase db)
    {
        HashSet<String> tables = null;

        try
        {
            // Names starting with sqlite_ belong to SQLite itself, such as sqlite_sequence created
            // for AUTOINCREMENT tables and the automatic index behind PASSENGER's UNIQUE pair, and
            // are left out so the drop loop never touches them.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view','index') AND name NOT LIKE 'sqlite_%'", null);
            if (c == null)
                return null;
            try
            {
                // On an empty result moveToFirst leaves the cursor past the last row, so the loop
                // body never runs and the set stays empty.
                c.moveToFirst();
                tables = new HashSet<>();

                while (!c.isAfterLast())
                {
                    tables.add(c.getString(c.getColumnIndex("name")));
                    c.moveToNext();
                }
            }
            finally
            {
                // Closing in finally releases the cursor even if reading a row throws.
                c.close();
            }
        }

        catch (SQLiteException e)
        {
            UtilHelper.logMessage(TAG, e.getMessage());
        }

        return tables;
    }

    private boolean hasColumn(SQLiteDatabase db, String table, String column)
    {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try
        {
            // SQLite treats column names case-insensitively, so the match does too.
            while (c.moveToNext())
                if (column.equalsIgnoreCase(c.getString(c.getColumnIndex("name"))))
                    return true;
            return false;
        }
        finally
        {
            c.close();
        }
    }

    @Keep
    private void updateDB2(SQLiteDatabase db)
    {
        UtilHelper.logMessage(TAG, "Update db to 2");

        try
        {
            db.execSQL("DROP TABLE IF EXISTS STATIONS");

            db.execSQL("DROP TABLE IF EXISTS LAST_UPDATE_STATIONS");

            db.execSQL("CREATE TABLE STATIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Code VARCHAR(20), " +
                    "UkrainianName VARCHAR(255), " + "RussianName VARCHAR(255), " + "EnglishName VARCHAR(255), " +
                    "RegionUkrainianName VARCHAR(255), " + "RegionRussianName VARCHAR(255), " +
                    "RegionEnglishName VARCHAR(255), " + "UkrainianEncodedName VARCHAR(255), " +
                    "RussianEncodedName VARCHAR(255))");

            db.execSQL("CREATE TABLE LAST_UPDATE_STATIONS (_id INTEGER PRIMARY KEY, " + "DateTime VARCHAR(50))");

            UtilHelper.logMessage(TAG, "Update db to 2 complete");
        }

        catch (Exception ex)
        {
            UtilHelper.logMessage(TAG, "Update db to 2 fail");
            UtilHelper.logMessage(TAG, ex.getMessage());

            // Each step logs and then rethrows, so that onUpgrade's catch starts the rebuild.
            throw ex;
        }
    }

    @Keep
    private void updateDB3(SQLiteDatabase db)
    {
        UtilHelper.logMessage(TAG, "Update db to 3");

        try
        {
            // Version 3 moves station rates out of STATIONS into their own table, keyed by station
            // code.
            db.execSQL("CREATE TABLE STATIONS_RATE (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "StationCode  VARCHAR(20), Rate INTEGER)");

            // The temporary copy leaves out the region columns, so region values from version 2
            // are lost and come back NULL in the new STATIONS, while _id values are kept.
            db.execSQL("CREATE TABLE STATIONS_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Code VARCHAR(20), " +
                    "UkrainianName VARCHAR(255), " + "RussianName VARCHAR(255), " + "EnglishName VARCHAR(255), " +
                    "UkrainianEncodedName VARCHAR(255), " + "RussianEncodedName VARCHAR(255))");

            db.execSQL("INSERT INTO STATIONS_TEMP (_id, Code, UkrainianName, RussianName, EnglishName, " +
                    "UkrainianEncodedName, RussianEncodedName)" +
                    "SELECT _id, Code, UkrainianName, RussianName, EnglishName, " +
                    "UkrainianEncodedName, RussianEncodedName FROM STATIONS");

            // Older databases may have no Rate column; only stations whose rate is above '0' get a
            // rate row, and this must run before STATIONS is dropped below.
            if (hasColumn(db, "STATIONS", "Rate"))
                db.execSQL("INSERT INTO STATIONS_RATE (StationCode, Rate) " + "SELECT Code , Rate FROM STATIONS WHERE Rate > '0'");

            // Dropped only after its rows are in STATIONS_TEMP and its rates in STATIONS_RATE;
            // doing this earlier would lose both.
            db.execSQL("DROP TABLE IF EXISTS STATIONS");

            db.execSQL("CREATE TABLE STATIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Code VARCHAR(20), " + "UkrainianName VARCHAR(255), " + "RussianName VARCHAR(255), " +
                    "EnglishName VARCHAR(255), " + "RegionUkrainianName VARCHAR(255), " +
                    "RegionRussianName VARCHAR(255), " + "RegionEnglishName VARCHAR(255), " +
                    "UkrainianEncodedName VARCHAR(255), " + "RussianEncodedName VARCHAR(255))");

            db.execSQL("INSERT INTO STATIONS (_id, Code, UkrainianName, RussianName, EnglishName, " +
                    "UkrainianEncodedName, RussianEncodedName)" +
                    "SELECT _id, Code, UkrainianName, RussianName, EnglishName, " +
                    "UkrainianEncodedName, RussianEncodedName " + "FROM STATIONS_TEMP");

            db.execSQL("CREATE VIEW v_STATIONS AS " + "SELECT STATIONS._id, Code, UkrainianName, RussianName, EnglishName, RegionUkrainianName, " + "RegionRussianName, RegionEnglishName, UkrainianEncodedName, RussianEncodedName, STATIONS_RATE.Rate AS Rate " + "FROM STATIONS LEFT JOIN STATIONS_RATE ON STATIONS_RATE.StationCode = STATIONS.Code");

            // The temporary table is removed only after its rows have been copied back into the
            // new STATIONS.
            db.execSQL("DROP TABLE IF EXISTS STATIONS_TEMP");

            UtilHelper.logMessage(TAG, "Update db to 3 complete");
        }

        catch (Exception ex)
        {
            UtilHelper.logMessage(TAG, "Update db to 3 fail");
            UtilHelper.logMessage(TAG, ex.getMessage());

            throw ex;
        }
    }

    @Keep
    private void updateDB4(SQLiteDatabase db)
    {
        UtilHelper.logMessage(TAG, "Update db to 4");

        try
        {
            // Version 4 empties STATIONS again; v_STATIONS is dropped first because the CREATE
            // VIEW below has no IF NOT EXISTS and would fail on the old view.
            db.execSQL("DROP VIEW IF EXISTS v_STATIONS");

            db.execSQL("DROP TABLE IF EXISTS STATIONS");

            db.execSQL("CREATE TABLE STATIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Code VARCHAR(20), " +
                    "UkrainianName VARCHAR(255), " + "RussianName VARCHAR(255), " + "EnglishName VARCHAR(255), " +
                    "RegionUkrainianName VARCHAR(255), " + "RegionRussianName VARCHAR(255), " +
                    "RegionEnglishName VARCHAR(255), " + "UkrainianEncodedName VARCHAR(255), " +
                    "RussianEncodedName VARCHAR(255))");

            // ADD COLUMN fails if the column already exists, which sends onUpgrade into the
            // rebuild path; existing tickets get NULL in both new columns.
            String query = String.format("ALTER TABLE %s ADD COLUMN %s", "TICKETS", "departure_ID VARCHAR(20)");
            db.execSQL(query);

            query = String.format("ALTER TABLE %s ADD COLUMN %s", "TICKETS", "arrival_ID VARCHAR(20)");
            db.execSQL(query);

            db.execSQL("CREATE VIEW v_STATIONS AS " + "SELECT STATIONS._id, Code, UkrainianName, RussianName, EnglishName, RegionUkrainianName, " + "RegionRussianName, RegionEnglishName, UkrainianEncodedName, RussianEncodedName, STATIONS_RATE.Rate AS Rate " + "FROM STATIONS LEFT JOIN STATIONS_RATE ON STATIONS_RATE.StationCode = STATIONS.Code");

            // vTickets is first created here, and a database that already has it fails on this
            // statement and goes through the rebuild.
            db.execSQL("CREATE VIEW vTickets AS " +
                    "SELECT TICKETS._id, Uid, Data, IsLocal, Pdf, depart_time, arrive_time, buy_time, is_returned, " +
                    "b.UkrainianName AS arrival_UA, b.RussianName AS arrival_RU, b.EnglishName AS arrival_EN, " +
                    "t.UkrainianName AS departure_UA, t.RussianName AS departure_RU, t.EnglishName AS departure_EN " +
                    "FROM TICKETS LEFT JOIN STATIONS AS b ON arrival_ID=b.Code LEFT JOIN STATIONS AS t  ON departure_ID=t.Code");

            UtilHelper.logMessage(TAG, "Update db to 4 complete");
        }

        catch (Exception ex)
        {
            UtilHelper.logMessage(TAG, "Update db to 4 fail");
            UtilHelper.logMessage(TAG, ex.getMessage());

            throw ex;
        }
    }

    @Keep
    private void updateDB5(SQLiteDatabase db)
    {
        UtilHelper.logMessage(TAG, "Update db to 5");

        try
        {
            // Version 5 clears STATIONS and LAST_UPDATE_STATIONS again, and only v_STATIONS is
            // recreated; vTickets is left alone because SQLite resolves a view's tables when the
            // view is queried, so it reads the new STATIONS.
            db.execSQL("DROP VIEW IF EXISTS v_STATIONS");

            db.execSQL("DROP TABLE IF EXISTS STATIONS");

            db.execSQL("CREATE TABLE STATIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Code VARCHAR(20), " +
                    "UkrainianName VARCHAR(255), " + "RussianName VARCHAR(255), " + "EnglishName VARCHAR(255), " +
                    "RegionUkrainianName VARCHAR(255), " + "RegionRussianName VARCHAR(255), " +
                    "RegionEnglishName VARCHAR(255), " + "UkrainianEncodedName VARCHAR(255), " +
                    "RussianEncodedName VARCHAR(255))");

            // Leaves no stored DateTime row alongside the freshly emptied STATIONS.
            db.execSQL("DELETE FROM LAST_UPDATE_STATIONS");

            db.execSQL("CREATE VIEW v_STATIONS AS " + "SELECT STATIONS._id, Code, UkrainianName, RussianName, EnglishName, RegionUkrainianName, " + "RegionRussianName, RegionEnglishName, UkrainianEncodedName, RussianEncodedName, STATIONS_RATE.Rate AS Rate " + "FROM STATIONS LEFT JOIN STATIONS_RATE ON STATIONS_RATE.StationCode = STATIONS.Code");

            UtilHelper.logMessage(TAG, "Update db to 5 complete");
        }

        catch (Exception ex)
        {
            UtilHelper.logMessage(TAG, "Update db to 5 fail");
            UtilHelper.logMessage(TAG, ex.getMessage());

            throw ex;
        }
    }

    @Keep
    private void updateDB6(SQLiteDatabase db)
    {
        UtilHelper.logMessage(TAG, "Update db to 6");

        try
        {
            // Version 6 only adds PASSENGER, with the same definition as onCreate; if the table
            // already exists, the CREATE fails and the rebuild path runs.
            db.execSQL("CREATE TABLE PASSENGER (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "PassengerName VARCHAR(255), " +
                    "PassengerSurname VARCHAR(255), " +
                    "PassengerType INTEGER, " +
                    "PassengerAdditionalInformation VARCHAR(255), " +
                    "UNIQUE (PassengerName, PassengerSurname));");

            UtilHelper.logMessage(TAG, "Update db to 6 complete");
        }

        catch (Exception ex)
        {
            UtilHelper.logMessage(TAG, "Update db to 6 fail");
            UtilHelper.logMessage(TAG, ex.getMessage());

            throw ex;
        }
    }
}
