/*
 * Asks the subclass for an SQLiteOpenHelper when the application starts and, if one is returned,
 * starts a background thread that serves a line-based JSON protocol on a loopback TCP port. Each
 * incoming line is parsed into a DbRequest and dispatched on its status code. The same request
 * object is then written back as one JSON line, carrying any result or new status set during
 * dispatch. The sockets and streams live in fields shared between the server thread and the
 * lifecycle callbacks, which stop serving by clearing the running flag and closing those fields.
 * After an I/O error the thread waits one second and binds a new server socket.
 */
package com.welmelin.android.androiddbviewer;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract so that an app's own Application subclass supplies the database through createDbHelper.
 */
public abstract class ADBVApplication extends Application {


    /**
     * Written by the server thread and closed from the lifecycle callbacks; closeConnection sets
     * each one back to null after closing it.
     */
    private ServerSocket serverSocket;
    private Socket clientSocket;
    private BufferedReader reader;
    private PrintWriter writer;

    private SQLiteOpenHelper dbHelper;

    /**
     * Volatile so that a false value written on the main thread is seen by both loops in the
     * server thread.
     */
    private volatile boolean running = true;

    /**
     * Called once, from onCreate; returning null leaves the server unstarted.
     */
    public abstract SQLiteOpenHelper createDbHelper();

    @Override
    public void onCreate() {
        super.onCreate();

        dbHelper = createDbHelper();

        if (dbHelper == null)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass binds one server socket and serves one client; every way the inner
                // loop ends except an I/O error goes through closeConnection, which also closes
                // the server socket, so the port is free to be bound again on the next pass.
                while (running) {
                    try {

                        // loopback only: the viewer reaches it through adb's port forwarding
                        serverSocket = new ServerSocket(1993, 50, InetAddress.getLoopbackAddress());
                        // Blocks until a client connects; no further accept happens until this
                        // client's session ends.
                        clientSocket = serverSocket.accept();

                        reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                        // Auto-flush is on, so each println reply is sent immediately.
                        writer = new PrintWriter(clientSocket.getOutputStream(), true);

                        readLoop:
                        while (running) {

                            // Each request is exactly one line of JSON; this blocks, and closing
                            // the socket from another thread makes it throw an IOException, which
                            // the outer catch handles.
                            String inputLine = reader.readLine();
                            if (inputLine == null) {
                                // readLine is null on eof
                                closeConnection();
                                break;
                            } else {

                                try {
                                    DbRequest request = new DbRequest(new JSONObject(inputLine));

                                    // Status 0 is echoed unchanged, 2 is answered with status 3, 1
                                    // runs a query, and 4, 5 and 6 report the device, package and
                                    // database names; any other value ends the session.
                                    int status = request.getStatus();
                                    switch (status) {

                                        case 0:
                                            break;

                                        case 2:
                                            request.setStatus(3);
                                            break;

                                        case 1:

                                            String result = "No result";
                                            Cursor cr = null;
                                            try {
                                                // The query string runs exactly as sent, with no
                                                // bound arguments.
                                                cr = dbHelper.getWritableDatabase().rawQuery(request.getQuery(), null);

                                                JSONArray arr = new JSONArray();
                                                // The column count is read from the first row only,
                                                // since every row of one cursor has the same
                                                // columns; a query that returns no rows produces
                                                // "[]".
                                                boolean notFirst = false;
                                                int count = 0;

                                                while (cr.moveToNext()) {

                                                    if (!notFirst) {
                                                        notFirst = true;
                                                        count = cr.getColumnCount();
                                                    }

                                                    JSONObject obj = new JSONObject();
                                                    for (int i = 0; i < count; i++) {

                                                        int type = cr.getType(i);
                                                        String name = cr.getColumnName(i);

                                                        // Every value is sent as text: strings as stored,
                                                        // blobs as Base64 without line breaks, floats and
                                                        // integers as decimal strings (integer 42 becomes
                                                        // "42", float 1.5 becomes "1.5"), and SQL NULL as
                                                        // the literal "NULL".
                                                        if (type == Cursor.FIELD_TYPE_STRING) {
                                                            obj.put(name, cr.getString(i));
                                                        } else if (type == Cursor.FIELD_TYPE_BLOB) {
                                                            obj.put(name, Base64.encodeToString(cr.getBlob(i), Base64.NO_WRAP));
                                                        } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                                                            obj.put(name, String.valueOf(cr.getDouble(i)));
                                                        } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                                                            obj.put(name, String.valueOf(cr.getLong(i)));
                                                        } else if (type == Cursor.FIELD_TYPE_NULL) {
                                                            obj.put(name, "NULL");
                                                        } else {
                                                            obj.put(name, "invalid type");
                                                        }
                                                    }

                                                    arr.put(obj);
                                                }

                                                result = arr.toString();
                                                cr.close();

                                            } catch (Exception e) {
                                                // On any failure the printed stack trace becomes the
                                                // result, so the client receives the error text and
                                                // the connection stays open.
                                                StringWriter stringWriter = new StringWriter();
                                                PrintWriter printWriter = new PrintWriter(stringWriter);
                                                e.printStackTrace(printWriter);
                                                result = stringWriter.toString();
                                                printWriter.close();
                                                stringWriter.close();
                                            } finally {
                                                if (cr != null) {
                                                    cr.close();
                                                }
                                                // Runs after both the success path and the failure
                                                // path, so the reply always carries either the JSON
                                                // rows or the error text.
                                                request.setResult(result);
                                            }
                                            break;

                                        case 4:
                                            // Brand and model joined by one space.
                                            request.setResult(Build.BRAND + " " + Build.MODEL);
                                            break;

                                        case 5:
                                            request.setResult(getPackageName());
                                            break;

                                        case 6:
                                            request.setResult(dbHelper.getDatabaseName());
                                            break;

                                        default:
                                            // unknown request: drop the client and wait for a new one
                                            closeConnection();
                                            break readLoop;
                                    }

                                    // The reply is the request itself serialized again, carrying
                                    // whatever status or result the switch set.
                                    String json = request.toJson().toString();
                                    writer.println(json);

                                } catch (JSONException e) {
                                    // A line that cannot be parsed as JSON ends the session in the
                                    // same way as an unknown status.
                                    closeConnection();
                                    break;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Reached on bind or accept failures and on reads cut off by
                        // closeConnection; after cleanup the thread waits one second before the
                        // outer loop checks running again, and it exits if interrupted during that
                        // wait.
                        closeConnection();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clearing running and then closing the sockets unblocks any pending accept or readLine,
        // so the thread drops into the IOException path and leaves the outer loop once it sees the
        // flag.
        running = false;
        closeConnection();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Performs the same shutdown as onLowMemory.
        running = false;
        closeConnection();
    }

    /**
     * Closes the writer, reader, client socket and server socket in that order and nulls each one,
     * so a repeated call does nothing; an IOException from one close skips the closes after it.
     */
    private void closeConnection() {

        try {

            if (writer != null) {
                writer.close();
                writer = null;
            }

            if (reader != null) {
                reader.close();
                reader = null;
            }

            if (clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }

            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }

        } catch (IOException e) {
        }
    }
}
