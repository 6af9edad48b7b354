/*
 * Defines the constants used to address three SQLite tables through content URIs: table names,
 * URIs built from one shared authority, cursor MIME types, column names and a default column list
 * per table. Each nested holder pairs a table with its list URI, its per-row URI base and the
 * projection to use when a caller passes none. The constructors are private, so the classes only
 * serve as constant holders and are never instantiated.
 */
package com.uz.bookinguz.Sqlite;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ContractClass {

    /**
     * Host part of every URI below, so changing it moves all three tables' URIs at once and must
     * be matched wherever the provider is declared.
     */
    public static final String AUTHORITY = "com.uz.bookinguz.provider.ContractClass";

    private ContractClass() {
    }

    /**
     * Implements BaseColumns so that _ID is available as the row-id column, which each
     * DEFAULT_PROJECTION lists first.
     */
    public static final class Tickets implements BaseColumns {

        static final String TABLE_NAME = "TICKETS";
        private static final String SCHEME = "content://";
        private static final String PATH_TICKETS = "/tickets";
        private static final String PATH_TICKETS_ID = "/tickets/";
        public static final Uri CONTENT_URI =
                Uri.parse(SCHEME + AUTHORITY + PATH_TICKETS);
        /**
         * Ends in a slash, so appending a row id directly gives a single-row URI such as
         * ".../tickets/5".
         */
        static final Uri CONTENT_ID_URI_BASE
                = Uri.parse(SCHEME + AUTHORITY + PATH_TICKETS_ID);
        /**
         * Directory type for a cursor of many rows; unlike Stations, Tickets declares no
         * single-item type.
         */
        static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.google.tickets";
        public static final String COLUMN_NAME_UID = "Uid";
        public static final String COLUMN_NAME_DATA = "Data";
        public static final String COLUMN_NAME_IS_LOCAL = "IsLocal";
        public static final String COLUMN_NAME_IS_RETURNED = "is_returned";
        public static final String COLUMN_NAME_PATH_TO_PDF = "Pdf";
        public static final String COLUMN_NAME_BUY_TIME = "buy_time";
        public static final String COLUMN_NAME_DEPARTURE_TIME = "depart_time";
        public static final String COLUMN_NAME_ARRIVE_TIME = "arrive_time";

        private Tickets() {
        }

        /**
         * Omits is_returned, buy_time and arrive_time, so a caller that needs those columns must
         * pass its own projection.
         */
        public static final String[] DEFAULT_PROJECTION = new String[]{
                Tickets._ID,
                Tickets.COLUMN_NAME_UID,
                Tickets.COLUMN_NAME_DATA,
                Tickets.COLUMN_NAME_IS_LOCAL,
                Tickets.COLUMN_NAME_PATH_TO_PDF,
                Tickets.COLUMN_NAME_DEPARTURE_TIME};
    }


    public static final class Stations implements BaseColumns {

        static final String TABLE_NAME = "STATIONS";

        private static final String SCHEME = "content://";
        private static final String PATH_STATIONS = "/stations";
        private static final String PATH_STATIONS_ID = "/stations/";
        public static final Uri CONTENT_URI =
                Uri.parse(SCHEME + AUTHORITY + PATH_STATIONS);
        static final Uri CONTENT_ID_URI_BASE
                = Uri.parse(SCHEME + AUTHORITY + PATH_STATIONS_ID);
        static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.google.stations";
        /**
         * Single-row MIME type, paired with the directory type above for URIs that carry an id.
         */
        static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.google.stations";
        /**
         * Index into the URI's path segments: for ".../stations/7" the segments are "stations" and
         * "7", so index 1 holds the row id.
         */
        static final int STATIONS_ID_PATH_POSITION = 1;

        private Stations() {
        }

        public static final String COLUMN_NAME_CODE = "Code";
        public static final String COLUMN_NAME_UKRAINIAN_NAME = "UkrainianName";
        public static final String COLUMN_NAME_RUSSIAN_NAME = "RussianName";
        public static final String COLUMN_NAME_ENGLISH_NAME = "EnglishName";
        public static final String COLUMN_NAME_UKRAINIAN_NAME_ENCODED = "UkrainianEncodedName";
        public static final String COLUMN_NAME_RUSSIAN_NAME_ENCODED = "RussianEncodedName";
        public static final String COLUMN_NAME_RATE = "Rate";


        /**
         * Lists every column declared in Stations, with _ID first.
         */
        public static final String[] DEFAULT_PROJECTION = new String[]{
                Stations._ID,
                Stations.COLUMN_NAME_CODE,
                Stations.COLUMN_NAME_UKRAINIAN_NAME,
                Stations.COLUMN_NAME_RUSSIAN_NAME,
                Stations.COLUMN_NAME_ENGLISH_NAME,
                Stations.COLUMN_NAME_UKRAINIAN_NAME_ENCODED,
                Stations.COLUMN_NAME_RUSSIAN_NAME_ENCODED,
                Stations.COLUMN_NAME_RATE};


    }



    public static final class LastUpdateStations implements BaseColumns {

        static final String TABLE_NAME = "LAST_UPDATE_STATIONS";

        private static final String SCHEME = "content://";
        private static final String PATH_LAST_UPDATE_STATIONS = "/lastupdatestations";
        private static final String PATH_LAST_UPDATE_STATIONS_ID = "/lastupdatestations/";
        public static final Uri CONTENT_URI =
                Uri.parse(SCHEME + AUTHORITY + PATH_LAST_UPDATE_STATIONS);
        static final Uri CONTENT_ID_URI_BASE
                = Uri.parse(SCHEME + AUTHORITY + PATH_LAST_UPDATE_STATIONS_ID);
        static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.google.lastupdatestations";
        /**
         * Same segment index as in Stations: position 1 is the id that follows
         * "lastupdatestations".
         */
        public static final int STATIONS_ID_PATH_POSITION = 1;

        private LastUpdateStations() {
        }

        public static final String COLUMN_NAME_DATE_TIME = "DateTime";

        /**
         * The table has one data column besides _ID, so this projection covers all of it.
         */
        public static final String[] DEFAULT_PROJECTION = new String[]{
                LastUpdateStations._ID,
                LastUpdateStations.COLUMN_NAME_DATE_TIME};
    }
}
