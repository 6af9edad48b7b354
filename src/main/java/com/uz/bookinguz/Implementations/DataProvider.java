/*
 * Stores and reads local app data through a ContentResolver and the cache directory: station rows
 * and rates, one last-station-update value, passengers, tickets, scheme JSON files and the
 * one-line files schemes/hash and config. Cached files are read from the cache first, falling back
 * to the same path in bundled assets, so saveTickets pairs with getTicket, removeTicket with
 * getLanguageCode and removeByKey with getVersion. getToken seeds stations from assets when no
 * update time is stored; saveItems and replaceItems record the date via saveLastStationUpdate only
 * after their batch applies. Most failures are logged and swallowed, leaving callers null, empty
 * or unchanged data.
 */
package com.uz.bookinguz.Implementations;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.uz.bookinguz.Models.BaseTicketModel;
import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.Json.LocalizedTitleJsonModel;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Models.Json.SchemeJsonModel;
import com.uz.bookinguz.Models.Json.StationNamesJsonModel;
import com.uz.bookinguz.Models.Json.StationsUpdateDataJsonModel;
import com.uz.bookinguz.Sqlite.UzContract;
import com.uz.bookinguz.services.JsonConverter;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.LatinCyrillicMapper;
import com.uz.bookinguz.booking.model.TicketState;
import com.uz.bookinguz.utils.TimeDeltaHelper;
import com.uz.bookinguz.utils.UtilHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataProvider implements LocalDatabase {
    /**
     * Target of every provider query, insert, update, delete and batch in this class.
     */
    private final ContentResolver contentResolver;
    /**
     * Serializes tickets and scheme models to JSON for storage and parses the station, scheme and
     * ticket JSON read back.
     */
    private final JsonConverter jsonMapper;

    public DataProvider(ContentResolver contentResolver, JsonConverter jsonMapper) {
        this.contentResolver = contentResolver;
        this.jsonMapper = jsonMapper;
    }

    /**
     * Delete all stations from the table
     */
    private void clearStations() {
        contentResolver.delete(UzContract.StationsColumns.CONTENT_URI, null, null);
    }

    /**
     * Opens a file under the app cache directory and returns null when UtilHelper has no context.
     * A missing file throws FileNotFoundException, which the read methods catch to fall back to
     * openAssetFile.
     */
    private BufferedReader openCacheFile(String fileName) throws FileNotFoundException {
        BufferedReader result = null;
        Context context = UtilHelper.getContext();
        if (context != null) {
            File cacheFile = new File(context.getCacheDir(), fileName);
            result = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
        }
        return result;
    }

    /**
     * Opens a bundled asset by path and returns null when no context is available; a missing asset
     * surfaces as an IOException from AssetManager.open.
     */
    private BufferedReader openAssetFile(String fileName) throws IOException {
        BufferedReader result = null;
        Context context = UtilHelper.getContext();
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            result = new BufferedReader(new InputStreamReader((assetManager.open(fileName))));
        }
        return result;
    }

    /**
     * Looks up one station by code in the stations view, which also exposes Rate, and maps its
     * columns into a model. Returns null when the cursor is null or no row matches.
     */
    @Override
    public BookingDetailsModel findItem(String StationCode) {
        BookingDetailsModel result = null;
        // Query for values with the specified stationCode
        Cursor cursor = contentResolver.query(UzContract.StationsColumns.V_STATIONS_URI, null, "Code =?", new String[]{String.valueOf(StationCode)}, null);
        if (cursor != null) {
            try {
                // Only the first matching row is read.
                if (cursor.moveToFirst()) {
                    // Read the station columns from the cursor
                    int stationCodeIndex = cursor.getColumnIndex("Code");
                    int stationUkrainianNameIndex = cursor.getColumnIndex("UkrainianName");
                    int stationRussianNameIndex = cursor.getColumnIndex("RussianName");
                    int stationEnglishNameIndex = cursor.getColumnIndex("EnglishName");
                    int stationUkrainianEncodedNameIndex = cursor.getColumnIndex("UkrainianEncodedName");
                    int stationRussianEncodedNameIndex = cursor.getColumnIndex("RussianEncodedName");
                    int stationRateIndex = cursor.getColumnIndex("Rate");
                    int stationRegionUkrainianNameIndex = cursor.getColumnIndex("RegionUkrainianName");
                    int stationRegionRussianNameIndex = cursor.getColumnIndex("RegionRussianName");
                    int stationRegionEnglishNameIndex = cursor.getColumnIndex("RegionEnglishName");

                    BookingDetailsModel value = new BookingDetailsModel();
                    value.setCode(cursor.getString(stationCodeIndex));
                    value.setUkrainianName(cursor.getString(stationUkrainianNameIndex));
                    value.setRussianName(cursor.getString(stationRussianNameIndex));
                    value.setEnglishName(cursor.getString(stationEnglishNameIndex));
                    value.setEnglishRegion(cursor.getString(stationRegionEnglishNameIndex));
                    value.setUkrainianRegion(cursor.getString(stationRegionUkrainianNameIndex));
                    value.setRussianRegion(cursor.getString(stationRegionRussianNameIndex));
                    value.setUkrainianEncodedName(cursor.getString(stationUkrainianEncodedNameIndex));
                    value.setRussianEncodedName(cursor.getString(stationRussianEncodedNameIndex));
                    // Rate is the counter that saveItem raises by one on each call.
                    value.setRate(cursor.getInt(stationRateIndex));
                    result = value;
                }
            } finally {
                // The cursor is closed in finally even when a column read throws.
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the stored station update time, or seeds the stations table from bundled assets when
     * none is stored. With a stored row, its DateTime is returned at once. With a null cursor,
     * null is returned and nothing is seeded. With an empty table, the asset date and
     * stations.json are loaded and saved, and the asset date is returned.
     */
    @Override
    public String getToken() {
        UtilHelper.logMessage(DataProvider.class.getSimpleName(), "getLastStationUpdate");
        String result = null;
        Cursor cursor = contentResolver.query(UzContract.LastUpdateStationsColumns.CONTENT_URI, UzContract.LastUpdateStationsColumns.DEFAULT_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("DateTime"));
                    return result;
                }
            } finally {
                cursor.close();
            }
        } else {
            return result;
        }

        // No stored update time: load the station list bundled in the assets
        StringBuffer stationsSB;
        try {
            String tempDate;
            BufferedReader reader;
            final String date;
            // The first line of stations/update_time is the date that becomes the stored update
            // time.
            BufferedReader dateReader = openAssetFile("stations/update_time");
            try {
                date = dateReader.readLine();
            } finally {
                dateReader.close();
            }
            // An empty asset date returns "" without loading or saving any station.
            if (TextUtils.isEmpty(date)) {
                return "";
            }
            stationsSB = new StringBuffer();
            reader = openAssetFile("stations/stations.json");
            // Lines are rejoined with '\n' so the JSON text reaches the converter with its line
            // structure intact.
            while ((tempDate = reader.readLine()) != null) {
                stationsSB.append(tempDate).append('\n');
            }
            reader.close();
            if (!TextUtils.isEmpty(stationsSB)) {
                UtilHelper.logMessage(DataProvider.class.getSimpleName(), "[getLastStationUpdate] start deserialize stationsSB");
                String station = stationsSB.toString();
                List<BookingDetailsModel> stations = new LinkedList<>();
                StationsUpdateDataJsonModel stationsUpdateData = jsonMapper.fromJson(station, StationsUpdateDataJsonModel.class);
                // Each map key is a station code, and each value holds optional uk, ru and en
                // blocks with a title and a region.
                for (Map.Entry<String, StationNamesJsonModel> entry : stationsUpdateData.stations.entrySet()) {
                    String key = entry.getKey();
                    StationNamesJsonModel value = entry.getValue();
                    BookingDetailsModel item = new BookingDetailsModel();
                    LocalizedTitleJsonModel uk = value.uk;
                    LocalizedTitleJsonModel ru = value.ru;
                    LocalizedTitleJsonModel en = value.en;

                    // A missing language block becomes empty strings. Otherwise the encoded name
                    // is UtilHelper.hexEncode of the lower-cased title, or "" when the title is
                    // empty.
                    if (uk == null) {
                        item.setUkrainianRegion("");
                        item.setUkrainianName("");
                        item.setUkrainianEncodedName("");
                    } else {
                        item.setUkrainianName(uk.title);
                        item.setUkrainianRegion(uk.region);
                        item.setUkrainianEncodedName(TextUtils.isEmpty(uk.title) ? "" : UtilHelper.hexEncode(uk.title.toLowerCase()));
                    }

                    if (ru == null) {
                        item.setRussianRegion("");
                        item.setRussianName("");
                        item.setRussianEncodedName("");
                    } else {
                        item.setRussianName(ru.title);
                        item.setRussianRegion(ru.region);
                        item.setRussianEncodedName(TextUtils.isEmpty(ru.title) ? "" : UtilHelper.hexEncode(ru.title.toLowerCase()));
                    }

                    // English gets only a title and a region, with no encoded name; each is ""
                    // when the block is missing.
                    item.setEnglishRegion(en == null ? "" : en.region);
                    item.setEnglishName(en == null ? "" : en.title);
                    item.setCode(key);
                    stations.add(item);
                }
                // saveItems also stores date as the last update once its batch succeeds, so later
                // calls return from the query branch.
                saveItems(stations, date);
            }
            // The asset date is returned even if stations.json was empty. In that case nothing was
            // saved, so the next call seeds again.
            result = date;
        } catch (IOException e) {
            // Read failures are only logged, and null is returned.
            UtilHelper.logMessage(this.getClass().getSimpleName(), e.getMessage());
        }

        return result;
    }

    /**
     * Sends a change notification for uri to its registered observers, with none excluded; the
     * call itself changes no rows.
     */
    @Override
    public void deleteByUri(Uri uri) {
        contentResolver.notifyChange(uri, null);
    }

    /**
     * Inserts one ticket row. The whole ticket goes into Data as JSON, next to the columns that
     * queryAll and clear filter and sort on: times as epoch milliseconds, station codes, IsLocal
     * and is_returned.
     */
    @Override
    public void saveTrain(OrderTicket ticket, boolean isLocal, boolean isReturned) {
        ContentValues values = new ContentValues();
        values.put("Uid", ticket.uid);
        values.put("Data", jsonMapper.toJson(ticket));
        values.put("IsLocal", isLocal);
        values.put("is_returned", isReturned);
        try {
            String date = null;

            // buy_time comes from the order date for a bought ticket and from the return date for
            // a returned one. Any other state, or an unknown code, leaves date null, so buy_time
            // is not written.
            TicketState state = TicketState.fromCode(ticket.ticketState);
            if(state != null) {
                switch (state) {
                    case Buy:
                        date = ticket.dateOrdered;
                        break;
                    case Return:
                        date = ticket.returnDate;
                        break;
                }
            }
            // Parsing happens under the shared formatter's lock, so callers that also lock on it
            // never parse at the same time.
            synchronized (BaseTicketModel.dateFormat) {
            values.put("depart_time", BaseTicketModel.dateFormat.parse(ticket.fromStation.date).getTime());
            values.put("arrive_time", BaseTicketModel.dateFormat.parse(ticket.toStation.date).getTime());
            if (!TextUtils.isEmpty(date)) {
                values.put("buy_time", BaseTicketModel.dateFormat.parse(date).getTime());
            }
            }
            // Station codes are set only after all dates parse, so a ParseException skips them.
            values.put("arrival_ID", ticket.toStation.stationCode);
            values.put("departure_ID", ticket.fromStation.stationCode);
        } catch (ParseException e) {
            // A bad date is logged and reported, and the row is still inserted below with whatever
            // values were set before the failure.
            UtilHelper.logMessage(this.getClass().getSimpleName(), "Ticket UID: " + ticket.uid);
            UtilHelper.logException(this.getClass().getSimpleName(), e.getMessage(), e);
            UtilHelper.sendAnalyticsError("addTicket", e.getMessage());
        }
        contentResolver.insert(UzContract.TicketColumns.CONTENT_URI, values);
    }

    /**
     * Raises a station's usage rate: the stored Rate is the model's rate plus one. The row is
     * updated when a rate row for the code exists and inserted otherwise. For example, a model
     * with rate 4 stores 5, and a model with rate 0 and no row inserts 1.
     */
    @Override
    public void saveItem(BookingDetailsModel item) {
        ContentValues values = new ContentValues();
        values.put("Rate", item.getRate() + 1);
        values.put("StationCode", item.getCode());
        try {
            Cursor cursor = contentResolver.query(UzContract.StationsRateColumns.CONTENT_URI, null,
                    "StationCode=?", new String[]{item.getCode()}, null);
            if (cursor != null) {
                try {
                    // A non-zero row count picks update over insert; only the existence of a row
                    // for the code matters.
                    if (cursor.getCount() != 0) {
                        contentResolver.update(UzContract.StationsRateColumns.CONTENT_URI, values,
                                "StationCode=?", new String[]{"" + item.getCode()});
                    } else {
                        contentResolver.insert(UzContract.StationsRateColumns.CONTENT_URI, values);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any provider error is logged, and the stored rate is left as it was.
            UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Inserts a passenger row with name, surname and certificate lower-cased; empty or null values
     * are kept as given, and type is stored unchanged.
     */
    @Override
    public void saveBooking(String firstName, String lastName, int type, String certificate) {
        UtilHelper.logMessage(DataProvider.class.getSimpleName(), "setPassenger");
        ContentValues values = new ContentValues();
        firstName = TextUtils.isEmpty(firstName) ? firstName : firstName.toLowerCase();
        lastName = TextUtils.isEmpty(lastName) ? lastName : lastName.toLowerCase();
        certificate = TextUtils.isEmpty(certificate) ? certificate : certificate.toLowerCase();
        values.put("PassengerName", firstName);
        values.put("PassengerSurname", lastName);
        values.put("PassengerType", type);
        values.put("PassengerAdditionalInformation", certificate);
        UtilHelper.logMessage(DataProvider.class.getSimpleName(), "[setPassenger] start apply");
        contentResolver.insert(UzContract.PassengerColumns.CONTENT_URI, values);
    }

    /**
     * Replaces the cached scheme files by writing each item as schemes/<name>.json in UTF-8, which
     * getTicket reads back by that name. The directory is created when absent.
     */
    @Override
    public void saveTickets(List<SchemeJsonModel> items) {
        Context context = UtilHelper.getContext();
        if (context != null) {
            File cacheDir = new File(context.getCacheDir(), "schemes/");
            // When the directory already exists, every file whose name contains ".json" is deleted
            // first, so schemes absent from items do not survive.
            if (!cacheDir.exists()) {
                if (cacheDir.mkdir()) {
                    UtilHelper.logMessage(DataProvider.class.getSimpleName(), "Directory is created.");
                }
            } else {
                File[] files = cacheDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.contains(".json");
                    }
                });
                if (files != null) {
                    for (File cacheFile : files) {
                        if (!cacheFile.delete()) {
                            UtilHelper.logMessage(DataProvider.class.getSimpleName(), "Can't delete JSON-file: " + cacheFile.getAbsolutePath());
                        }
                    }
                }
            }

            for (SchemeJsonModel item : items) {
                // The file name is schemeType with its first character mapped by
                // LatinCyrillicMapper.toCyrillicChar. String.replace(char, char) swaps every
                // occurrence of that character, so for "abca" both 'a' characters change. An empty
                // schemeType throws at charAt(0).
                File schemeFile = new File(context.getCacheDir(), String.format("schemes/%s.json", item.schemeType.replace(item.schemeType.charAt(0), LatinCyrillicMapper.toCyrillicChar(item.schemeType.charAt(0)))));
                // A file left with the same name is deleted so createNewFile can return true; if
                // it still exists, createNewFile returns false and the item is skipped.
                if (schemeFile.exists()) {
                    if (!schemeFile.delete()) {
                        UtilHelper.logMessage(DataProvider.class.getSimpleName(), "Can't delete SCHEME-file: " + schemeFile.getAbsolutePath());
                    }
                }
                try {
                    if (schemeFile.createNewFile()) {
                        String json = jsonMapper.toJson(item);
                        // An empty serialization returns from the whole method, so any later items
                        // are not written.
                        if (TextUtils.isEmpty(json)) {
                            UtilHelper.logMessage(DataProvider.class.getSimpleName(), "Can't parse json.");
                            return;
                        }

                        try {
                            byte[] bytes = json.getBytes("UTF-8");
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(schemeFile);
                                try {
                                    fileOutputStream.write(bytes, 0, bytes.length);
                                } finally {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                                UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
                            }
                        } catch (UnsupportedEncodingException e) {
                            UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
                        }
                    }
                } catch (IOException e) {
                    // An item's I/O failure is logged, and the loop moves on to the next item.
                    UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
                }
            }
        }
    }

    /**
     * Inserts every station not flagged as deleted in one batch, then stores date as the last
     * update; Rate is not part of the insert. Existing rows are not cleared here, so a fresh table
     * needs a prior clear, as replaceItems does with reset.
     */
    @Override
    public void saveItems(List<BookingDetailsModel> items, String date) {
        UtilHelper.logMessage(DataProvider.class.getSimpleName(), "setStations");
        UtilHelper.logMessage(DataProvider.class.getSimpleName(), "[setStations] station size is " + items.size());
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (BookingDetailsModel station : items) {
            if (!station.isDeleted()) {
                // withYieldAllowed lets the provider yield between operations of a long batch.
                operationList.add(ContentProviderOperation.newInsert(UzContract.StationsColumns.CONTENT_URI)
                        .withValue("Code", station.getCode())
                        .withValue("UkrainianName", station.getUkrainianName())
                        .withValue("RussianName", station.getRussianName())
                        .withValue("EnglishName", station.getEnglishName())
                        .withValue("RegionUkrainianName", station.getUkrainianRegion())
                        .withValue("RegionRussianName", station.getRussianRegion())
                        .withValue("RegionEnglishName", station.getEnglishRegion())
                        .withValue("UkrainianEncodedName", station.getUkrainianEncodedName())
                        .withValue("RussianEncodedName", station.getRussianEncodedName())
                        .withYieldAllowed(true)
                        .build());
            }
        }
        try {
            UtilHelper.logMessage(DataProvider.class.getSimpleName(), "[setStations] start apply");
            // The batch is sent under this authority name, which has to match the provider serving
            // the UzContract URIs.
            contentResolver.applyBatch("com.uz.bookinguz.provider.ContractClass", operationList);
            // Reached only when the batch applies, so a failed batch leaves the previous update
            // time in place and getToken keeps returning it.
            saveLastStationUpdate(date);
        } catch (OperationApplicationException | RemoteException e) {
            // Batch failures are only logged.
            UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
        }
        UtilHelper.logMessage(DataProvider.class.getSimpleName(), "[setStations] apply complete");
    }

    /**
     * Applies a station update. With reset, the table is emptied and items are saved as the full
     * list. Otherwise, one batch first deletes every item whose code already has a row, then
     * inserts each item not flagged as deleted. As a result, a changed station is replaced, a
     * deleted one removed and a new one added, while stations absent from items stay untouched.
     */
    @Override
    public void replaceItems(List<BookingDetailsModel> items, String date, boolean reset) {
        if (reset) {
            clearStations();
            saveItems(items, date);
        } else {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

            for (BookingDetailsModel station : items) {
                // Existence is checked with one provider query per item.
                Cursor cursor = contentResolver.query(UzContract.StationsColumns.CONTENT_URI, null,
                        "Code=?", new String[]{station.getCode()}, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            operationList.add(ContentProviderOperation.newDelete(UzContract.StationsColumns.CONTENT_URI)
                                    .withSelection("Code=?", new String[]{station.getCode()})
                                    .withYieldAllowed(true)
                                    .build());
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }

            // All inserts follow all deletes in the list, so a station that already had a row ends
            // with the new values.
            for (BookingDetailsModel station : items) {
                if (!station.isDeleted()) {
                    operationList.add(ContentProviderOperation.newInsert(UzContract.StationsColumns.CONTENT_URI)
                            .withValue("Code", station.getCode())
                            .withValue("UkrainianName", station.getUkrainianName())
                            .withValue("RussianName", station.getRussianName())
                            .withValue("EnglishName", station.getEnglishName())
                            .withValue("RegionUkrainianName", station.getUkrainianRegion())
                            .withValue("RegionRussianName", station.getRussianRegion())
                            .withValue("RegionEnglishName", station.getEnglishRegion())
                            .withValue("UkrainianEncodedName", station.getUkrainianEncodedName())
                            .withValue("RussianEncodedName", station.getRussianEncodedName())
                            .withYieldAllowed(true)
                            .build());
                }
            }
            try {
                UtilHelper.logMessage(DataProvider.class.getSimpleName(), "[setStations] start apply");
                contentResolver.applyBatch("com.uz.bookinguz.provider.ContractClass", operationList);
                // As in saveItems, the date is saved only when the batch succeeds.
                saveLastStationUpdate(date);
            } catch (OperationApplicationException | RemoteException e) {
                UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Reads schemes/<language>.json from the cache, or from assets when the cache file is missing,
     * and parses it. Returns null when neither can be read or the text is empty.
     */
    @Override
    public SchemeJsonModel getTicket(String language) {
        String fileName = String.format("schemes/%s.json", language);
        BufferedReader reader;
        String schemeTock;
        StringBuilder builder = new StringBuilder();

        try {
            try {
                reader = openCacheFile(fileName);
            } catch (FileNotFoundException e) {
                // Only FileNotFoundException falls back to assets; other errors end in the outer
                // catch.
                reader = openAssetFile(fileName);
            }
            while ((schemeTock = reader.readLine()) != null) {
                builder.append(schemeTock).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            UtilHelper.logMessage(this.getClass().getSimpleName(), e.getMessage());
        }

        // Text read before a failure is still handed to the parser.
        return TextUtils.isEmpty(builder) ? null : jsonMapper.fromJson(builder.toString(), SchemeJsonModel.class);
    }

    /**
     * Returns the first line of schemes/hash, the value removeTicket writes, with the asset copy
     * as fallback; returns null on any failure.
     */
    @Override
    public String getLanguageCode() {
        String result = null;
        BufferedReader reader;
        try {
            try {
                reader = openCacheFile("schemes/hash");
            } catch (FileNotFoundException e) {
                reader = openAssetFile("schemes/hash");
            }
            try {
                result = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            UtilHelper.logMessage(this.getClass().getSimpleName(), e.getMessage());
        }
        return result;
    }

    /**
     * Deletes only tickets with IsLocal=0 and keeps those stored as local.
     */
    @Override
    public void clear() {
        contentResolver.delete(UzContract.TicketColumns.CONTENT_URI, "IsLocal=0", null);
    }

    /**
     * Writes qrCodeText as the whole content of cache/schemes/hash in UTF-8, creating the
     * directory if needed; getLanguageCode reads this value back. Nothing is written when no
     * context is available.
     */
    @Override
    public void removeTicket(String qrCodeText) {
        Context context = UtilHelper.getContext();
        if (context != null) {
            File cacheDir = new File(context.getCacheDir(), "schemes/");
            if (!cacheDir.exists()) {
                if (cacheDir.mkdir()) {
                    UtilHelper.logMessage(DataProvider.class.getSimpleName(), "Directory is created.");
                }
            }

            File hashFile = new File(context.getCacheDir(), "schemes/hash");
            if (hashFile.exists()) {
                if (!hashFile.delete()) {
                    UtilHelper.logMessage(DataProvider.class.getSimpleName(), "Can't delete SCHEME-hash-file: " + hashFile.getAbsolutePath());
                }
            }

            try {
                if (hashFile.createNewFile()) {
                    UtilHelper.logMessage(DataProvider.class.getSimpleName(), "Hash file is created.");
                }
            } catch (IOException e) {
                UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
            }

            try {
                byte[] bytes = qrCodeText.getBytes("UTF-8");
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(hashFile);
                    try {
                        fileOutputStream.write(bytes, 0, bytes.length);
                    } finally {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
                }
            } catch (UnsupportedEncodingException e) {
                UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Returns a cursor over tickets that are not returned and whose arrival is not before the
     * adjusted current time, sorted by depart_time ascending. The caller owns the cursor and must
     * close it.
     */
    @Override
    public Cursor queryAll() {
        String selection = "(arrive_time>=?) AND (is_returned=0)";
        // A signed-out user sees only tickets stored as local.
        if (!AppComponent.getInstance(UtilHelper.getContext()).getSessionService().isLoggedIn())
            selection += " AND IsLocal=1";

        // arrive_time holds epoch milliseconds from saveTrain, so it is compared with
        // TimeDeltaHelper's adjustment of System.currentTimeMillis.
        return contentResolver.query(UzContract.TicketColumns.CONTENT_URI, null, selection, new String[]{String.valueOf(TimeDeltaHelper.getAdjustedTime(System.currentTimeMillis()))}, "depart_time");
    }

    /**
     * Deletes every ticket row with this Uid.
     */
    @Override
    public void deleteTicket(String uid) {
        contentResolver.delete(UzContract.TicketColumns.CONTENT_URI, "Uid=?", new String[]{uid});
    }

    /**
     * Finds the ticket row whose Uid equals src and parses its Data JSON back into an OrderTicket.
     * Returns null when no row matches or the cursor is null.
     */
    @Override
    public OrderTicket getProfile(String src) {
        Cursor cursor = contentResolver.query(UzContract.TicketColumns.CONTENT_URI, UzContract.TicketColumns.DEFAULT_PROJECTION, "Uid = ?", new String[]{String.valueOf(src)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String data = cursor.getString(cursor.getColumnIndex("Data"));
                    return jsonMapper.fromJson(data, OrderTicket.class);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the first line of the config file, which removeByKey writes, reading the cache first
     * with assets as fallback; returns null on any failure.
     */
    @Override
    public String getVersion() {
        String result = null;
        BufferedReader reader;
        try {
            try {
                reader = openCacheFile("config");
            } catch (FileNotFoundException ex) {
                reader = openAssetFile("config");
            }
            try {
                result = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            UtilHelper.logMessage(this.getClass().getSimpleName(), e.getMessage());
        }
        return result;
    }

    /**
     * Overwrites cache/config with version in UTF-8, the value getVersion then reads. Nothing is
     * written when no context is available.
     */
    @Override
    public void removeByKey(String version) {
        Context context = UtilHelper.getContext();
        if (context != null) {

            File configFile = new File(context.getCacheDir(), "config");
            if (configFile.exists()) {
                if (!configFile.delete()) {
                    UtilHelper.logMessage(DataProvider.class.getSimpleName(), "Can't delete config file: " + configFile.getAbsolutePath());
                }
            }

            try {
                if (configFile.createNewFile()) {
                    UtilHelper.logMessage(DataProvider.class.getSimpleName(), "Config file is created.");
                }
            } catch (IOException e) {
                UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
            }

            try {
                byte[] bytes = version.getBytes("UTF-8");
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(configFile);
                    try {
                        fileOutputStream.write(bytes, 0, bytes.length);
                    } finally {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
                }
            } catch (UnsupportedEncodingException e) {
                UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Save current Station updates
     *
     * @param date date of updates
     */
    public void saveLastStationUpdate(String date) {
        // The time lives in a single row with _id 1, which is inserted when the table is empty and
        // updated otherwise. A null cursor saves nothing, and an update error is only logged.
        Cursor cursor = contentResolver.query(UzContract.LastUpdateStationsColumns.CONTENT_URI, UzContract.LastUpdateStationsColumns.DEFAULT_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("_id", 1);
                    values.put("DateTime", date);
                    contentResolver.insert(UzContract.LastUpdateStationsColumns.CONTENT_URI, values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("DateTime", date);
                    try {
                        contentResolver.update(UzContract.LastUpdateStationsColumns.CONTENT_URI, values, "_id=?", new String[]{"1"});
                    } catch (Exception e) {
                        UtilHelper.logMessage(DataProvider.class.getSimpleName(), e.getMessage());
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }
}
