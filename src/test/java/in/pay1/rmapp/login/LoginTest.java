/*
 * Drives the login, OTP, terms, update-prompt and logout flows through Robolectric, then checks
 * the started intents, snackbar text, shared preferences and the requests that api recorded. A
 * typical test first calls onDevice to set the device id, location permissions and a GPS fix. It
 * then launches an activity, fills the fields with type and clicks. Finally it polls with
 * started() or waitUntil, because the app answers asynchronously. seed reads the TestName rule, so
 * only tests whose names start with "update" get a minimum version and forced flag in the data.
 * The logout test also seeds the location database so the logout request carries tracking data.
 */
package in.pay1.rmapp.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import in.pay1.rmapp.AppTestCase;
import in.pay1.rmapp.R;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.LocationEntry;
import in.pay1.rmapp.ui.activities.LoginActivity;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.OtpActivity;
import in.pay1.rmapp.ui.activities.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, OTP, terms, session expiry, update prompt and logout. */
public class LoginTest extends AppTestCase {

    /**
     * seed reads this rule to tailor the seeded data to the running test method.
     */
    @Rule
    public TestName name = new TestName();

    /**
     * Robolectric's application; its shadow queues the activities the app starts and holds the
     * permissions granted in onDevice.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Leaves the seed data untouched except for the update tests, which get a minimum version the
     * app does not meet.
     */
    @Override
    protected void seed(JsonObject data) {
        // For example, updatePromptForcedCannotBeDismissed gets min_version_code 3 and forced flag
        // "1". updatePromptNotForcedCanBeDismissed gets 3 and "0". Both exceed the version_code
        // "2" the login sends, so both see the prompt.
        if (name.getMethodName().startsWith("update")) {
            data.addProperty("min_version_code", 3);
            data.addProperty("forced_upgrade_flag", name.getMethodName().startsWith("updatePromptForced") ? "1" : "0");
        }
    }

    /**
     * A device the server already knows skips the OTP step: one password login stores the whole
     * session and opens the main screen.
     */
    @Test
    public void passwordLoginOnKnownDeviceStoresSessionAndLocksMobile() {
        onDevice("device-asha-1");
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, "9876543210", "asha@123");
        click(login.findViewById(R.id.login));

        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The first recorded authenticate call; uuid must equal the ANDROID_ID set by onDevice,
        // showing the app sends the device id.
        Map<String, Object> sent = api.requests("authenticate").get(0);
        assertEquals("9876543210", sent.get("mobile"));
        assertEquals("asha@123", sent.get("password"));
        assertEquals("device-asha-1", sent.get("uuid"));
        assertEquals("2", sent.get("version_code"));
        // Each session field returned by the server must be saved under its own preference key.
        assertEquals("1", prefs().getString("rm_user_id", null));
        assertFalse(prefs().getString("token", "").isEmpty());
        assertFalse(prefs().getString("login_id", "").isEmpty());
        assertEquals("Asha Rao", prefs().getString("name", null));
        assertEquals("-1", prefs().getString("parent_rm_id", null));
        assertEquals("9876543210", prefs().getString("mobile", null));

