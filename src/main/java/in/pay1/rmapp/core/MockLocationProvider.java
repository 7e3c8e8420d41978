package in.pay1.rmapp.core;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

public class MockLocationProvider {
    String providerName;
    Context ctx;

    public MockLocationProvider(String name, Context ctx) {
        this.providerName = name;
        this.ctx = ctx;

        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Flags in order: network, satellite, cell, monetary cost and altitude are off; speed and
        // bearing are on. Low power use and fine accuracy.
        lm.addTestProvider(providerName, false, false, false, false, false,
                true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        lm.setTestProviderEnabled(providerName, true);
    }

    public void pushLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        Location mockLocation = new Location(providerName);
        mockLocation.setLatitude(lat);
        mockLocation.setLongitude(lon);
        mockLocation.setAltitude(0);
        // Each pushed fix is stamped with the current wall-clock time.
        mockLocation.setTime(System.currentTimeMillis());
        // A test fix must also carry an accuracy and an elapsed-realtime stamp; from target SDK 30
        // LocationManager refuses an incomplete one.
        mockLocation.setAccuracy(5);
        mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.setTestProviderLocation(providerName, mockLocation);
    }

    public void shutdown() {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // After this the name is no longer registered, so later pushes on it fail.
        lm.removeTestProvider(providerName);
    }
}
