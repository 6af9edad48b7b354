/*
 * Wraps one AppCompatActivity to serve the screen-level operations declared by BaseScreen and
 * KeyValueStore: toasts, a single progress dialog, locale and time-format choice, orientation and
 * brightness, connectivity checks and analytics events. Most instance methods go through
 * getContext(), which returns the activity's application context, so they do nothing or return a
 * default when that context is null. The toast and progress-dialog fields each keep only the
 * latest instance, so a new one cancels the one before it. The static helpers save decoded
 * documents to public storage and detect device and OS combinations.
 */
package com.uz.bookinguz.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.a.api.KeyValueStore;
import com.uz.bookinguz.AnalyticsApplication;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.BaseScreen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Activity-bound helper for toasts, the progress dialog, locale, screen settings and analytics events.
 */
public class ActivityHelper extends BaseScreen implements KeyValueStore  {

    private final AppCompatActivity activity;
    /**
     * Last locale passed to setLocale or createLocaleContext; null until one of them runs.
     */
    private Locale locale;
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private ProgressDialog progressDialog;
    private Toast toast;

    public ActivityHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancels the previous toast first, so rapid messages replace each other rather than queue.
     */
    private void showToast(String text) {
        Context context = getContext();
        if (context != null) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Decodes the base64 bytes and writes them to the public Documents directory
     * (Downloads before KitKat). If a file with the name already exists, a timestamp
     * is added before the extension.
     * @param name the name of the new file
     * @param bytes the base64-encoded bytes
     * @return absolute path of the created file or null if error occurred
     */
    public static String saveDocument(String name, String bytes) {
        final File outputDir = Environment.getExternalStoragePublicDirectory(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    Environment.DIRECTORY_DOCUMENTS :
                    Environment.DIRECTORY_DOWNLOADS);
        Context context = UtilHelper.getContext();

        // The loop keeps renaming until the path is free: if "report.pdf" exists it becomes
        // "report.<current millis>.pdf", and the check repeats with that name.
        if (outputDir.exists() || outputDir.mkdirs()) {
            String fileName = name;
            File targetFile;
            do {
                String outputPath = outputDir.getAbsolutePath() + File.separator + fileName;
                targetFile = new File(outputPath);
                if (targetFile.exists()) {
                    String[] parts = fileName.split("\\.");
                    String ext = parts[parts.length - 1];
                    // replace() changes every occurrence of ".<ext>" in the name, not only the
                    // last one.
                    fileName = fileName.replace("." + ext, "." + Long.valueOf(System.currentTimeMillis()).toString());
                    fileName = fileName.concat("." + ext);
                }
            } while (targetFile.exists());

            byte[] data = Base64.decode(bytes, Base64.DEFAULT);
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(targetFile, false);
                outStream.write(data);
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                UtilHelper.logMessage("AndroidUtils", String.format("File '%s' not found: %s", targetFile.getAbsolutePath(), e.getMessage()));
                return null;
            } catch (IOException e) {
                UtilHelper.logMessage("AndroidUtils", String.format("Input/output error on file '%s': %s", targetFile.getAbsolutePath(), e.getMessage()));
                return null;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            return targetFile.getAbsolutePath();
        } else if (context != null) {
            UtilHelper.showToast(context.getString(R.string.cantCreateDocumentDirectory));
        }

        return null;
    }

    public static boolean isSamsungLollipop() {
        // True only for Samsung devices on API 21 or 22.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isHuaweiNougat() {
        // True for Huawei devices on API 24 and higher.
        return Build.MANUFACTURER.equalsIgnoreCase("huawei") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
    }

    @Override
    public int getStringResource(int resId) {
        Context context = getContext();
        if (context == null) {
            return 0;
        } else {
            // Scales the argument by horizontal dpi over the default density: with xdpi 320 and
            // 160 as the default, an argument of 10 gives 20. Returns 0 without a context.
            return Math.round(context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * resId);
        }
    }

    /**
     * @return the wrapped activity
     */
    @Override
    public AppCompatActivity getActivity() {
        return activity;
    }

    /**
     * Displays toast message on the screen
     * @param text to show
     */
    @Override
    public void showMessage(final String text) {
        Looper mainLooper = Looper.getMainLooper();
        Thread currentThread = Thread.currentThread();
        Thread mainThread = mainLooper.getThread();
        // Toasts must be created on the main thread, so calls from other threads are posted
        // through the activity.
        if (currentThread == mainThread) {
            showToast(text);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
        }
    }

    @Override
    public void put(String key, String value) { }

    @Override
    public void logError(String tag, String error, Throwable ex) { }

    @Override
    public void logMessage(String tag, String text) {
        Log.d(tag, String.valueOf(text));
    }

    @Override
    public void setLocale(Locale locale) {
        Context context = getContext();
        if (context != null) {
            this.locale = locale;
            // Mutates the configuration object held by the resources in place; nothing here pushes
            // it through updateConfiguration.
            Configuration config = context.getResources().getConfiguration();
            // Only "ru", "uk" and "en" are applied; any other language sets the configuration and
            // default to "ru", while the field still keeps the requested locale.
            switch (locale.getLanguage()) {
                case "ru":
                case "uk":
                case "en":
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLocale(locale);
                    } else {
                        config.locale = locale;
                    }
                    Locale.setDefault(locale);
                    break;
                default:
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLocale(new Locale("ru"));
                    } else {
                        config.locale = new Locale("ru");
                    }
                    Locale.setDefault(new Locale("ru"));
                    break;
            }
        }
    }

    @Override
    public Context getContext() {
        return activity.getApplicationContext();
    }

    @Override
    public Context createLocaleContext(Locale locale) {
        Context context = getContext();
        if (context != null) {
            // Only stores the locale; the configuration re-applied below is the current one, so
            // the locale has no effect on it here.
            this.locale = locale;
            Resources rez = context.getResources();
            rez.updateConfiguration(rez.getConfiguration(), rez.getDisplayMetrics());
        }
        // Wraps whatever getContext returned, including null.
        return new ContextWrapper(context);
    }

    @Override
    public void setRequestedOrientation(int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    @Override
    public void showProgress(String text) {
        // Cancels any earlier dialog so only one is ever tracked.
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        // Shows nothing while the activity is finishing or its window isn't active; the field then
        // still points at the cancelled dialog.
        if (!getActivity().isFinishing() && getActivity().getWindow().isActive()) {
            progressDialog = ProgressDialog.show(getActivity(), "", text, true);
        }
    }

    @Override
    public void putEncrypted(String key, String value) {
        // The tracker is created once, from the cart service's search parameters, and reused for
        // later events.
        if (analyticsTracker == null) {
            com.uz.bookinguz.Models.Settings.AppSettings searchParams = AppComponent.getInstance(activity).getCartService().getSearchParams();
            analyticsTracker = ((AnalyticsApplication) activity.getApplication()).getTracker(searchParams);
        }
        com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
        // The key becomes the event category and the value its action.
        analyticsTracker.send(hitBuilder.setCategory(key).setAction(value).build());
    }

    @Override
    public void logWarning(String tag, String warning, Throwable ex) {

    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network is reported, without asking whether it is connected.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public DateFormat getDateFormat() {
        // English with a 12-hour system setting gives "KK:mm a", so 13:05 shows as "01:05 PM";
        // every other case gives "HH:mm", so "13:05".
        if (Locale.getDefault().getLanguage().equals("en") && !android.text.format.DateFormat.is24HourFormat(getContext())) {
            return new SimpleDateFormat("KK:mm a", Locale.getDefault());
        } else {
            return new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            // Cancels but keeps the reference, so isInForeground afterwards reports false through
            // isShowing.
            progressDialog.cancel();
        }
    }

    @Override
    public void restartActivity() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Forces the window to full brightness.
        lp.screenBrightness = 1F;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void finishActivity() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // -1 returns the window to the system brightness setting.
        lp.screenBrightness = -1F;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public boolean isInForeground() {
        // Reflects only whether the tracked progress dialog is showing; false when none was
        // created.
        return progressDialog != null ? progressDialog.isShowing() : false;
    }
}
