/*
 * Robolectric tests of starting and ending the working day from the bottom Start item: the
 * check-in request, the check-out screen and request, permission and location prompts, offline
 * errors, and LocationService's foreground notification and grouping of GPS fixes. seed reads the
 * running method's name through the TestName rule, so the prefixes endDay, foreground and reasons
 * select the data the API serves, and renaming a test changes its data. openMain waits for the
 * check-state reply to enable Start, endDay goes through the END dialog to a launched
 * CheckOutActivity, and checkOutAndReturn feeds that activity's result back to MainActivity. fix
 * advances the main looper by the tracking interval before each GPS fix, so consecutive fixes are
 * one interval apart.
 */
package in.pay1.rmapp.day;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.pay1.rmapp.AppTestCase;
import in.pay1.rmapp.R;
import in.pay1.rmapp.core.LocationService;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.LocationEntry;
import in.pay1.rmapp.ui.activities.CheckOutActivity;
import in.pay1.rmapp.ui.activities.DistributorSummaryActivity;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.RetailerSummaryActivity;
import in.pay1.rmapp.ui.fragments.MyDate;
import in.pay1.rmapp.ui.fragments.StartEndDay;
import in.pay1.rmapp.utilities.AESCrypt;
import in.pay1.rmapp.utilities.LocationHelper;
import in.pay1.rmapp.utilities.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting and ending the working day from the bottom item Start, with location tracking. */
public class DayTest extends AppTestCase {

    /**
     * JUnit needs the rule public; it supplies the method name that seed branches on.
     */
    @Rule
    public final TestName test = new TestName();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow switches providers off and exposes the location requests LocationService makes.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** The check-out tests find the day started and some work done today; the 133 test runs on a holiday. */
    @Override
    protected void seed(JsonObject data) {
        // Only endDay tests get a started day with today's leads and visits.
        if (test.getMethodName().startsWith("endDay")) {
            dayStarted(data);
            // Checked in at midnight with no minimum, so a check-out at any hour is not early.
            JsonArray attendance = data.getAsJsonArray("attendance");
            // Checked in at 00:00 with a zero minimum, so any check-out time passes the
            // working-hours check.
            attendance.get(attendance.size() - 1).getAsJsonObject().addProperty("in", "00:00:00");
            data.addProperty("min_working_hours", 0);
            String today = LocalDate.now().toString();
            // A lead created today with status 1 gives the Leads figure of 1.
            data.getAsJsonArray("leads").add(JsonParser.parseString("{id:'405', rm_user_id:'1', name:'Das Telecom', status:'1',"
                    + " lead_type:0, creation_date:'today'}"));
            // Created five days earlier and converted today, so it counts as converted but not as
            // today's lead.
            data.getAsJsonArray("leads").add(JsonParser.parseString("{id:'406', rm_user_id:'1', name:'Iqbal Mobiles', status:'3',"
                    + " lead_type:0, creation_date:'today-5', converted_date:'today', converted_dist_id:'102'}"));
            // The type 1 visit carries 2 + 1 = 3 forms, the total document count; the type 2 visit
            // is activated, giving Activated 1.
            data.add("visits", JsonParser.parseString("[{id:'601', rm_user_id:'1', type:1, parent_id:'101', date:'" + today + "',"
                    + " document_services:{'1':2, '3':1}, activation:false},"
                    + " {id:'602', rm_user_id:'1', type:2, parent_id:'202', date:'" + today + "', document_services:{}, activation:true}]"));
        }
        if (test.getMethodName().startsWith("foreground")) {
            // A zero minimum lets the tracking test check out at once without an early check-out
            // reason.
            data.addProperty("min_working_hours", 0);
        }
        if (test.getMethodName().startsWith("reasons")) {
            // A holiday today makes the check-in answer with code 133 and its reason dialog.
            data.getAsJsonArray("holidays").add("today");
        }
    }

