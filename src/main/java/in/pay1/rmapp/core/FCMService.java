/*
 * Saves each new Firebase Cloud Messaging token to the private "userDetails" preferences under
 * "gcm_reg_id", replacing any earlier one.
 */
package in.pay1.rmapp.core;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    @Override
    public void onNewToken(String token) {
        // Logs only that a token arrived, never the token itself.
        Log.d(TAG, "Refreshed token received");

        SharedPreferences.Editor editor;

        SharedPreferences sp = getSharedPreferences("userDetails", MODE_PRIVATE);
        editor = sp.edit();
        editor.putString("gcm_reg_id", token);
        // apply writes to disk in the background, while readers of these preferences see the new
        // value at once.
        editor.apply();

        super.onNewToken(token);
    }
}
