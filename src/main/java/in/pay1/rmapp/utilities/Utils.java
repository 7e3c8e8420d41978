/*
 * Shared helpers for the app. One lazily created "userDetails" preferences store holds sync
 * timestamps, Gson-serialized objects and session entries. The other functions cover network
 * checks, date text, number parsing, form validation, unit conversion and amount formatting. Every
 * preference-touching method goes through getPreferences, so all of them read and write the same
 * file. setLastSyncTime and shouldSync pair up on a key, as do setJson and getJson, and
 * onSessionExpired removes stored login entries and reopens the login screen.
 */
package in.pay1.rmapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;

import com.google.gson.Gson;

import in.pay1.rmapp.R;
import in.pay1.rmapp.ui.activities.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {
    /**
     * Created once by getPreferences and shared by all callers for the life of the process.
     */
    private static SharedPreferences preferences;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Returns false when there is no active network at all, not only when the active one is
        // disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getTime() {
        // SimpleDateFormat here uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date());
    }

    public static String getDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * month is zero-based, so 0 is January, and values outside 0–11 throw
     * ArrayIndexOutOfBoundsException; with isAbbreviation, 8 gives "Sep".
     */
    public static String getMonth(int month, boolean isAbbreviation) {
        String[] months = {"January", "February", "March", "April", "May", "June", "July",
                "August", "September", "October", "November", "December"};
        if (isAbbreviation) {
            return months[month].substring(0, 3);
        }
        return months[month];
    }

    public static SharedPreferences getPreferences(Context context) {
        // Only the first context passed opens the file; later calls reuse the cached instance.
        if (preferences == null) {
            preferences = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static boolean shouldSync(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // A missing key reads as 0, so the first call after login syncs.
        long lastSyncTime = preferences.getLong(key, 0);
        long currentTime = System.currentTimeMillis();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // toHours truncates, so a gap of 8 h 59 min counts as 8 and does not trigger a sync, while
        // 9 h does. A clock set backwards gives a negative count and also returns false.
        long hours = unit.toHours(currentTime - lastSyncTime);
        return hours > 8;
    }

    public static void setLastSyncTime(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // Stores wall-clock time, which shouldSync compares against, so a reboot does not matter.
        long syncTime = System.currentTimeMillis();
        preferences.edit().putLong(key, syncTime).apply();
    }

    public static void setJson(Context context, String key, Object data) {
        Gson gson = new Gson();
        String jsonData = gson.toJson(data);
        getPreferences(context).edit().putString(key, jsonData).apply();
    }

    /**
     * Returns null when the key was never stored; otherwise Gson rebuilds an instance of
     * responseType from the saved string.
     */
    public static <GenericClass> GenericClass getJson(Context context, String key, Class<GenericClass> responseType) {
        if (getPreferences(context).contains(key)) {
            Gson gson = new Gson();
            String jsonData = getPreferences(context).getString(key, "");
            return gson.fromJson(jsonData, responseType);
        }
        return null;
    }

    /**
     * Blank text maps to 0, while negative or unparseable text maps to -1, e.g. " 42 " gives 42
     * and "4x" gives -1. A null argument throws at trim, which is outside the try.
     */
    public static int getInt(String str) {
        str = str.trim();
        if (str.equals("")) {
            return 0;
        }
        try {
            int num = Integer.parseInt(str);
            if (num < 0) {
                return -1;
            }
            return num;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns true when the field is invalid, so callers test for an error rather than for
     * success; a filled field has its error cleared.
     */
    public static boolean validateRequiredField(Context context, EditText layout) {
        String name = layout.getText().toString().trim();
        if (name.equals("")) {
            layout.setError(context.getString(R.string.error_field_required));
            return true;
        } else {
            layout.setError(null);
            return false;
        }
    }

    public static boolean validateMobileNumber(Context context, EditText layout) {
        String num = layout.getText().toString().trim();
        if (num.equals("")) {
            layout.setError(context.getString(R.string.error_field_required));
            return true;
        } else if (num.length() != 10) {
            layout.setError(context.getString(R.string.error_mobile_number_invalid));
            return true;
        } else {
            for (int i = 0; i < 10; i++) {
                if (!Character.isDigit(num.charAt(i))) {
                    layout.setError(context.getString(R.string.error_mobile_number_invalid));
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean validatePinCode(Context context, EditText layout) {
        String pin = layout.getText().toString().trim();
        if (pin.equals("")) {
            layout.setError(context.getString(R.string.error_field_required));
            return true;
        } else if (pin.length() != 6) {
            layout.setError(context.getString(R.string.error_pin_code_invalid));
            return true;
        } else {
            for (int i = 0; i < 6; i++) {
                if (!Character.isDigit(pin.charAt(i))) {
                    layout.setError(context.getString(R.string.error_pin_code_invalid));
                    return true;
                }
            }
            return false;
        }
    }

    public static void onSessionExpired(Context context) {
        // Only these four keys are removed; any other stored entries remain.
        getPreferences(context).edit().remove("token").remove("login_id")
                .remove("distributorData").remove("statusData").apply();

        // context must be an Activity because it is cast for startActivityForResult, and the
        // result returns under the request code constant.SESSION_EXPIRED.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", LoginActivity.SESSION_EXPIRED);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity) context).startActivityForResult(intent, constant.SESSION_EXPIRED);
    }

    public static int dpToPx(Context c, int dp) {
        float d = c.getResources().getDisplayMetrics().density;
        // Rounds up, e.g. 10 dp at density 2.75 gives 27.5 and returns 28.
        return (int) Math.ceil(dp * d);
    }

    public static int pxToDp(Context c, int px) {
        float d = c.getResources().getDisplayMetrics().density;
        // Divides in float because density is a float, e.g. 28 px at density 2.75 gives about
        // 10.18 and returns 11.
        return (int) Math.ceil(px / d);
    }

    /**
     * Scales by thousand, lakh (100,000) and crore (10,000,000) with two decimals, e.g. 250000
     * gives "2.50 L". Negative amounts fall into the first branch unscaled, and the decimal
     * separator follows the default locale.
     */
    public static String shortAmount(double amount) {
        if (amount < 1000) {
            return String.format(Locale.getDefault(), "%.2f", amount);
        } else if (amount < 100000) {
            return String.format(Locale.getDefault(), "%.2f", amount / 1000d) + " K";
        } else if (amount < 10000000) {
            return String.format(Locale.getDefault(), "%.2f", amount / 100000d) + " L";
        } else {
            return String.format(Locale.getDefault(), "%.2f", amount / 10000000d) + " Cr";
        }
    }

    public interface constant {
        String APP_NAME = "rm_app";
        String APP_VERSION = "2";
        int SESSION_EXPIRED = 404;
        /**
         * One minute in milliseconds.
         */
        int INTERVAL_MILLIS = 1000 * 60;
        String MAIN_ACTION = "in.pay1.rmapp.action.main";
        String NOTIFICATION_CHANNEL = "in.pay1.rmapp.notification";
    }
}
