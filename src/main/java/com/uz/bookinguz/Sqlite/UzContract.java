package com.uz.bookinguz.Sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table URIs, column names and MIME types shared by UzContentProvider and its callers. Column
 * strings must match the database schema exactly.
 */
public final class UzContract {

    /**
     * Must equal the authority the provider is registered under, or resolvers cannot reach it.
     */
    public static final String AUTHORITY = "com.uz.bookinguz.provider.ContractClass";
    /**
     * Column names of the stations table
     */
    public static final class StationsColumns implements BaseColumns {

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/stations");
        /**
         * Served only by query; insert, update and delete throw for this path.
         */
        public static final Uri V_STATIONS_URI = Uri.parse("content://" + AUTHORITY + "/v_stations");

        /**
         * Base URI to which inserted row ids are appended
         */
        static final Uri CONTENT_URI_DIR = Uri.parse("content://" + AUTHORITY + "/stations/");
        /**
         * Column names used both for ContentValues keys and for the compiled station INSERT, so
         * renaming one changes both.
         */
        public static final String CODE = "Code";
        public static final String UKR_NAME = "UkrainianName";
        public static final String RUS_NAME = "RussianName";
        public static final String ENG_NAME = "EnglishName";
        public static final String REGION_UKR_NAME = "RegionUkrainianName";
        public static final String REGION_RUS_NAME = "RegionRussianName";
        public static final String REGION_ENG_NAME = "RegionEnglishName";
        public static final String RUS_ENCODED_NAME = "RussianEncodedName";
        public static final String UKR_ENCODED_NAME = "UkrainianEncodedName";

        // MIME types

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of station records.
         */
        protected static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.stations";
        /**
         * The MIME type of a single station record
         */
        static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.stations";
    }

    /**
     * Holds the time stations were last refreshed. Inserting with no values still creates a row,
     * with DATE_TIME NULL.
     */
    public static final class LastUpdateStationsColumns implements BaseColumns {

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/lastupdatestations");

        /**
         * Base URI to which inserted row ids are appended
         */
        static final Uri CONTENT_URI_DIR = Uri.parse("content://" + AUTHORITY + "/lastupdatestations/");

        /**
         * Column names of the last update table
         */
        public static final String DATE_TIME = "DateTime";

        /**
         * _ID comes from BaseColumns and is "_id".
         */
        public static final String[] DEFAULT_PROJECTION = new String[] {
                _ID,
                DATE_TIME
        };

        // MIME types

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of last update records.
         */
        protected static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.lastupdatestations";
    }

    public static final class TicketColumns implements BaseColumns {

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tickets");

        /**
         * Base URI to which inserted row ids are appended
         */
        static final Uri CONTENT_URI_DIR = Uri.parse("content://" + AUTHORITY + "/tickets/");

        /**
         * Column names of the tickets table
         */
        public static final String UID = "Uid";
        /**
         * The column name is "Data" and must stay as written to match the table.
         */
        public static final String DATE = "Data";
        public static final String IS_LOCAL = "IsLocal";
        public static final String PDF = "Pdf";
        /**
         * Column names of the tickets view
         */
        public static final String DEPART        = "depart_time";
        /**
         * These columns are read from the vTickets view, which query uses for tickets, not from
         * the TICKETS table.
         */
        public static final String ARRIVAL_RUS   = "arrival_RU";
        public static final String ARRIVAL_ENG   = "arrival_EN";
        public static final String ARRIVAL_UKR   = "arrival_UA";
        public static final String DEPARTURE_RUS = "departure_RU";
        public static final String DEPARTURE_ENG = "departure_EN";
        public static final String DEPARTURE_UKR = "departure_UA";

        /**
         * Mixes table and view columns. This works for queries only because ticket reads go to
         * vTickets.
         */
        public static final String[] DEFAULT_PROJECTION = new String[] {
                _ID,
                UID,
                DATE,
                IS_LOCAL,
                PDF,
                DEPART,
                ARRIVAL_RUS,
                ARRIVAL_ENG,
                ARRIVAL_UKR,
                DEPARTURE_RUS,
                DEPARTURE_ENG,
                DEPARTURE_UKR,
        };

        // MIME types

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of ticket records.
         */
        protected static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.tickets";
    }

    /**
     * No MIME type is defined here, matching getType, which throws for this URI.
     */
    public static final class StationsRateColumns implements BaseColumns {

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/stations_rate");

        /**
         * Base URI to which inserted row ids are appended
         */
        static final Uri CONTENT_URI_DIR = Uri.parse("content://" + AUTHORITY + "/stations_rate/");
        /**
         * Column names of the stations rate table
         */
        public static final String STATION_CODE 	= "StationCode";
        /**
         * An insert without RATE stores Rate 1, and StationCode 0 when none is given.
         */
        public static final String RATE 		    = "Rate";
        public static final String[] DEFAULT_PROJECTION = new String[] {
                _ID,
                STATION_CODE,
                RATE,
        };
    }

    /**
     * The provider uses literal column names for this table, such as "PassengerName", rather than
     * constants from this class.
     */
    public static final class PassengerColumns implements BaseColumns {
        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/passenger");

        /**
         * Base URI to which inserted row ids are appended
         */
        public static final Uri CONTENT_URI_DIR = Uri.parse("content://" + AUTHORITY + "/passengers/");
    }
}