    @Test
    public void startDayChecksInAndStartsTracking() {
        // Permission and a first fix come before opening so the check-in has a location to send.
        grantLocation();
        fix(19.0760, 72.8777);
        MainActivity main = openMain();

        tapStart(main);
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("START", start.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(start.getButton(DialogInterface.BUTTON_POSITIVE));
        // The attendance id is stored only after a successful check-in reply.
        waitUntil(() -> prefs().contains("attendance_id"));

        Map<String, Object> sent = api.requests("markCheckIn").get(0);
        // The latitude arrives as a Double; 1e-6 allows for float-to-text rounding.
        assertEquals(19.076, (Double) sent.get("latitude"), 1e-6);
        // The first check-in sends an empty reason; reasons are sent only on a resend.
        assertEquals("", sent.get("reason"));
        assertTrue(title(ShadowDialog.getLatestDialog()).startsWith("Hurray!"));
        // The id stored is the one the API's check-in reply returned.
        assertEquals("1000", prefs().getString("attendance_id", ""));
        assertTrue(prefs().getBoolean("isAlarmOn", false));
        assertEquals("Stop Your Day", startItem(main).getTitle().toString());
        // serviceStarted drains started service intents, so it can only be called once per start.
        assertTrue(serviceStarted());
        // A second tap on the same item offers to end the day.
        tapStart(main);
        assertEquals("END", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void startOfflineShowsTheNetworkErrorWithRetry() {
        MainActivity main = openMain();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so connectivity can be restored before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapStart(main);
        // Five seconds of looper time lets the snackbar appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(app.getString(R.string.error_network), text(main, R.id.snackbar_text));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, the snackbar's action reopens the START dialog.
        click(main.findViewById(R.id.snackbar_action));
        assertEquals("START", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void foregroundTrackingRunsFromCheckInToCheckOut() {
        grantLocation();
        fix(19.0760, 72.8777);
        MainActivity main = openMain();
        tapStart(main);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> prefs().contains("attendance_id"));

        // Built with the same intent that started the service; create then startCommand puts it in
        // the foreground.
        ServiceController<LocationService> tracking = Robolectric.buildService(LocationService.class, trackingStart()).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(tracking.get()).getLastForegroundNotification();
        assertEquals(Utils.constant.NOTIFICATION_CHANNEL, shown.getChannelId());
        assertNotNull(notifications.getNotificationChannel(Utils.constant.NOTIFICATION_CHANNEL));
        assertEquals("Your working day is being tracked", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ongoing flag keeps the notification from being swiped away while tracking runs.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The content intent reopens MainActivity with MAIN_ACTION.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Utils.constant.MAIN_ACTION, open.getAction());

        select(main, R.id.navigation_home);
        CheckOutActivity checkOut = endDay(main);
        // A fresh fix before checking out gives the check-out a location.
        fix(19.0800, 72.8800);
        checkOutAndReturn(main, checkOut);
        waitUntil(() -> !prefs().getBoolean("isAlarmOn", true));
        // The check-out asks for LocationService to stop.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tracking.destroy();
        // Destroying the service removes its foreground notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void trackingGroupsNearbyFixesAndStoresFinishedGroups() {
        grantLocation();
        // Fixes within 150 m of a group's first fix join that group.
        prefs().edit().putInt("halt_distance", 150).commit();
        // Created without a start command; create alone requests GPS updates at INTERVAL_MILLIS.
        Robolectric.buildService(LocationService.class).create();
        assertEquals(Utils.constant.INTERVAL_MILLIS, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER)
                .get(0).getIntervalMillis());

        fix(19.0760, 72.8777);
        // 0.0009 degrees of latitude is about 100 m, under the 150 m halt distance.
        fix(19.0769, 72.8777);  // 100 m from the group's first fix: same group
        // An open group is kept only in preferences, so the database stays empty.
        assertEquals(2, prefs().getInt("cluster_count", 0));
        assertTrue(entries().isEmpty());

        // 0.0018 degrees from the first fix is about 200 m, over 150 m, which closes the group.
        fix(19.0778, 72.8777);  // 100 m from the last fix but 200 m from the first: a new group
        List<LocationEntry> rows = entries();
        assertEquals(1, rows.size());
        // The stored row keeps the group's first fix and its count of 2.
        assertEquals(19.0760, rows.get(0).latitude, 1e-9);
        assertEquals(2, rows.get(0).count);
        assertEquals(1, prefs().getInt("cluster_count", 0));
        // cluster_data now holds the new open group, started at the third fix with count 1.
        assertEquals(19.0778, new Gson().fromJson(prefs().getString("cluster_data", ""), LocationEntry.class).latitude, 1e-9);
    }

    @Test
    public void endDayShowsTodaysCountsAndChecksOutWithTrackingData() {
        grantLocation();
        MainActivity main = openMain();
        // The seeded started day supplies attendance id 503.
        assertEquals("503", prefs().getString("attendance_id", ""));
        LocationEntry stored = new LocationEntry();
        stored.latitude = 19.0760;
        stored.longitude = 72.8777;
        stored.startTime = "2024-01-01 09:00:00";
        stored.endTime = "2024-01-01 10:00:00";
        stored.count = 60;
        // blockingAwait finishes the insert before the same object is reused for the open group.
        DatabaseManager.getInstance(app).addEntry(stored).blockingAwait();
        stored.count = 3;  // the open group, as LocationService keeps it
        prefs().edit().putInt("cluster_count", 3).putString("cluster_data", new Gson().toJson(stored)).commit();

        CheckOutActivity checkOut = endDay(main);
        assertEquals("1", text(checkOut, R.id.EndDaydistributorLead));
        assertEquals("1", text(checkOut, R.id.EndDaydistributorConverted));
        assertEquals("1", text(checkOut, R.id.EndDaydistributorVisited));
        assertEquals("1", text(checkOut, R.id.EndDayretailerActivated));
        assertEquals("1", text(checkOut, R.id.EndDayretailerVisited));
        // Three forms from the two seeded visits.
        assertEquals("3", text(checkOut, R.id.EndDayreportTotalDocCount));

        fix(19.0800, 72.8800);
        ((EditText) checkOut.findViewById(R.id.comments)).setText("Met two distributors");
        checkOutAndReturn(main, checkOut);
        waitUntil(() -> !prefs().getBoolean("isAlarmOn", true));

        Map<String, Object> sent = api.requests("markCheckOut").get(0);
        assertEquals("Met two distributors", sent.get("other_comments"));
        assertEquals("503", sent.get("attendance_id"));
        // tracking_data holds the stored rows followed by the open group from preferences.
        List<?> tracking = (List<?>) sent.get("tracking_data");
        assertEquals(2, tracking.size());
        // JSON numbers in the recorded request come back as Long, hence 60L.
        assertEquals(60L, ((Map<?, ?>) tracking.get(0)).get("count"));
        assertEquals(3L, ((Map<?, ?>) tracking.get(1)).get("count"));
        assertTrue(title(ShadowDialog.getLatestDialog()).startsWith("Bye!"));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(entries().isEmpty());
        // A check-out clears the attendance id and the open group.
        assertFalse(prefs().contains("attendance_id") || prefs().contains("cluster_count") || prefs().contains("cluster_data"));
        assertEquals("Start Your Day", startItem(main).getTitle().toString());
        // The stand-in closed the day: the home tab's check state (130) now disables Start.
        select(main, R.id.navigation_home);
        // The check state arrives asynchronously, so the test waits for Start to be disabled.
        waitUntil(() -> !startItem(main).isEnabled());
    }

    @Test
    public void endDayTilesOpenTodaysSummaries() {
        loggedIn("token-asha");
        CheckOutActivity checkOut = launch(CheckOutActivity.class, null);
        // The button enables once today's report has loaded.
        waitUntil(() -> checkOut.findViewById(R.id.button_check_out).isEnabled());
        int[] tiles = {R.id.EndDaydistributorleadlayout, R.id.EndDaydistributorconvertedlayout, R.id.EndDaydistributorvisitedlayout,
                R.id.EndDayretailerActivationLayout, R.id.EndDayretailerVisitedLayout};
        // Parallel to tiles: the first three open DistributorSummaryActivity, the last two
        // RetailerSummaryActivity.
        String[] types = {"leads", "converted", "visited", "activated", "visited"};
        for (int i = 0; i < tiles.length; i++) {
            click(checkOut.findViewById(tiles[i]));
            // Reads and removes the intent the tile click started.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(i < 3 ? DistributorSummaryActivity.class.getName() : RetailerSummaryActivity.class.getName(),
                    intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("summary_type"));
            MyDate date = intent.getParcelableExtra("DATE");
            MyDate today = new MyDate();
            // The intent carries week 6 with today's day, month and year.
            assertEquals(6, date.week);
            assertEquals(today.day + "/" + today.month + "/" + today.year, date.day + "/" + date.month + "/" + date.year);
            // The converted and retailer visited tiles map to tab index 1 of their summaries.
            if (i == 1 || i == 4) {
                // The summary opens on the tapped figure's tab.
                Activity summary = i == 1 ? launch(DistributorSummaryActivity.class, intent) : launch(RetailerSummaryActivity.class, intent);
                ViewPager pager = summary.findViewById(i == 1 ? R.id.distributorViewPager : R.id.retailerViewPager);
                assertEquals(1, pager.getCurrentItem());
            }
        }
        // The summaries' tabs ask for today's rows.
        waitUntil(() -> api.requests("getTaskReportDetail").size() >= 4);
        for (Map<String, Object> asked : api.requests("getTaskReportDetail")) {
            assertEquals(6L, asked.get("report_type"));
            // report_date holds the day of the month as a number.
            assertEquals((long) new MyDate().day, asked.get("report_date"));
        }
    }

    @Test
    public void reasonsAskedByCode133AreSentAgainWithTheRequest() {
        grantLocation();
        fix(19.0760, 72.8777);
        MainActivity main = openMain();
        tapStart(main);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The reason dialog is a MaterialDialog, so its appearance after the check-in request
        // marks the 133 reply.
        waitUntil(() -> api.requests("markCheckIn").size() == 1 && ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // A holiday: the reason dialog, which wants a description before it resends.
        MaterialDialog holiday = (MaterialDialog) ShadowDialog.getLatestDialog();
        Spinner reasons = holiday.getCustomView().findViewById(R.id.spinner1);
        // The spinner has four reasons; index 1 is sent as reason_type "Market visit".
        assertEquals(4, reasons.getCount());
        reasons.setSelection(1);
        click(holiday.getActionButton(DialogAction.POSITIVE));
        // An empty description sets a field error and nothing is resent.
        assertEquals(app.getString(R.string.error_field_required), ((EditText) holiday.getCustomView().findViewById(R.id.description)).getError());
        ((EditText) holiday.getCustomView().findViewById(R.id.description)).setText("Festival stock check");
        click(holiday.getActionButton(DialogAction.POSITIVE));
        // isAlarmOn turns on once the resent check-in succeeds.
        waitUntil(() -> prefs().getBoolean("isAlarmOn", false));
        Map<String, Object> resent = api.requests("markCheckIn").get(1);
        assertEquals("Market visit", resent.get("reason_type"));
        assertEquals("Festival stock check", resent.get("reason"));

        // Ending it at once is early: the early check-out reason dialog, then the check-out resent.
        select(main, R.id.navigation_home);
        CheckOutActivity checkOut = endDay(main);
        checkOutAndReturn(main, checkOut);
        // Waits for a new dialog with a custom view, distinct from the holiday dialog, which is
        // the early check-out reason dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != holiday
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        // The first check-out goes out without a reason; the reason dialog follows its reply.
        assertEquals("", api.requests("markCheckOut").get(0).get("reason"));
        MaterialDialog early = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) early.getCustomView().findViewById(R.id.description)).setText("Doctor visit");
        click(early.getActionButton(DialogAction.POSITIVE));
        waitUntil(() -> !prefs().getBoolean("isAlarmOn", true));
        assertEquals("Doctor visit", api.requests("markCheckOut").get(1).get("reason"));
        assertEquals("Holiday work", api.requests("markCheckOut").get(1).get("reason_type"));
    }

    @Test
    public void secondCheckInCountsAsStarted() throws Exception {
        grantLocation();
        fix(19.0760, 72.8777);
        MainActivity main = openMain();
        // The other phone checks in first, so the app's check-in is the second of the day.
        checkInFromAnotherPhone();

        tapStart(main);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> prefs().getBoolean("isAlarmOn", false));
        assertEquals(2, api.requests("markCheckIn").size());
        // No reason dialog appears for the second check-in; the day is simply on.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Stop Your Day", startItem(main).getTitle().toString());
        assertTrue(serviceStarted());
    }

