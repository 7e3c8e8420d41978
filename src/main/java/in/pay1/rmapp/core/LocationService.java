/*
 * Runs as a started, sticky foreground service: startLocationUpdates and stopLocationUpdates start
 * and stop it, onCreate checks permission, posts the tracking notification and subscribes to one
 * provider, and onDestroy unsubscribes. Each fix goes through onLocationChanged, which reads and
 * rewrites the open group in the prefs from Utils.getPreferences, so the group outlives a restart
 * of the service. In this class a group reaches DatabaseManager only when a later fix falls
 * outside it; the open group itself stays in the prefs.
 */
package in.pay1.rmapp.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import in.pay1.rmapp.R;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.LocationEntry;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.utilities.Utils;

/**
 * Tracks the RM between check-in and check-out, as a foreground service. Fixes come every
 * Utils.constant.INTERVAL_MILLIS. Fixes within "halt_distance" metres of the open group's first
 * fix join that group, which is kept in the prefs as "cluster_data" (a LocationEntry as JSON)
 * with its size in "cluster_count". A fix further away stores the open group in the database and
 * opens a new one.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Metres, used when the prefs hold no "halt_distance".
     */
    private static final int DEFAULT_HALT_DISTANCE = 100;
    /**
     * Id for startForeground, which rejects 0.
     */
    private static final int TRACKING_NOTIFICATION_ID = 1;

    /**
     * Kept so onDestroy can remove this listener; it stays null when onCreate stops early for lack
     * of permission, which is why onDestroy checks it.
     */
    private LocationManager locationManager;

    public static void startLocationUpdates(Context context) {
        // startForegroundService expects the service to call startForeground soon after; onCreate
        // does so once permission is granted.
        ContextCompat.startForegroundService(context, new Intent(context, LocationService.class));
    }

    /**
     * Stopping the service runs onDestroy, which removes the location updates.
     */
    public static void stopLocationUpdates(Context context) {
        context.stopService(new Intent(context, LocationService.class));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        // Without fine location the service stops before any notification or subscription, and
        // onDestroy then finds locationManager null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return;
        }
        // An ongoing notification keeps the service running while the app is off the screen.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                Utils.constant.NOTIFICATION_CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.tracking_channel)).build());
        // Tapping the notification opens MainActivity with MAIN_ACTION; recent Android versions
        // require a mutability flag such as FLAG_IMMUTABLE on the PendingIntent.
        Intent main = new Intent(this, MainActivity.class).setAction(Utils.constant.MAIN_ACTION);
        startForeground(TRACKING_NOTIFICATION_ID, new NotificationCompat.Builder(this, Utils.constant.NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_main_start_day)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.tracking_notification))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_IMMUTABLE))
                .build());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred and the network provider is used when GPS is off; the choice is made
        // once, at creation.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // A minimum distance of 0 makes fixes arrive by time alone, so an RM standing still keeps
        // raising the open group's count.
        locationManager.requestLocationUpdates(provider, Utils.constant.INTERVAL_MILLIS, 0, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // subscribes again and tracking continues from the group in the prefs.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        SharedPreferences preferences = Utils.getPreferences(this);
        Gson gson = new Gson();
        // A count of 0 means there is no open group, as on the very first fix.
        int count = preferences.getInt("cluster_count", 0);

        if (count != 0) {
            LocationEntry open = gson.fromJson(preferences.getString("cluster_data", ""), LocationEntry.class);
            float[] distance = new float[1];
            // distanceBetween writes metres into distance[0]. The distance is measured from the
            // group's first fix, which never moves, so with the default 100 a fix 80 m away joins
            // and one 120 m away closes the group.
            Location.distanceBetween(open.latitude, open.longitude,
                    location.getLatitude(), location.getLongitude(), distance);
            if (distance[0] <= preferences.getInt("halt_distance", DEFAULT_HALT_DISTANCE)) {
                // Joining only stretches endTime and the count, e.g. 3 becomes 4, stored both in
                // the entry and in cluster_count.
                open.endTime = Utils.getDateTime();
                open.count = count + 1;
                preferences.edit()
                        .putInt("cluster_count", open.count)
                        .putString("cluster_data", gson.toJson(open))
                        .apply();
                return;
            }
            // The insert runs on this thread when subscribed and its errors are only printed;
            // control then falls through to open a new group at this fix.
            DatabaseManager.getInstance(this).addEntry(open).subscribe(() -> { }, Throwable::printStackTrace);
        }

        LocationEntry group = new LocationEntry();
        group.latitude = location.getLatitude();
        group.longitude = location.getLongitude();
        group.startTime = Utils.getDateTime();
        // A new group starts with equal start and end times and a count of 1.
        group.endTime = group.startTime;
        group.count = 1;
        // apply writes to disk later but updates the in-memory prefs at once, so the next fix
        // already reads this group.
        preferences.edit()
                .putInt("cluster_count", 1)
                .putString("cluster_data", gson.toJson(group))
                .apply();
    }

    // Needed below API 30, where these methods have no default body.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
