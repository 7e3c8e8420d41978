/*
 * Tests the parts the system drives rather than screens a user walks through: the application
 * class without Firebase setup, the push token reaching OTP verification, the providers-changed
 * receiver, the popup's permission prompt and login refusing a mock fix. Outcomes are read from
 * the api object's recorded requests, preferences, toasts and the next started activity. A nested
 * shadow makes LocationManager's test-provider fixes reach listeners, and it is enabled only for
 * the mock-fix test.
 */
package in.pay1.rmapp.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;

import in.pay1.rmapp.AppTestCase;
import in.pay1.rmapp.R;
import in.pay1.rmapp.ui.activities.LoginActivity;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.OtpActivity;
import in.pay1.rmapp.ui.activities.PopupActivity;
import in.pay1.rmapp.utilities.PermissionHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The parts the system starts (application, push service, receiver, popup, mock provider). */
public class SystemPartsTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void appStartsWithoutFirebaseConfiguration() {
        assertTrue(app instanceof RMApplication);
        // initializeApp returns null when it finds no Firebase options, yet the app still started;
        // a fresh install also has no stored service list.
        assertTrue(FirebaseApp.getApps(app).isEmpty());
        assertNull(FirebaseApp.initializeApp(app));
        assertNull(ApplicationPreference.with("userDetails").getObject("serviceList", Object.class));
    }

    @Test
    public void newPushTokenIsSentWithOtpVerification() {
        // The token is handed to the service directly, so this checks only that it lands in
        // preferences under gcm_reg_id.
        Robolectric.buildService(FCMService.class).create().get().onNewToken("push-token-1");
        assertEquals("push-token-1", prefs().getString("gcm_reg_id", null));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-new");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // gpsFix stamps the fix with the current elapsed time, so a reader that accepts fixes up
        // to two minutes old, as LocationHelper.requestFix does, uses it without waiting for
        // updates.
        gpsFix(19.07, 72.87);
        // As LoginActivity opens it after a code 101.
        OtpActivity otp = launch(OtpActivity.class, new Intent(app, OtpActivity.class)
                .putExtra("mobile", "9876543210").putExtra("rm_user_id", "1"));
        ((EditText) otp.findViewById(R.id.editText3)).setText("123456");
        click(otp.findViewById(R.id.otpVerifyButton));

        // Polls the main looper for up to 10 s until both hold: the api object has recorded the
        // request, and the reply's token is stored.
        waitUntil(() -> !api.requests("verifyOTPAuthenticate").isEmpty() && prefs().contains("token"));
        assertEquals("push-token-1", api.requests("verifyOTPAuthenticate").get(0).get("gcm_reg_id"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationSwitchShowsReceiverToast() {
        Intent changed = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        // get(0) throws when no receiver is registered for this action, so a missing manifest
        // entry fails here.
        assertEquals(LocationReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(changed, 0).get(0).activityInfo.name);

        shadowOf(locationManager).setLocationEnabled(false);
        app.sendBroadcast(changed);
        // The broadcast is queued on the main looper; idling runs the receiver before its toast is
        // read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals("Disable", ShadowToast.getTextOfLatestToast());

        shadowOf(locationManager).setLocationEnabled(true);
        app.sendBroadcast(changed);
        shadowOf(app.getMainLooper()).idle();
        assertEquals("Enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupAsksLocationPermissionAndTellsTheAnswer() {
        PopupActivity popup = launch(PopupActivity.class, new Intent(app, PopupActivity.class));
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Nothing is granted yet, so the click makes a request, which Robolectric records instead
        // of prompting; the exact order, coarse then fine, is checked.
        click(button(popup, "Allow location access"));
        assertArrayEquals(asked, shadowOf(popup).getLastRequestedPermission().requestedPermissions);
        popup.onRequestPermissionsResult(PermissionHelper.REQUEST_PERMISSIONS, asked, denied);
        assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast());

        // After the grant, no result is fed back, so the second toast must come from the grant
        // check alone.
        shadowOf(app).grantPermissions(asked);
        click(button(popup, "Allow location access"));
        assertEquals("Location permission granted", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Robolectric's location shadow has no test providers: LocationManager runs its own checks
     * and hands the call to a system service that does nothing. This plays that service's part
     * for setTestProviderLocation: after the real method's checks, the fix reaches the provider's
     * listeners marked as a mock, as the platform marks every test-provider fix.
     */
    @Implements(LocationManager.class)
    public static class TestProviderShadow extends ShadowLocationManager {

        @RealObject
        private LocationManager real;

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            // The reflector reaches the real method past this shadow, so its own checks on the
            // provider and the fix still run and throw.
            reflector(RealLocationManager.class, real).setTestProviderLocation(provider, location);
            // A copy is marked so the caller's Location is untouched; setMock(true) is what
            // isFromMockProvider reports, the flag LocationHelper.onFix turns into status -4 with
            // no fix.
            Location fix = new Location(location);
            fix.setMock(true);
            simulateLocation(fix);
        }

        @ForType(LocationManager.class)
        interface RealLocationManager {
            @Direct
            void setTestProviderLocation(String provider, Location location);
        }
    }

    @Test
    @Config(shadows = TestProviderShadow.class)
    public void fixFromMockProviderBlocksLogin() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-asha-1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MockLocationProvider provider = new MockLocationProvider(LocationManager.GPS_PROVIDER, app);
        provider.pushLocation(19.07, 72.87);

        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editText)).setText("9876543210");
        ((EditText) login.findViewById(R.id.editText2)).setText("asha@123");
        click(login.findViewById(R.id.login));

        // Waits until any snackbar is shown, then checks that it carries the mock-location error.
        waitUntil(() -> login.findViewById(R.id.snackbar_text) != null);
        assertEquals(login.getString(R.string.error_mock_location), text(login, R.id.snackbar_text));
        // The refusal must come before the network: no authenticate request is sent and no token
        // is stored.
        assertTrue(api.requests("authenticate").isEmpty());
        assertNull(prefs().getString("token", null));
    }

    private static View button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the label, ignoring case; the first
        // match in tree order wins, and get(0) throws when none match.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