    @Test
    public void startEndDayOfflineKeepsItsRetry() {
        MainActivity main = openMain();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Shows StartEndDay while offline; commitNow attaches it at once.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_home, new StartEndDay()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_network), text(main, R.id.snackbar_text));
        // The snackbar keeps a RETRY action.
        assertEquals("RETRY", text(main, com.google.android.material.R.id.snackbar_action));
    }

    @Test
    public void dayDoesNotStartWithoutPermissionOrLocation() {
        MainActivity main = openMain();
        ShadowActivity shadow = shadowOf(main);

        // Permission refused for good: LocationHelper asked for the permission, then offers the app's settings.
        tapStart(main);
        // Without permission, START leads LocationHelper to request it.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(LocationHelper.REQUEST_LOCATION_PERMISSION, shadow.getLastRequestedPermission().requestCode);
        // Both location permissions are reported denied.
        main.onRequestPermissionsResult(LocationHelper.REQUEST_LOCATION_PERMISSION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog settings = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Press OK to go to Settings to enable the location permission of RmApp", message(settings));
        click(settings.getButton(DialogInterface.BUTTON_POSITIVE));
        // OK opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.error_check_in), text(main, R.id.snackbar_text));

        // Permission given but location off: LocationHelper offers the location settings.
        grantLocation();
        // With the GPS provider off, LocationHelper asks for location settings instead.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        select(main, R.id.navigation_home);
        tapStart(main);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        androidx.appcompat.app.AlertDialog off = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location access is required for checking in.", message(off));
        click(off.getButton(DialogInterface.BUTTON_POSITIVE));
        // The settings screen is started for a result with REQUEST_LOCATION_SETTINGS.
        ShadowActivity.IntentForResult toSettings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, toSettings.intent.getAction());
        assertEquals(LocationHelper.REQUEST_LOCATION_SETTINGS, toSettings.requestCode);
        // Returning cancelled leaves location off.
        shadow.receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // No check-in was sent, no tracking started and the item still reads Start Your Day.
        assertTrue(api.requests("markCheckIn").isEmpty());
        assertFalse(prefs().getBoolean("isAlarmOn", false));
        assertEquals("Start Your Day", startItem(main).getTitle().toString());
        assertFalse(serviceStarted());
    }

    // ---- helpers ----

    /** MainActivity of a logged-in RM, once the check state has set the bottom bar. */
    private MainActivity openMain() {
        loggedIn("token-asha");
        MainActivity main = launch(MainActivity.class, null);
        // The bar is disabled until the check-state reply comes, so the wait is for that reply.
        waitUntil(() -> startItem(main).isEnabled());
        return main;
    }

    private static android.view.MenuItem startItem(MainActivity main) {
        // Looked up by id rather than position.
        return ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu().findItem(R.id.navigation_start);
    }

    private static void tapStart(MainActivity main) {
        select(main, R.id.navigation_start);
    }

    /** A tap on a bottom item. */
    private static void select(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Idling runs the selection listener and any dialog it shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stop Your Day, END: the check-out screen with today's report loaded. */
    private CheckOutActivity endDay(MainActivity main) {
        tapStart(main);
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("END", end.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(end.getButton(DialogInterface.BUTTON_POSITIVE));
        // peek leaves the intent queued, so checkOutAndReturn can take it later.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CheckOutActivity.class.getName(), intent.getComponent().getClassName());
        CheckOutActivity checkOut = launch(CheckOutActivity.class, intent);
        // Enabled once today's report has loaded.
        waitUntil(() -> checkOut.findViewById(R.id.button_check_out).isEnabled());
        return checkOut;
    }

    /** Check out on the check-out screen, whose result goes back to MainActivity. */
    private static void checkOutAndReturn(MainActivity main, CheckOutActivity checkOut) {
        click(checkOut.findViewById(R.id.button_check_out));
        // Clicking check out finishes the screen with a result.
        assertTrue(checkOut.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Delivers checkOut's result code and intent to MainActivity as the result of its started
        // activity.
        shadowOf(main).receiveResult(started.intent, shadowOf(checkOut).getResultCode(), shadowOf(checkOut).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantLocation() {
        // Grants both fine and coarse location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A GPS fix a minute after the last one, as the device reports it. */
    private void fix(double latitude, double longitude) {
        // One tracking interval of looper time first, so LocationService sees the fix a full
        // interval after the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Utils.constant.INTERVAL_MILLIS));
        gpsFix(latitude, longitude);
        // Idling delivers the fix to its listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<LocationEntry> entries() {
        // blockingFirst returns the first emission of the stored groups.
        return DatabaseManager.getInstance(app).getListOfAllEntries().blockingFirst();
    }

    private boolean serviceStarted() {
        // Consumes the queue of started services up to the first match.
        return trackingStart() != null;
    }

    /** The intent that started LocationService, if one did. */
    private Intent trackingStart() {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Only LocationService intents count; other started services are skipped.
            if (new ComponentName(app, LocationService.class).equals(i.getComponent())) {
                return i;
            }
        }
        return null;
    }

    /** A check-in of the same RM sent from another phone, straight to the stand-in. */
    private void checkInFromAnotherPhone() throws Exception {
        // The same method, app and RM fields the app sends, AES-encrypted.
        String req = AESCrypt.encrypt("{\"method\":\"markCheckIn\",\"app_name\":\"rm_app\",\"rm_user_id\":\"1\",\"token\":\"token-asha\"}");
        HttpURLConnection c = (HttpURLConnection) new URL(api.url() + "relationship_manager/apis").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("req=" + URLEncoder.encode(req, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // The reply must contain "200" for the check-in to have been accepted.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"200\""));
    }

    private static String title(android.app.Dialog dialog) {
        // The success dialogs are MaterialDialogs; their title is read.
        return ((MaterialDialog) dialog).getTitleView().getText().toString();
    }

    private static String message(androidx.appcompat.app.AlertDialog dialog) {
        // Reads the standard message view of an AppCompat alert dialog.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
