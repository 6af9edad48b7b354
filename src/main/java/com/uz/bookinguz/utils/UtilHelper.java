/*
 * Static helpers that route most UI, logging, locale, network and context requests through one
 * registered BaseScreen host, plus standalone utilities for booking-code checks, localized station
 * names read from cursor columns or models, Android account storage, PDF opening, dimension
 * scaling, hashing and digit handling. setHost must run before the host-backed methods do
 * anything. While host is null, most of them silently do nothing or return null, 0, false or a
 * fallback. getCurrentActivity, scaleDimension and computeScale use the host or its context
 * without a null check. computeScale and setScale write the shared scale factor that
 * scaleDimension multiplies in later, and isThrottled keeps a shared timestamp between calls.
 */
package com.uz.bookinguz.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.Models.StringPair;
import com.uz.bookinguz.Models.UserAccountModel;
import com.uz.bookinguz.exceptions.ValidationException;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.AppPreferences;
import com.uz.bookinguz.services.BaseScreen;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so the fields below are shared by all callers in the process.
 */
public class UtilHelper {

    @Deprecated
    private static BaseScreen host;
    /**
     * Keys marked through addPendingKey; add, remove and contains all lock on this set, so they
     * can be called from different threads.
     */
    private static final HashSet<String> pendingKeys = new HashSet<String>(4);
    /**
     * Process-wide key/value store read by getSessionValue; a missing key and a key cleared with a
     * null value both read back as null.
     */
    private static final HashMap<String, Object> sessionValues = new HashMap<String, Object>(10);
    /**
     * Extra multiplier used by scaleDimension; 1 means no extra scaling. computeScale or setScale
     * overwrite it.
     */
    private static float scale = 1;
    /**
     * Elapsed-realtime of the last isThrottled call that was let through; it starts at 0.
     */
    private static long lastCallTime;

    /**
     * Checks the required inputs in a fixed order: booking number, then arrivalCode, then
     * departureDate. The first missing one decides the exception code. text is not checked and may
     * be null.
     */
    public static RouteSegment createBookingRecord(String bookingNumber, String text, String arrivalCode, String departureDate) throws ValidationException {

        if (TextUtils.isEmpty(bookingNumber)) {
            throw new ValidationException(4);
        }
        if (TextUtils.isEmpty(arrivalCode)) {
            throw new ValidationException(8);
        }
        if (TextUtils.isEmpty(departureDate)) {
            throw new ValidationException(7);
        }

        // Splitting on dashes and re-joining drops every dash, so any grouping of the input is
        // accepted as long as the joined length is exactly 20.
        String[] groupsOfLetters = bookingNumber.split("-");
        StringBuilder sbCode = new StringBuilder();
        for (String pattern : groupsOfLetters) {
            sbCode.append(pattern);
        }
        if (sbCode.length() != 20) {
            throw new ValidationException(2);
        }

        // Regroups the 20 characters as 8, 8 and 4 with dashes, e.g. 01234567890123456789 becomes
        // 01234567-89012345-6789.
        String bookingCode = String.format("%s-%s%s-%s", sbCode.substring(0, 8), sbCode.substring(8, 12), sbCode.substring(12, 16), sbCode.substring(16, 20));

        // Values are mapped by position: the normalized code goes to the start code, text to the
        // end code, arrivalCode to the start name and departureDate to the end name.
        RouteSegment segment = new RouteSegment();
        segment.setStartCode(bookingCode);
        segment.setEndCode(text);
        segment.setStartName(arrivalCode);
        segment.setEndName(departureDate);
        return segment;
    }

