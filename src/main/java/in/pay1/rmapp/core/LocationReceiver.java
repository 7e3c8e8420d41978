/*
 * Shows a short toast saying whether device location is on each time the location providers
 * change.
 */
package in.pay1.rmapp.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.widget.Toast;

public class LocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // matches treats the constant as a regular expression; its dots match any character, so
        // the exact action string still matches.
        if(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)){
            if(isLocationEnabled(context)){
                Toast.makeText(context, "Enabled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Disable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isLocationEnabled(Context context){
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try{
            // From Android 9 the overall location switch is read; before that only GPS counts, so
            // network-only location reports as off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return lm.isLocationEnabled();
            } else {
                return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception ex){
            return false;
        }
    }
}
