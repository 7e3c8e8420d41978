package in.pay1.rmapp.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Gets one location fix for the host Activity: asks for the location permission (request code
 * 122), offers the location settings when no provider is on (request code 121), then takes one
 * fix from LocationManager. The host must forward both results here.
 */
public class LocationHelper {

    public static final int REQUEST_LOCATION_SETTINGS = 121;
    public static final int REQUEST_LOCATION_PERMISSION = 122;

    /** Status codes passed to the callback. */
    private static final int STATUS_OK = 1;
    private static final int STATUS_PERMISSION_DENIED = -1;
    private static final int STATUS_SETTINGS_DENIED = -2;
    public static final int STATUS_MOCK_LOCATION = -4;

    /** A last known fix younger than this is used instead of waiting for a new one. */
    private static final long MAX_FIX_AGE_MILLIS = 2 * 60 * 1000;

    private final Activity activity;
    private final LocationManager locationManager;
    private String goToSettingsMsg;
    private String locationOffMsg;
    private callback cb;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * rationale is shown before asking again for a permission the user denied, goToSettingsMsg
     * after a permanent denial, and locationOffMsg when every location provider is off. The
     * callback runs once: (fix, 1) on success, (null, -1) when the permission is refused,
     * (null, -2) when location stays off and (null, -4) for a mock fix.
     */
    public void getLocation(String rationale, String goToSettingsMsg, String locationOffMsg, callback cb) {
        this.goToSettingsMsg = goToSettingsMsg;
        this.locationOffMsg = locationOffMsg;
        this.cb = cb;

        if (hasPermission()) {
            checkSettings();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermission())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> deliver(null, STATUS_PERMISSION_DENIED))
                    .show();
        } else {
            requestPermission();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION || cb == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                checkSettings();
                return;
            }
        }
        // Denied without a rationale to show means "don't ask again": only Settings can grant it.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionHelper.showSettingsDialog(activity, goToSettingsMsg);
        }
        deliver(null, STATUS_PERMISSION_DENIED);
    }

    /**
     * The settings screen reports no result, so the providers are checked again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCATION_SETTINGS || cb == null) {
            return;
        }
        if (isLocationOn()) {
            requestFix();
        } else {
            deliver(null, STATUS_SETTINGS_DENIED);
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    private boolean isLocationOn() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void checkSettings() {
        if (isLocationOn()) {
            requestFix();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(locationOffMsg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                REQUEST_LOCATION_SETTINGS))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> deliver(null, STATUS_SETTINGS_DENIED))
                .show();
    }

    /**
     * Uses a fresh last known fix of GPS (or the network when GPS is off), otherwise waits for the
     * next one.
     */
    @SuppressLint("MissingPermission")
    private void requestFix() {
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null && SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos()
                <= MAX_FIX_AGE_MILLIS * 1000000L) {
            onFix(last);
            return;
        }

        locationManager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationManager.removeUpdates(this);
                onFix(location);
            }

            // Needed below API 30, where these methods have no default body.
            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String name) {
            }

            @Override
            public void onProviderDisabled(String name) {
            }
        }, Looper.getMainLooper());
    }

    @SuppressWarnings("deprecation")
    private void onFix(Location location) {
        // Fixes from a test provider carry the mock flag.
        if (location.isFromMockProvider()) {
            deliver(null, STATUS_MOCK_LOCATION);
        } else {
            deliver(location, STATUS_OK);
        }
    }

    private void deliver(Location location, int status) {
        callback pending = cb;
        cb = null;
        if (pending != null) {
            pending.onLocationUpdate(location, status);
        }
    }

    public interface callback {
        void onLocationUpdate(Location location, int status);
    }
}