    /**
     * Copies the profile onto the first account of the app's account type, or creates an account
     * named by the user's email when none exists. Any exception is logged and swallowed, and the
     * same user object is returned either way, so callers cannot tell whether saving worked.
     */
    public static UserAccountModel saveUserToAccount(UserAccountModel user) {
        Context context = getContext();
        if (context != null) {
            // Read before the account lookup; a new account is only created when this returned a
            // pair, and its value becomes that account's password.
            StringPair loginPas = getAccountProfile();
            AccountManager accountManager = AccountManager.get(context);
            try {
                // является ли пользователь в текущий момент авторизованным
                Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.accountType));
                if (accounts.length > 0) {
                    // обновляем данные аккаунта
                    accountManager.setUserData(accounts[0], "firstname", user.getFirstName());
                    accountManager.setUserData(accounts[0], "lastname", user.getLastName());
                    accountManager.setUserData(accounts[0], "secondname", user.getSecondName());
                    accountManager.setUserData(accounts[0], "email", user.getEmail());
                    accountManager.setUserData(accounts[0], "bonus", user.getBonus());
                    accountManager.setUserData(accounts[0], "phone", user.getPhone());
                    accountManager.setUserData(accounts[0], "studentnumber", user.getStudentNumber());
                } else {
                    // создаём новый аккаунт
                    Bundle b = new Bundle();
                    b.putString("firstname", user.getFirstName());
                    b.putString("lastname", user.getLastName());
                    b.putString("secondname", user.getSecondName());
                    b.putString("email", user.getEmail());
                    b.putString("phone", user.getPhone());
                    b.putString("bonus", user.getBonus());
                    b.putString("studentnumber", user.getStudentNumber());
                    if (loginPas != null) {
                        Account account = new Account(user.getEmail(), context.getString(R.string.accountType));
                        // addAccountExplicitly returns false when the account could not be added;
                        // that result is not reported further.
                        if (accountManager.addAccountExplicitly(account, loginPas.getValue(), b)) {
                            UtilHelper.logMessage("fff", "FF");
                        }
                    }
                }
            } catch (Exception ex) {
                UtilHelper.logMessage("UtilHelper", ex.getMessage());
            }
        }
        return user;
    }

    public static BaseScreen getHost() {
        return host;
    }

    /**
     * Picks the departure column that matches the device language (uk, ru or en), or the English
     * column when the flag is true. Any other language, or an empty cell, falls back to def.
     * Example: with default locale ru and an empty departure_RU cell, def is returned.
     */
    public static String getDepartureName(Cursor cursor, boolean uk, String def) {
        int uaColunn = cursor.getColumnIndex("departure_UA");
        int ruColunn = cursor.getColumnIndex("departure_RU");
        int enColunn = cursor.getColumnIndex("departure_EN");
        String currentLocale;
        if (uk) {
            currentLocale = "en";
        } else {
            currentLocale = Locale.getDefault().getLanguage();
        }
        String defaultName = null;
        switch (currentLocale) {
            case "uk":
                defaultName = cursor.getString(uaColunn);
                break;
            case "ru":
                defaultName = cursor.getString(ruColunn);
                break;
            case "en":
                defaultName = cursor.getString(enColunn);
                break;
            default:
                defaultName = def;
                break;
        }
        if (TextUtils.isEmpty(defaultName)) {
            defaultName = def;
        }

        return defaultName;
    }

    /**
     * Unlike the cursor variants, an unknown language falls back to the Russian name, and an empty
     * or null name is returned as is.
     */
    public static String getLocalizedName(BookingDetailsModel details) {
        String currentLocale = Locale.getDefault().getLanguage();
        String defaultName = null;
        switch (currentLocale) {
            case "uk":
                defaultName = details.getUkrainianName();
                break;
            case "ru":
                defaultName = details.getRussianName();
                break;
            case "en":
                defaultName = details.getEnglishName();
                break;
            default:
                defaultName = details.getRussianName();
                break;
        }
        return defaultName;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters. Each byte is masked with 0xff so negative bytes map to 80 through ff, and a
     * single hex digit is left-padded, e.g. byte 0x0a becomes "0a". An empty string comes back
     * only when MD5 is unavailable.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] b = md.digest();
            StringBuilder builder = new StringBuilder();
            for (byte data : b) {
                String s = Integer.toHexString(data & 0xff);
                StringBuilder hex = new StringBuilder(s);
                while (hex.length() < 2) {
                    hex.insert(0, "0");
                }
                builder.append(hex.toString());
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException ex) {
            UtilHelper.logMessage("UtilsHelper", ex.getMessage());
        }
        return "";
    }

    /**
     * Overrides the factor from computeScale; scaleDimension reads it on every call.
     */
    public static void setScale(float factor) {
        scale = factor;
    }

    /**
     * Treats the TabLayout's first child as the tab strip, whose children are the tab views with
     * LinearLayout params. Giving each a weight of 1 makes the strip split its width equally among
     * the tabs.
     */
    public static void equalizeTabWidths(TabLayout tabLayout) {
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            View tab = tabStrip.getChildAt(index);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.weight = 1.0f;
            tab.setLayoutParams(layoutParams);
        }
    }

    /**
     * Acts only when a host is registered and the fragment is attached. It pops the top entry of
     * the host activity's support fragment back stack, whichever fragment that entry holds.
     */
    public static void refreshFragment(Fragment fragment) {
        if ((host != null) && fragment.isAdded()) {
            AppCompatActivity activity = host.getActivity();
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    public static void setHost(BaseScreen screen) {
        UtilHelper.host = screen;
    }

    /**
     * A null value removes the key instead of storing null.
     */
    public static void putSessionValue(String key, Object value) {
        if (value == null) {
            sessionValues.remove(key);
        } else {
            sessionValues.put(key, value);
        }
    }

    /**
     * Messages are dropped silently while no host is registered; the other helpers in this class
     * log through here.
     */
    public static void logMessage(String tag, String text) {
        if (host != null) {
            host.logMessage(tag, text);
        }
    }

    public static void logException(String tag, String message, Throwable e) {
        if (host != null) {
            host.logError(tag, message, e);
        }
    }

    public static void applyLocale(Locale l) {
        if (host != null) {
            host.setLocale(l);
        }
    }

    /**
     * isInMultiWindowMode exists only from API 24 (N); the && short-circuits, so older devices
     * return false without calling it.
     */
    public static boolean isInMultiWindowMode(Activity a) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && a.isInMultiWindowMode();
    }

    /**
     * True only when at least one activity matches the intent with the default category; without a
     * host context the result is false.
     */
    public static boolean canHandleIntent(Intent inTest) {
        Context context = getContext();
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(inTest, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Luhn check: walking from the right, every second digit is doubled before summing, and the
     * number is valid when the sum is a multiple of 10. Example: 7,9,9,2,7,3,9,8,7,1,3 sums to 70,
     * so it is valid. An empty array sums to 0 and is accepted.
     */
    public static boolean isValidLuhn(int[] digits) {
        int sum = 0;
        int length = digits.length;
        for (int i = 0; i < length; i++) {

            // get digits in reverse order
            int digit = digits[length - i - 1];

            // every 2nd number multiply with 2
            if (i % 2 == 1) {
                digit *= 2;
            }
            // A doubled digit is at most 18, so subtracting 9 equals adding its two decimal
            // digits, e.g. 16 becomes 7.
            sum += digit > 9 ? digit - 9 : digit;
        }
        return sum % 10 == 0;
    }

    /**
     * <b>Описание:</b> <br>
     * Масштабирует отрисовываемую размерность.
     *
     * @param dimension размерность.
     * @return в пикселях.
     */
    public static float scaleDimension(float dimension) {
        // Converts dp to pixels with the current display metrics, then multiplies by the shared
        // scale when it is not 1. Example: 10 dp on a density-2 screen with scale 0.5 gives 10 px.
        // Without a host the context is null and this line throws.
        Context context = getContext();
        Resources res = context.getResources();
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, res.getDisplayMetrics());
        if (scale != 1) {
            size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, res.getDisplayMetrics()) * scale;
        }
        return size;
    }

    public static Context createLocalizedContext(Locale l) {
        if (host == null) {
            return null;
        }
        return host.createLocaleContext(l);
    }

    /**
     * Looks up this app's own package through getCurrentActivity, so a host must be registered. A
     * missing package is logged and yields null.
     */
    private static PackageInfo getAppPackageInfo(Activity activity) {
        PackageInfo pi = null;
        try {
            try {
                pi = getCurrentActivity().getPackageManager().getPackageInfo(getCurrentActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                UtilHelper.logMessage("UtilsHelper", ex.getMessage());
            }
        } finally {
            return pi;
        }
    }

    /**
     * Same selection and fallback rules as getDepartureName, reading the arrival_UA, arrival_RU
     * and arrival_EN columns.
     */
    public static String getArrivalName(Cursor cursor, boolean uk, String def) {
        int uaColunn = cursor.getColumnIndex("arrival_UA");
        int ruColunn = cursor.getColumnIndex("arrival_RU");
        int enColunn = cursor.getColumnIndex("arrival_EN");
        String currentLocale;
        if (uk) {
            currentLocale = "en";
        } else {
            currentLocale = Locale.getDefault().getLanguage();
        }
        String defaultName = null;
        switch (currentLocale) {
            case "uk":
                defaultName = cursor.getString(uaColunn);
                break;
            case "ru":
                defaultName = cursor.getString(ruColunn);
                break;
            case "en":
                defaultName = cursor.getString(enColunn);
                break;
            default:
                defaultName = def;
                break;
        }
        if (TextUtils.isEmpty(defaultName)) {
            defaultName = def;
        }

        return defaultName;
    }

    /**
     * Region counterpart of getLocalizedName, with the same language switch and Russian fallback.
     */
    public static String getLocalizedNameAlt(BookingDetailsModel details) {
        String currentLocale = Locale.getDefault().getLanguage();
        String defaultName = null;
        switch (currentLocale) {
            case "uk":
                defaultName = details.getUkrainianRegion();
                break;
            case "ru":
                defaultName = details.getRussianRegion();
                break;
            case "en":
                defaultName = details.getEnglishRegion();
                break;
            default:
                defaultName = details.getRussianRegion();
                break;
        }
        return defaultName;
    }

    /**
     * Upper-cases only the first character in the default locale and keeps the rest, e.g. "kyiv"
     * becomes "Kyiv". Null or empty input gives an empty string.
     */
    public static String capitalize(String s) {
        String t = "";
        if (!TextUtils.isEmpty(s)) {
            if (s.length() == 1) {
                t = s.toUpperCase();
            } else if (s.length() > 1) {
                t = s.substring(0, 1).toUpperCase() + s.substring(1, s.length());
            }
        }
        return t;
    }

    /**
     * Needs both a host and its context to resolve the string resource; otherwise nothing is
     * shown.
     */
    public static void showToastRes(int strid) {
        if (host != null) {
            Context c = getContext();
            if (c != null) {
                host.showMessage(c.getString(strid));
            }
        }

    }

    /**
     * Sends a local broadcast with action "gaError" and the action and label extras, so only
     * receivers registered with LocalBroadcastManager in this process get it. The context is used
     * without a null check.
     */
    public static void sendAnalyticsError(String action, String label) {
        Context c = getContext();
        Intent data = new Intent("gaError");
        data.putExtra("action", action);
        data.putExtra("label", label);
        LocalBroadcastManager.getInstance(c).sendBroadcast(data);
    }

    public static void logWarning(String tag, String message, Throwable e) {
        if (host != null) {
            host.logWarning(tag, message, e);
        }
    }

    /**
     * Also false when no host is registered, not only when the device is offline.
     */
    public static boolean isNetworkAvailable() {
        return (host != null) && host.isNetworkAvailable();
    }

    /**
     * Unlike most helpers here, this uses host directly, so calling it before setHost throws
     * NullPointerException.
     */
    public static AppCompatActivity getCurrentActivity() {
        return host.getActivity();
    }

    public static void setOrientation(int orient) {
        if (host != null) {
            UtilHelper.logMessage("UtilsHelper", "set orientation: " + orient);
            host.setRequestedOrientation(orient);
        }
    }

    public static void showToast(String message) {

        if (host != null) {
            host.showMessage(message);
        }
    }

    /**
     * Stores and returns the factor that shrinks a frame of framewidth pixels to the screen width;
     * a frame that already fits resets it to 1. Example: a 1440 px frame on a 1080 px wide screen
     * gives 0.75. Every later scaleDimension call uses the new value.
     */
    public static float computeScale(int framewidth) {
        Context c = getContext();
        Resources res = c.getResources();
        DisplayMetrics metrix = res.getDisplayMetrics();
        int windowwidth = metrix.widthPixels;
        if (framewidth > windowwidth) {
            scale = ((float) windowwidth) / framewidth;
        } else {
            scale = 1;
        }
        return scale;
    }

    /**
     * Central null gate: most helpers call this and skip their work when it returns null.
     */
    public static Context getContext() {
        return (host == null) ? null : host.getContext();
    }

    public static void showProgress(String message) {
        if (host != null) {
            host.showProgress(message);
        }

    }

    public static Intent createPdfIntent(String filePath) {
        Context context = getContext();
        if (context == null) {
            return null;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File filePdf = new File(filePath);
                Uri path = FileProvider.getUriForFile(context, context.getString(R.string.authorities), filePdf);
                Intent noughtIntent = new Intent(Intent.ACTION_VIEW);
                noughtIntent.setDataAndType(path, "application/pdf");
                noughtIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return noughtIntent;
            } else {
                File filePdf = new File(filePath);
                Uri path = Uri.fromFile(filePdf);
                Intent noughtIntent = new Intent(Intent.ACTION_VIEW);
                noughtIntent.setDataAndType(path, "application/pdf");
                noughtIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                return noughtIntent;
            }
        }
    }

    public static Locale getLocale() {
        if (host == null) {
            return null;
        } else {
            return host.getLocale();
        }
    }

    /**
     * Without a host this falls back to the default time-only format from getTimeInstance, not to
     * the host's format.
     */
    public static DateFormat getDateFormat() {
        if (host == null) {
            return SimpleDateFormat.getTimeInstance();
        } else {
            return host.getDateFormat();
        }
    }

    /**
     * Tries three targets in order: a PDF viewer, a store search through the market: scheme, then
     * the same search on the Play Store website. The toast appears only when all three fail. The
     * first two steps catch only ActivityNotFoundException, while the last catches any exception.
     */
    public static void openPdf(String filePath) {
        Context context = getContext();
        if (context != null) {
            try {
                context.startActivity(createPdfIntent(filePath));
            } catch (ActivityNotFoundException ex) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pdf")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException nfe) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pdf")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception ee) {
                        showToastRes(R.string.canNotOpenPdfString);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when no host is registered; otherwise the host maps the resource id to the
     * returned int.
     */
    public static int resolveValue(int stringid) {
        return (host == null) ? 0 : host.getStringResource(stringid);
    }

    public static void clearHostState() {
        if (host != null) {
            host.dismissProgress();
        }
    }

    public static void addPendingKey(String key) {
        synchronized (pendingKeys) {
            pendingKeys.add(key);
        }
    }

    /**
     * Returns the first account of the app's account type as a name/password pair, or null when
     * there is no host or no account. The password is null when AccountManager holds none for that
     * account.
     */
    public static StringPair getAccountProfile() {
        Context context = getContext();
        if (context != null) {
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccountsByType(context.getString(R.string.accountType));
            if (accounts.length > 0) {
                StringPair p = new StringPair();
                Account a = accounts[0];
                p.setKey(a.name);
                String pass = manager.getPassword(a);
                p.setValue(pass);
                return p;
            }
        }
        return null;
    }

    public static void removePendingKey(String key) {
        synchronized (pendingKeys) {
            pendingKeys.remove(key);
        }
    }

    public static void resetState() {
        if (host != null) {
            host.restartActivity();
        }
    }

    public static boolean hasPendingKey(String key) {
        synchronized (pendingKeys) {
            return pendingKeys.contains(key);
        }
    }

    public static Object getSessionValue(String key) {
        return sessionValues.get(key);
    }

    public static void refreshHost() {
        if (host != null) {
            host.finishActivity();
        }
    }

    /**
     * Writes each UTF-16 char as "x" plus its hex value without padding, so 'A' becomes "x41" and
     * a newline becomes "xa"; the output length varies per character.
     */
    public static String hexEncode(String aInput) {
        StringBuilder result = new StringBuilder();
        char[] chars = aInput.toCharArray();
        for (char ch : chars) {
            result.append("x");
            result.append(Integer.toHexString(ch));
        }
        return result.toString();
    }

    /**
     * True for calls within 500 ms of the last call that was let through. Throttled calls do not
     * move the timestamp, so a burst passes at most once per 500 ms. Example: after a passing
     * call, calls 300 ms and 600 ms later return true and then false.
     */
    public static boolean isThrottled() {
        long time = SystemClock.elapsedRealtime();
        boolean result = time - lastCallTime < 500;
        if (!result) {
            lastCallTime = SystemClock.elapsedRealtime();
        }
        return result;
    }

    /**
     * removeAccountExplicitly exists from API 22 (LOLLIPOP_MR1). Older devices use the
     * asynchronous removeAccount with no callback, so those accounts may still exist when this
     * method returns.
     */
    public static void removeAccounts() {
        Context c = getContext();
        if (c != null) {
            AccountManager manager = AccountManager.get(c);
            Account[] accounts = manager.getAccountsByType(c.getString(R.string.accountType));
            for (Account account : accounts) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    manager.removeAccountExplicitly(account);
                } else {
                    manager.removeAccount(account, null, null);
                }
            }
        }
    }

    /**
     * Keeps the input length: positions that are not digits stay 0 instead of being dropped, e.g.
     * "12-3" gives [1,2,0,3]. Separators therefore shift which positions isValidLuhn doubles.
     */
    public static int[] digitsToIntArray(String input) {
        char[] chars = input.toCharArray();
        int[] result = new int[chars.length];
        for (int index = 0; index < result.length; index++) {
            if (Character.isDigit(chars[index])) {
                result[index] = Character.getNumericValue(chars[index]);
            }
        }
        return result;
    }

    /**
     * Returns only the digit characters, e.g. "1 2" gives "12". When there are none, the original
     * input comes back unchanged, e.g. "ab" gives "ab".
     */
    public static String extractDigits(String input) {
        char[] chars = input.toCharArray();
        StringBuilder b = new StringBuilder();
        for (char ch : chars) {
            if (Character.isDigit(ch)) {
                b.append(ch);
            }
        }
        if (TextUtils.isEmpty(b.toString())) {
            b.append(input);
        }
        return b.toString();
    }

    /**
     * Removes only the cart data entry from AppPreferences, built on the current host context.
     */
    public static void clearDatabase() {
        AppPreferences pref = new AppPreferences(getContext());
        pref.cartData().remove();
    }

    /**
     * Empty string when the package lookup fails; needs a registered host because it goes through
     * getCurrentActivity.
     */
    public static String getAppVersionName() {
        PackageInfo pi = getAppPackageInfo(getCurrentActivity());
        return (pi != null) ? pi.versionName : "";
    }

    /**
     * 0 when the package lookup fails; like getAppVersionName it needs a registered host.
     */
    public static  int getAppVersionCode() {
        PackageInfo pi = getAppPackageInfo(getCurrentActivity());
        return (pi != null) ? pi.versionCode : 0;
    }


}
