package in.pay1.rmapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import in.pay1.rmapp.standin.ApiStandIn;
import in.pay1.rmapp.utilities.Utils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh API stand-in per test, the app pointed at it, and the app's
 * process-wide caches (preferences, database, Retrofit, the snackbar queue) reset so that each test starts as a new
 * install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestCase {

    protected ApiStandIn api;

    @Before
    public void startApi() throws Exception {
        resetStatic("in.pay1.rmapp.utilities.Utils", "preferences");
        resetStatic("in.pay1.rmapp.network.ServiceGenerator", "retrofit");
        resetStatic("in.pay1.rmapp.database.DatabaseManager", "instance");
        // A snackbar an earlier test left showing would otherwise hold back this test's until it
        // is garbage collected.
        resetStatic("com.google.android.material.snackbar.SnackbarManager", "snackbarManager");
        JsonObject data = ApiStandIn.defaultData();
        seed(data);
        api = ApiStandIn.start(data);
        System.setProperty("rmapp.base_url", api.url());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Lets a test change the stand-in's data before it starts. */
    protected void seed(JsonObject data) {
    }

    /** Seeds an open attendance record for today, as a check-in of RM 1 this morning leaves. */
    protected static void dayStarted(JsonObject data) {
        JsonObject open = new JsonObject();
        open.addProperty("id", "503");
        open.addProperty("rm_user_id", "1");
        open.addProperty("date", "today");
        open.addProperty("in", "09:00:00");
        data.getAsJsonArray("attendance").add(open);
    }

    /** The device's GPS reports a fresh fix, as LocationHelper and LocationService take it. */
    protected static void gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
    }

    protected SharedPreferences prefs() {
        return Utils.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores what a password login of RM 1 stores, as if the user had logged in before. */
    protected void loggedIn(String token) {
        prefs().edit().putBoolean("isFirstTime", false).putString("rm_user_id", "1")
               .putString("token", token).putString("login_id", "1").putString("name", "Asha Rao")
               .putString("parent_rm_id", "-1").putString("mobile", "9876543210").commit();
    }

    /** Runs the main looper, and waits for replies of the stand-in, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Starts an activity and runs it to the resumed state. */
    protected static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the activity that the app started last, as the system would, and checks its class. */
    protected static <A extends Activity> A next(Class<A> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return launch(cls, intent);
    }

    /** Lets the splash screen's 1.5 s pass. */
    protected static void splashPasses() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out 50 px high and scrolls it down, as a finger does, until the row at this
     * position shows: rows scrolled off lend their holders to the rows that come in.
     */
    protected static View scrolledTo(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 50);
        while (list.findViewHolderForAdapterPosition(position) == null && list.canScrollVertically(1)) {
            list.scrollBy(0, 25);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetStatic(String className, String field) throws Exception {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }
}
