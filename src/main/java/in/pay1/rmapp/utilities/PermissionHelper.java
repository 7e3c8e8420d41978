package in.pay1.rmapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions. The host Activity must forward onRequestPermissionsResult for
 * request code 116.
 */
public class PermissionHelper {

    public static final int REQUEST_PERMISSIONS = 116;

    private final Context context;
    private String goToSettingsMsg;
    private callback cb;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * True when every permission is granted.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void getPermissions(String[] permissions, callback cb) {
        getPermissions(permissions, null, null, cb);
    }

    /**
     * Calls back at once with true when all are granted. Otherwise requests them from the
     * Activity; when the user denied them before, the rationale is shown first. goToSettingsMsg
     * is shown when the answer is a permanent denial.
     */
    public void getPermissions(String[] permissions, String rationale, String goToSettingsMsg, callback cb) {
        if (checkPermissions(context, permissions)) {
            cb.onPermissionRequested(true);
            return;
        }
        this.goToSettingsMsg = goToSettingsMsg;
        this.cb = cb;
        Activity activity = (Activity) context;
        if (rationale != null && shouldShowRationale(activity, permissions)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> deliver(false))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || cb == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        Activity activity = (Activity) context;
        // Denied without a rationale to show means "don't ask again": only Settings can grant it.
        if (!granted && goToSettingsMsg != null && !shouldShowRationale(activity, permissions)) {
            showSettingsDialog(activity, goToSettingsMsg);
        }
        deliver(granted);
    }

    private void deliver(boolean granted) {
        callback pending = cb;
        cb = null;
        pending.onPermissionRequested(granted);
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The message with an OK that opens the app's settings, where a permission denied for good can
     * still be granted.
     */
    static void showSettingsDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface callback {
        void onPermissionRequested(boolean isGranted);
    }
}
