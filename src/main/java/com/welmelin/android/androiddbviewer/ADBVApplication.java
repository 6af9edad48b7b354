package com.welmelin.android.androiddbviewer;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ADBVApplication extends Application {


    private ServerSocket serverSocket;
    private Socket clientSocket;
    private BufferedReader reader;
    private PrintWriter writer;

    private SQLiteOpenHelper dbHelper;

    private boolean running = true;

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
                try {

                    while (running) {

                        serverSocket = new ServerSocket(1993);
                        clientSocket = serverSocket.accept();

                        reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                        writer = new PrintWriter(clientSocket.getOutputStream(), true);

                        readLoop:
                        while (running) {

                            String inputLine = reader.readLine();
                            if (inputLine == null) {
                                // readLine is null on eof
                                closeConnection();
                                break;
                            } else {

                                try {
                                    DbRequest request = new DbRequest(new JSONObject(inputLine));

                                    int status = request.getStatus();
                                    switch (status) {

                                        case 0:
                                            break;

                                        case 2:
                                            request.setStatus(3);
                                            break;

                                        case 1:

                                            String result = "No result";
                                            try {
                                                Cursor cr = dbHelper.getWritableDatabase().rawQuery(request.getQuery(), null);

                                                JSONArray arr = new JSONArray();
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

                                                        if (type == Cursor.FIELD_TYPE_STRING) {
                                                            obj.put(name, cr.getString(i));
                                                        } else if (type == Cursor.FIELD_TYPE_BLOB) {
                                                            obj.put(name, cr.getBlob(i).toString());
                                                        } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                                                            obj.put(name, String.valueOf(cr.getFloat(i)));
                                                        } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                                                            obj.put(name, String.valueOf(cr.getInt(i)));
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
                                                StringWriter stringWriter = new StringWriter();
                                                PrintWriter printWriter = new PrintWriter(stringWriter);
                                                e.printStackTrace(printWriter);
                                                result = stringWriter.toString();
                                                printWriter.close();
                                                stringWriter.close();
                                            } finally {
                                                request.setResult(result);
                                            }
                                            break;

                                        case 4:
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

                                    String json = request.toJson().toString();
                                    writer.println(json);

                                } catch (JSONException e) {
                                    closeConnection();
                                    break;
                                }
                            }
                        }
                    }

                } catch (IOException e) {
                }
            }
        }).start();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        running = false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        running = false;
    }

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