        // The next login screen has the mobile filled in and locked.
        LoginActivity again = launch(LoginActivity.class, null);
        // The second launch reads the saved mobile, fills it in and disables the field so it
        // cannot be changed.
        EditText mobile = again.findViewById(R.id.editText);
        assertEquals("9876543210", mobile.getText().toString());
        assertFalse(mobile.isEnabled());
    }

    /**
     * An unknown device is sent to the OTP screen with mobile and user id as extras, and no token
     * is stored until the OTP is verified.
     */
    @Test
    public void newDeviceLogsInWithOtp() {
        onDevice("device-new");
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, "9876543210", "asha@123");
        click(login.findViewById(R.id.login));
        Intent toOtp = started();
        assertEquals(OtpActivity.class.getName(), toOtp.getComponent().getClassName());
        assertEquals("9876543210", toOtp.getStringExtra("mobile"));
        assertEquals("1", toOtp.getStringExtra("rm_user_id"));
        assertNull(prefs().getString("token", null));

        // The OTP screen is launched with the very intent the login screen started, so it sees the
        // same extras.
        OtpActivity otp = launch(OtpActivity.class, toOtp);
        EditText box = otp.findViewById(R.id.editText3);
        box.setText("111111");
        click(otp.findViewById(R.id.otpVerifyButton));
        // A wrong code leaves the user on the OTP screen with a snackbar; waitUntil polls because
        // verification is asynchronous.
        waitUntil(() -> "Invalid OTP".equals(snackbar(otp)));

        // The resend button is found by its visible label, and the snackbar must echo the mobile
        // the OTP went to.
        click(button(otp, "Resend OTP"));
        waitUntil(() -> "OTP resent to 9876543210".equals(snackbar(otp)));

        box.setText("123456");
        click(otp.findViewById(R.id.otpVerifyButton));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        String token = prefs().getString("token", null);
        assertFalse(token.isEmpty());
        assertEquals("1", prefs().getString("rm_user_id", null));
        assertEquals("9876543210", prefs().getString("mobile", null));

        // The device is now known: the next login needs no OTP.
        LoginActivity again = launch(LoginActivity.class, null);
        // A null mobile leaves the prefilled, locked field as it is and only the password is
        // typed.
        type(again, null, "asha@123");
        click(again.findViewById(R.id.login));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // Each successful login must issue a new token, so the stored one differs from the OTP
        // login's.
        assertNotEquals(token, prefs().getString("token", null));
    }

    /**
     * A rejected password shows the server's message as given, starts no activity and saves no
     * token.
     */
    @Test
    public void wrongPasswordShowsTheServersMessage() {
        onDevice("device-asha-1");
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, "9876543210", "wrong");
        click(login.findViewById(R.id.login));

        waitUntil(() -> "Invalid mobile or password".equals(snackbar(login)));
        // getNextStartedActivity returns null when the app started nothing, so login stayed put.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(prefs().getString("token", null));
    }

    /**
     * Client-side validation: each bad combination sets field errors, and none reaches the network
     * or asks for location permission.
     */
    @Test
    public void badFieldsShowErrorsAndSendNothing() {
        LoginActivity login = launch(LoginActivity.class, null);
        EditText mobile = login.findViewById(R.id.editText);
        EditText password = login.findViewById(R.id.editText2);
        String required = login.getString(R.string.error_field_required);
        String invalid = login.getString(R.string.error_mobile_number_invalid);

        // Two empty fields both get the required error.
        type(login, "", "");
        click(login.findViewById(R.id.login));
        assertEquals(required, String.valueOf(mobile.getError()));
        assertEquals(required, String.valueOf(password.getError()));

        // A five-digit mobile is flagged invalid, and the now-filled password loses its earlier
        // error.
        type(login, "98765", "asha@123");
        click(login.findViewById(R.id.login));
        assertEquals(invalid, String.valueOf(mobile.getError()));
        assertNull(password.getError());

        // Ten characters with letters are still invalid, so the check covers digits as well as
        // length.
        type(login, "98765abcde", "asha@123");
        click(login.findViewById(R.id.login));
        assertEquals(invalid, String.valueOf(mobile.getError()));

        // A valid mobile clears its error, and the empty password alone is flagged.
        type(login, "9876543210", "");
        click(login.findViewById(R.id.login));
        assertNull(mobile.getError());
        assertEquals(required, String.valueOf(password.getError()));

        // The absence of a permission request shows that validation runs before the app asks for
        // location.
        assertTrue(api.requests("authenticate").isEmpty());
        assertNull(shadowOf(login).getLastRequestedPermission());
    }

    /**
     * Each link in the terms text opens the web screen with its own title and URL.
     */
    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        LoginActivity login = launch(LoginActivity.class, null);
        TextView tnc = login.findViewById(R.id.tncText);

        // The span is found by its exact text and its onClick is called directly, as a tap on that
        // word range would.
        link(tnc, "Terms and conditions").onClick(tnc);
        WebViewActivity terms = next(WebViewActivity.class);
        assertEquals("Terms and Conditions", terms.getSupportActionBar().getTitle());
        assertEquals("https://app.example/terms-and-conditions",
                shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The span text includes the trailing full stop, so the match needs "Privacy Policy."
        // exactly.
        link(tnc, "Privacy Policy.").onClick(tnc);
        WebViewActivity privacy = next(WebViewActivity.class);
        assertEquals("Privacy Policy", privacy.getSupportActionBar().getTitle());
        assertEquals("https://app.example/privacy-policy",
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * A token the server rejects sends Main to login with from=SESSION_EXPIRED. That login cannot
     * be backed out of, and on success it returns RESULT_OK instead of opening Main again.
     */
    @Test
    public void expiredSessionReopensLoginWhichReturnsAfterLogin() {
        onDevice("device-asha-1");
        // The stored token was never issued by the server, so Main's first authenticated call
        // fails.
        loggedIn("token-not-issued");
        launch(MainActivity.class, null);

        Intent expired = started();
        assertEquals(LoginActivity.class.getName(), expired.getComponent().getClassName());
        assertEquals(LoginActivity.SESSION_EXPIRED, expired.getIntExtra("from", 0));
        // The rejected token is removed from preferences before login opens.
        assertNull(prefs().getString("token", null));
        // Empties the started-activity queue so the later loop sees only what login starts.
        shadowOf(app).clearNextStartedActivities();

        LoginActivity login = launch(LoginActivity.class, expired);
        waitUntil(() -> login.getString(R.string.error_session_expired).equals(snackbar(login)));
        // Back does nothing here; the user must sign in again.
        login.onBackPressed();
        assertFalse(login.isFinishing());

        type(login, null, "asha@123");
        click(login.findViewById(R.id.login));
        // After login the screen finishes itself with RESULT_OK, handing control back to whatever
        // opened it.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Drains every activity started since the queue was cleared; none may be Main, since the
        // existing Main resumes instead.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
        assertFalse(prefs().getString("token", "").isEmpty());
    }

    /**
     * A forced update prompt has no way out except the store link.
     */
    @Test
    public void updatePromptForcedCannotBeDismissed() {
        AlertDialog dialog = updatePrompt();
        // Not cancelable, so back or an outside tap cannot close it.
        assertFalse(shadowOf(dialog).isCancelable());

        // The positive button opens the store page for the app's package through an ACTION_VIEW
        // market URI.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=in.pay1.rmapp"), store.getData());
    }

    @Test
    public void updatePromptNotForcedCanBeDismissed() {
        assertTrue(shadowOf(updatePrompt()).isCancelable());
    }

    /**
     * Logout sends the token with the stored location entries, then clears the session, cached
     * data and location database but keeps the mobile.
     */
    @Test
    public void logoutFromDrawerOnTaskTabEndsSessionAndClearsData() {
        loggedIn("token-asha");
        // One stored location entry; logout must send it as tracking_data and then delete it.
        LocationEntry entry = new LocationEntry();
        entry.latitude = 19.07;
        entry.longitude = 72.87;
        entry.startTime = "2024-01-01 09:00:00";
        entry.endTime = "2024-01-01 09:30:00";
        entry.count = 4;
        // blockingAwait makes sure the entry is written before Main starts.
        DatabaseManager.getInstance(app).addEntry(entry).blockingAwait();
        MainActivity main = launch(MainActivity.class, null);
        // Logout is only meaningful once Main has cached both data sets it is expected to remove.
        waitUntil(() -> prefs().contains("distributorData") && prefs().contains("statusData"));
        // From another tab than Home, whose fragment is then gone.
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_task);
        // Runs the queued fragment transactions so the task tab is really shown before the drawer
        // action.
        shadowOf(Looper.getMainLooper()).idle();

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Triggers the drawer's logout item as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Intent toLogin = started();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(LoginActivity.LOGOUT, toLogin.getIntExtra("from", 0));

        Map<String, Object> sent = api.requests("logout").get(0);
        assertEquals("token-asha", sent.get("token"));
        // Exactly the one seeded entry, with its latitude passed through as a number.
        List<?> tracking = (List<?>) sent.get("tracking_data");
        assertEquals(1, tracking.size());
        assertEquals(19.07, ((Number) ((Map<?, ?>) tracking.get(0)).get("latitude")).doubleValue(), 1e-9);
        // Each session and cache key must be gone; the key is the failure message.
        for (String key : new String[]{"token", "login_id", "distributorData", "statusData"}) {
            assertFalse(key, prefs().contains(key));
        }
        // The mobile stays so the next login screen can prefill and lock it.
        assertEquals("9876543210", prefs().getString("mobile", null));
        assertTrue(DatabaseManager.getInstance(app).getListOfAllEntries().blockingFirst().isEmpty());

        // The stand-in has revoked the token: using it again expires the session.
        loggedIn("token-asha");
        // The same token now fails, so Main sends the user to login with from=SESSION_EXPIRED.
        launch(MainActivity.class, null);
        assertEquals(LoginActivity.SESSION_EXPIRED, started().getIntExtra("from", 0));
    }

    /** Logs in on a device the stand-in knows while it asks for an update. */
    private AlertDialog updatePrompt() {
        // A password login on a known device with the update data from seed, waiting for the
        // dialog and checking that no session was saved before it shows.
        onDevice("device-asha-1");
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, "9876543210", "asha@123");
        click(login.findViewById(R.id.login));
        // The prompt comes after the asynchronous authenticate reply, so the test polls until the
        // latest dialog is an AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version of the RM app is available. Please update to continue.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No token is stored while an update is pending.
        assertNull(prefs().getString("token", null));
        return dialog;
    }

    /** Sets the device id and lets the location shadow hold a fresh GPS fix, with permission. */
    private void onDevice(String uuid) {
        // The app reads its device uuid from ANDROID_ID, so this sets what authenticate sends.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, uuid);
        // Both location permissions are granted up front so login is not held up by a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gpsFix(19.07, 72.87);
    }

    /** Types into the login fields; a null mobile leaves that field alone. */
    private static void type(LoginActivity login, String mobile, String password) {
        // Null is how callers keep the mobile already in the field, such as a locked one.
        if (mobile != null) {
            ((EditText) login.findViewById(R.id.editText)).setText(mobile);
        }
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
    }

    /** Waits until the app starts an activity, and gives its intent. */
    private Intent started() {
        // A one-element array lets the lambda store the intent it polled.
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * Reads the snackbar's text view from the activity's views, or null when no snackbar is
     * showing.
     */
    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Returns the first view whose text contains the label; an IndexOutOfBoundsException means
     * none was found.
     */
    private static View button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The link of the text that covers exactly the given words. */
    private static ClickableSpan link(TextView view, String words) {
        // The cast needs text set as spans; each ClickableSpan's covered text is compared with the
        // words.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(words)) {
                return span;
            }
        }
        // No span covers exactly these words, so the test fails here with the missing words.
        throw new AssertionError("no link " + words);
    }
}
