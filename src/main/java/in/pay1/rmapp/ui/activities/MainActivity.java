/*
 * MainActivity hosts the signed-in home screen: a drawer whose only handled item is logout, a
 * bottom navigation that swaps fragments into one frame, and a start/end-day attendance flow.
 * startDay shows a confirm dialog. START gets a location through LocationHelper and calls checkIn.
 * END opens CheckOutActivity for a comment, and onActivityResult then gets a location and calls
 * checkOut. checkOut loads stored location entries from the database and hands them to
 * checkOutStepTwo, which posts them. The reason, description and comment fields are shared scratch
 * state: the dialogs fill them and the request builders read them, while the preference keys
 * isAlarmOn and attendance_id carry the day's status between launches.
 */
package in.pay1.rmapp.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import in.pay1.rmapp.R;
import in.pay1.rmapp.core.LocationService;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.LocationEntry;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ApiResponse;
import in.pay1.rmapp.network.response.CheckInOutResponse;
import in.pay1.rmapp.ui.fragments.ContentMainFragment;
import in.pay1.rmapp.ui.fragments.ReportsMainFragment;
import in.pay1.rmapp.ui.fragments.TaskFragment;
import in.pay1.rmapp.utilities.LocationHelper;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the drawer's NavigationView listener, so onNavigationItemSelected receives every
 * drawer tap.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";
    /**
     * Request code passed to startActivityForResult for CheckOutActivity and matched again in
     * onActivityResult to continue the check-out.
     */
    private static final int CHECK_OUT = 147;
    private FragmentManager fragmentManager;
    private CoordinatorLayout coordinatorLayout;
    private FragmentTransaction fragmentTransaction;
    private BottomNavigationView bottomNav;
    /**
     * Needs the forwarded results from onActivityResult and onRequestPermissionsResult, because it
     * may leave the screen to ask for permission or settings before it answers a getLocation call.
     */
    private LocationHelper mLocationHelper;
    /**
     * Shown when logout or startDay begins and dismissed on each exit path: offline, location
     * failure, cancel, and API success or failure.
     */
    private Pay1ProgressBar progress;
    /**
     * Sent as reason_type. It is reset to empty in startDay, so a first attempt sends an empty
     * reason; only the code 133 dialogs set it from the spinner before retrying.
     */
    private String reason;
    /**
     * Sent as the request's reason parameter; filled from the required text box in the code 133
     * dialogs, otherwise empty.
     */
    private String description;
    /**
     * Sent as other_comments on check-out. It is cleared when END is pressed and then filled from
     * the result extra of CheckOutActivity.
     */
    private String comment;
    /**
     * Collects the database subscriptions made during logout and check-out so onDestroy can
     * dispose any that are still running.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Starts at -1, matching no menu id, so the first tap on any bottom item is never ignored by
     * the listener's repeat check.
     */
    private int idSelected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ATTACHING TOOLBAR.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Inflated with no parent, so the layout's own root params are not applied; addView then
        // supplies MATCH_PARENT params so the search bar fills the toolbar.
        LinearLayout searchBarLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.search_bar_main, null);
        toolbar.addView(searchBarLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLocationHelper = new LocationHelper(this);
        progress = new Pay1ProgressBar(this);

        // ATTACHING COORDINATOR LAYOUT
        coordinatorLayout = findViewById(R.id.contentCoordinatorLayout);

        // ATTACHING NAVIGATION DRAWER.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the hamburger icon with the drawer's current open or closed state so the icon and
        // drawer start out matching.
        toggle.syncState();

        // SETTING UP NAVIGATION VIEW.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Starts on the home fragment. idSelected stays -1, so a first tap on Home still builds a
        // new ContentMainFragment.
        setFragment(new ContentMainFragment());

        // SETTING UP BOTTOM NAVIGATION VIEW
        bottomNav = findViewById(R.id.navigation);
        //Removing Navigation "Shift Mode"
        removeShiftMode(bottomNav);
        // Selecting the item that is already current returns false, so its fragment is not
        // rebuilt; the start item answers every tap, to start and then to end the day.
        bottomNav.setOnNavigationItemSelectedListener(menuItem -> {
            if (idSelected == menuItem.getItemId() && idSelected != R.id.navigation_start) return false;
            Fragment fragment = null;
            switch (menuItem.getItemId()) {
                case R.id.navigation_home:
                    idSelected = R.id.navigation_home;
                    fragment = new ContentMainFragment();
                    break;
                case R.id.navigation_reports:
                    idSelected = R.id.navigation_reports;
                    fragment = new ReportsMainFragment();
                    break;
                case R.id.navigation_task:
                    idSelected = R.id.navigation_task;
                    fragment = new TaskFragment();
                    break;
                case R.id.navigation_start:
                    idSelected = R.id.navigation_start;
                    startDay();
                    break;
            }
            // For the start item fragment is still null, so nothing is replaced and the previous
            // content stays on screen; returning true still marks the start item as selected.
            setFragment(fragment);
            return true;
        });

        // SETTING UP NAME AND MOBILE NUMBER IN NAV BAR
        View headerView = navigationView.getHeaderView(0);
        TextView navName = headerView.findViewById(R.id.navName);
        TextView navNumber = headerView.findViewById(R.id.navNumber);
        // The header shows the name and mobile saved in preferences, falling back to a default
        // string and "@Pay1" when they are absent.
        navName.setText(Utils.getPreferences(this).getString("name", getString(R.string.relationship_manager)));
        navNumber.setText(Utils.getPreferences(this).getString("mobile", "@Pay1"));

        // isAlarmOn is set to true by setCheckUI after a check-in, so when a day was left running,
        // tracking is resumed every time this activity is created.
        if (Utils.getPreferences(this).getBoolean("isAlarmOn", false))
            LocationService.startLocationUpdates(this);
    }

    /**
     * Null is ignored, which is how the start item leaves the screen as it is. Each call begins a
     * new transaction because a committed transaction cannot be reused.
     */
    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.framelayout_home, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Uses reflection to turn off the private mShiftingMode flag on the menu view, which is taken
     * to be the first child, and then refreshes every item. If the field is absent the exception
     * is swallowed and the bar keeps its default behaviour.
     */
    public static void removeShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Resets the accessibility flag on the Field object once the value has been written.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Setting each item's checked state again makes every item view update its look
                // under the new mode.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) { }
    }

    /**
     * Logs out using credentials read from preferences. On "success" it clears the location table
     * and the session keys, then opens LoginActivity. Code "404" is treated as an expired session,
     * and any other server answer shows its description with a retry. A transport failure goes to
     * onLogoutFailed.
     */
    private void logout() {
        progress.show();
        if (!Utils.isNetworkAvailable(this)) {
            progress.dismiss();
            // Progress is dismissed before the snackbar. The retry runs logout from the beginning,
            // so the network check is repeated.
            Snackbar.make(coordinatorLayout, R.string.error_network, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", view -> MainActivity.this.logout()).show();
            return;
        }
        new ApiRequest<ApiResponse>(this)
                .put("method", "logout")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(MainActivity.this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(MainActivity.this).getString("token", ""))
                .put("uuid", Utils.getUUID(this))
                .put("login_id", Utils.getPreferences(this).getString("login_id", ""))
                .setResponse(ApiResponse.class)
                .setCallback(new ApiRequest.callback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        progress.dismiss();
                        if (response.status.equals("success")) {
                            Log.d(TAG, "logout status success");
                            // CLEAR LOCATION DATA FROM DATABASE
                            DatabaseManager.getInstance(MainActivity.this).deleteAllEntries().subscribe(new CompletableObserver() {
                                @Override
                                public void onSubscribe(Disposable d) { compositeDisposable.add(d); }
                                @Override
                                public void onComplete() { }
                                @Override
                                public void onError(Throwable e) { }
                            });
                            // Only these four session keys are removed; rm_user_id, name, mobile
                            // and isAlarmOn remain in preferences.
                            Utils.getPreferences(MainActivity.this)
                                    .edit()
                                    .remove("token")
                                    .remove("login_id")
                                    .remove("distributorData")
                                    .remove("statusData")
                                    .apply();
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            intent.putExtra("from", LoginActivity.LOGOUT);
                            // Clearing the task removes this screen from the back stack, so
                            // pressing Back on the login screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        else if (response.code.equals("404")) {
                            Utils.onSessionExpired(MainActivity.this);
                        }
                        else
                            Snackbar.make(MainActivity.this.coordinatorLayout, response.description, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, view -> MainActivity.this.logout()).show();

                    }
                    @Override
                    public void onFailure() {
                        onLogoutFailed();
                    }
                }).sendWithTrackingData();
    }

    /**
     * Covers the case where the request never produced a parsed reply; it offers the same retry as
     * the other failures.
     */
    private void onLogoutFailed() {
        Log.d(TAG, "on logout failed");
        progress.dismiss();
        Snackbar.make(coordinatorLayout, R.string.error_logout, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", view -> MainActivity.this.logout()).show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the activity's default back handling runs only when
        // the drawer is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START))
        { drawer.closeDrawer(GravityCompat.START); }
        else { super.onBackPressed(); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false means the inflated options menu is not shown.
        return false;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Only the logout item is handled. Any other drawer item just closes the drawer.
        int id = item.getItemId();
        if (id == R.id.nav_logout)
            logout();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels any database subscription still running; the clear after it empties
        // the already-disposed container.
        compositeDisposable.dispose();
        compositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * Chooses the start or end branch from the stored isAlarmOn flag. For example, after a
     * successful check-in setCheckUI stores true, so the next tap shows the END dialog, which
     * leads through CheckOutActivity to checkOut.
     */
    public void startDay() {
        progress.show();
        if (!Utils.isNetworkAvailable(this)) {
            // When offline, the snackbar's retry calls startDay again, which repeats the network
            // check before any dialog is shown.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.error_network, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", view -> MainActivity.this.startDay());
            snackbar.show();
            progress.dismiss();
            return;
        }
        // Read once while the dialog is built; true means a day is running, so only END is
        // offered.
        final boolean isAlarmOn = Utils.getPreferences(this).getBoolean("isAlarmOn", false);

        // MAKE AN ALERT DIALOG FOR START/STOP PROCESS
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
        // Cleared so that a new check-in or check-out sends empty reason fields unless a code 133
        // dialog fills them in.
        reason = "";
        description = "";

        if (!isAlarmOn) {
            builder.setTitle(Html.fromHtml(getString(R.string.start_your_day_bold))).setIcon(R.drawable.ic_checkin)
                    .setPositiveButton("START", (dialog, which) ->
                            mLocationHelper.getLocation(
                                    "Location access is required for checking in.",
                                    "Press OK to go to Settings to enable the location permission of RmApp",
                                    "Location access is required for checking in.",
                                    (location, status) -> {
                                        // A null location caused by mock-location detection gets a
                                        // snackbar with no retry; any other null status goes to
                                        // onCheckInFailed, which offers a retry.
                                        if (location == null) {
                                            progress.dismiss();
                                            Log.d(TAG, "CheckInFailed: location null, status: " + status);
                                            if (status == LocationHelper.STATUS_MOCK_LOCATION)
                                                Snackbar.make(coordinatorLayout, R.string.error_mock_location, Snackbar.LENGTH_INDEFINITE).show();
                                            else
                                                onCheckInFailed();
                                        }
                                        else
                                            checkIn(location);
                                    })).setNegativeButton("CANCEL", (dialog, which) -> {
                Log.d(TAG, "CheckInCancelled: cancel pressed");
                onCheckInOutCancelled(); }).show();
        }
        else {
            builder.setTitle(Html.fromHtml(getString(R.string.end_your_day_bold))).setIcon(R.drawable.ic_checkout)
                    .setPositiveButton("END", (dialog, which) -> {
                        // The comment is cleared here and set again from CheckOutActivity's
                        // result; the location lookup and checkOut happen only after that screen
                        // returns RESULT_OK.
                        comment = "";
                        startActivityForResult(new Intent(this, CheckOutActivity.class), CHECK_OUT);
                    }).setNegativeButton("CANCEL", (dialog, which) -> {
                        Log.d(TAG, "CheckOutCancelled: cancel pressed");
                        onCheckInOutCancelled(); }).show();
        }
    }

    /**
     * Posts markCheckIn with the current reason fields and coordinates. On "success" it marks the
     * day as running, saves attendance_id, shows a greeting and starts tracking. Code 133 opens
     * the holiday dialog, which collects a reason and calls this again with the same location.
     * Code 404 ends the session, and any other code shows the server's description with a retry
     * through startDay.
     */
    private void checkIn(Location location) {
        new ApiRequest<CheckInOutResponse>(this)
                .put("method", "markCheckIn")
                .put("app_name", Utils.constant.APP_NAME)
                .put("reason_type", reason)
                .put("reason", description)
                .put("rm_user_id", Utils.getPreferences(MainActivity.this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(MainActivity.this).getString("token", ""))
                .put("uuid", Utils.getUUID(this))
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .setResponse(CheckInOutResponse.class)
                .setCallback(new ApiRequest.callback<CheckInOutResponse>() {
                    @Override
                    public void onSuccess(CheckInOutResponse response) {
                        progress.dismiss();
                        if (response.status.equals("success")) {
                            // Stores isAlarmOn true and retitles the start item "Stop Your Day",
                            // so the next startDay takes the end branch.
                            setCheckUI(true, true, true, true, true);
                            Utils.getPreferences(MainActivity.this).edit()
                                    .putString("attendance_id", response.attendance_id)
                                    .apply();
                            new MaterialDialog.Builder(MainActivity.this)
                                    .iconRes(R.drawable.ic_main_start_day)
                                    .title(Html.fromHtml("<big>Hurray!</big><br/><small>You are starting a new day.</small>"))
                                    .show();

                            // The application context is used so starting the updates does not
                            // depend on this activity's lifetime.
                            LocationService.startLocationUpdates(getApplicationContext());
                        } else if (response.code.equals("133")) {
                            showHolidayCheckInDialog(location);
                        } else if (response.code.equals("404")) {
                            Log.d(TAG, "CheckInFailed: session expired");
                            Utils.onSessionExpired(MainActivity.this);
                        } else if (response.code.equals("131")) {
                            Log.d(TAG, "CheckInFailed: response code: " + response.code);
                            setCheckUI(true, true, true, true, true);
                            LocationService.startLocationUpdates(getApplicationContext());
                        } else {
                            Log.d(TAG, "CheckInFailed: response code: " + response.code);
                            // The retry goes back through startDay rather than calling checkIn
                            // again, so the network check and location lookup are repeated.
                            if (MainActivity.this.coordinatorLayout != null) {
                                Snackbar.make(MainActivity.this.coordinatorLayout, response.description, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, view -> MainActivity.this.startDay()).show();
                            }
                        }
                    }

                    @Override public void onFailure() {
                        Log.d(TAG, "CheckInFailed: api failed");
                        onCheckInFailed();
                    }
                }).send();
    }

    /**
     * Loads every stored LocationEntry before checking out. The list is built from onNext and
     * handed on in onComplete, so the request is only sent after the read has fully finished. A
     * read error goes to onCheckOutFailed instead.
     */
    private void checkOut(Location location) {
        DatabaseManager.getInstance(MainActivity.this).getListOfAllEntries().subscribe(new Observer<List<LocationEntry>>()
        {
            List<LocationEntry> tracking_data;
            @Override
            public void onSubscribe(Disposable d) { compositeDisposable.add(d); }
            @Override
            public void onNext(List<LocationEntry> list) { tracking_data = list; }
            @Override
            public void onError(Throwable e) { e.printStackTrace(); Log.d(TAG, "CheckOutFailed: error while retrieving tracking data"); onCheckOutFailed(); }
            @Override
            public void onComplete() {
                // When no list was emitted, an empty one is used, so step two can still append to
                // it and send it.
                if (tracking_data == null) tracking_data = new ArrayList<>();
                checkOutStepTwo(location, tracking_data);
            }
        });
    }

    /**
     * If the cluster_count preference is non-zero, the JSON saved under cluster_data is decoded
     * into one more LocationEntry and appended. For example, three stored rows with cluster_count
     * 2 send four entries. The request carries the attendance_id saved at check-in along with the
     * reason fields and comment.
     */
    private void checkOutStepTwo(Location location, List<LocationEntry> tracking_data) {
        if (Utils.getPreferences(MainActivity.this).getInt("cluster_count", 0) != 0)
            tracking_data.add(new Gson().fromJson(Utils.getPreferences(MainActivity.this).getString("cluster_data", ""), LocationEntry.class));
        new ApiRequest<CheckInOutResponse>(this)
                .put("method", "markCheckOut")
                .put("app_name", Utils.constant.APP_NAME)
                .put("reason_type", reason)
                .put("reason", description)
                .put("other_comments", comment)
                .put("attendance_id", Utils.getPreferences(MainActivity.this).getString("attendance_id", ""))
                .put("rm_user_id", Utils.getPreferences(MainActivity.this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(MainActivity.this).getString("token", ""))
                .put("uuid", Utils.getUUID(this))
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .put("tracking_data", tracking_data)
                .setResponse(CheckInOutResponse.class)
                .setCallback(new ApiRequest.callback<CheckInOutResponse>() {
                    @Override
                    public void onSuccess(CheckInOutResponse response) {
                        progress.dismiss();
                        if (response.status.equals("success")) {
                            Log.d(TAG, "check in success");
                            // Stores isAlarmOn false and retitles the start item "Start Your Day",
                            // so the next tap starts a new check-in.
                            setCheckUI(false, true, true, true, true);
                            LocationService.stopLocationUpdates(getApplicationContext());

                            // CLEAR LOCATION DATA FROM DATABASE
                            DatabaseManager.getInstance(MainActivity.this).deleteAllEntries().subscribe(new CompletableObserver() {
                                @Override
                                public void onSubscribe(Disposable d) { compositeDisposable.add(d); }
                                @Override
                                public void onComplete() { }
                                @Override
                                public void onError(Throwable e) { }
                            });

                            Utils.getPreferences(MainActivity.this).edit()
                                    .remove("cluster_count")
                                    .remove("cluster_data")
                                    .remove("attendance_id")
                                    .apply();
                            new MaterialDialog.Builder(MainActivity.this)
                                    .iconRes(R.drawable.ic_main_stop_day)
                                    .title(Html.fromHtml("<big>Bye!</big><br/><small>It's time to stretch your legs and enjoy a cup of tea...</small>"))
                            .show();
                        } else if (response.code.equals("133")) {
                            // The early check-out dialog collects a reason and calls checkOut
                            // again, so the database is read again before the retry.
                            showEarlyCheckOutDialog(location);
                        } else if (response.code.equals("404")) {
                            Log.d(TAG, "CheckOutFailed: session expired");
                            Utils.onSessionExpired(MainActivity.this);
                        } else {
                            Log.d(TAG, "CheckOutFailed: response code: " + response.code);
                            // isAlarmOn is still true here, so the retry through startDay shows
                            // the END dialog again.
                            Snackbar.make(MainActivity.this.coordinatorLayout, response.description, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, view -> MainActivity.this.startDay()).show();
                        }
                    }
                    @Override public void onFailure() {
                        Log.d(TAG, "CheckOutFailed: api failed");
                        onCheckOutFailed();
                    }
                }).send();
    }

    /**
     * Stores the running flag and the button flag, then updates the bottom menu by position: 0
     * home, 1 reports, 2 task and 3 start, so it relies on that item order. reportListEnabled
     * controls the home item. Every call in this class passes true for all four enabled flags.
     */
    private void setCheckUI(boolean isAlarmOn, boolean buttonEnabled, boolean reportListEnabled, boolean reportEnabled, boolean taskEnabled)
    {
        Utils.getPreferences(this).edit()
                .putBoolean("isAlarmOn", isAlarmOn)
                .putBoolean("checkButtonEnabled", buttonEnabled)
                .apply();
        // TOGGLE BETWEEN START AND STOP
        MenuItem startItem = bottomNav.getMenu().getItem(3);
        MenuItem reportItem = bottomNav.getMenu().getItem(1);
        MenuItem homeItem = bottomNav.getMenu().getItem(0);
        MenuItem taskItem = bottomNav.getMenu().getItem(2);
        if (!isAlarmOn)
            startItem.setTitle(Html.fromHtml("Start Your Day"));
        else
            startItem.setTitle(Html.fromHtml("Stop Your Day"));
        startItem.setEnabled(buttonEnabled);
        homeItem.setEnabled(reportListEnabled);
        reportItem.setEnabled(reportEnabled);
        taskItem.setEnabled(taskEnabled);
    }

    /**
     * Shared by location and API failures during check-in; the retry goes back through startDay so
     * the whole flow is repeated.
     */
    private void onCheckInFailed() {
        progress.dismiss();
        if (coordinatorLayout != null)
            Snackbar.make(MainActivity.this.coordinatorLayout, R.string.error_check_in, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, view -> MainActivity.this.startDay()).show();
    }

    /**
     * Same as onCheckInFailed for the end-day path; the retry goes through startDay, which shows
     * END again while isAlarmOn is true.
     */
    private void onCheckOutFailed() {
        progress.dismiss();
        if (coordinatorLayout != null)
            Snackbar.make(MainActivity.this.coordinatorLayout, R.string.error_check_out, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, view -> MainActivity.this.startDay()).show();
    }

    /**
     * Cancelling changes no stored state; it only dismisses the progress indicator, so the day's
     * status stays as it was.
     */
    private void onCheckInOutCancelled() {
        progress.dismiss();
        Log.d(TAG, "on check in/out cancelled");
    }

    /**
     * Shown when check-out gets code 133. It takes a reason from the spinner and requires a
     * description. autoDismiss is off, so an empty description marks the field with an error and
     * keeps the dialog open. Otherwise the dialog closes and checkOut runs again with the same
     * location.
     */
    private void showEarlyCheckOutDialog(final Location location) {
        final String reasons[] = getResources().getStringArray(R.array.reasons_array);
        // Defaults to the first entry in case the spinner never reports a selection. The adapter
        // is built from the same array, so positions line up with reasons.
        reason = reasons[0];
        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { reason = reasons[position]; }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        };
        // Inflated with no parent because the dialog builder adds it as the custom view.
        final View mView = getLayoutInflater().inflate(R.layout.dialog_check_out, null);
        Spinner spinner = mView.findViewById(R.id.spinner1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.reasons_array, R.layout.item_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);
        new MaterialDialog.Builder(this)
                .cancelable(false)
                .customView(mView, true)
                .autoDismiss(false)
                .positiveText("END")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditText descriptionEditText = mView.findViewById(R.id.description);
                        // Saved to the field rather than passed along, because checkOutStepTwo
                        // reads description when it builds the request.
                        description = descriptionEditText.getText().toString();
                        if (description.length() == 0) {
                            descriptionEditText.setError(getString(R.string.error_field_required));
                        }
                        else {
                            descriptionEditText.setError(null);
                            dialog.dismiss();
                            checkOut(location);
                        }
                    }
                })
                .negativeText("CANCEL")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // autoDismiss is off, so each button has to close the dialog itself.
                        dialog.dismiss();
                        Log.d(TAG, "CheckOutFailed; early checkout cancel pressed"); onCheckInOutCancelled();
                    }
                })
                .show();
    }

    /**
     * Check-in counterpart of showEarlyCheckOutDialog, shown for check-in code 133. It uses the
     * same reasons array and required description, but it inflates the check-in layout and calls
     * checkIn with the location from the first attempt.
     */
    private void showHolidayCheckInDialog(final Location location) {
        final String reasons[] = getResources().getStringArray(R.array.reasons_array);
        // Same default as in the check-out dialog, so a reason is always set even if the spinner
        // never calls its listener.
        reason = reasons[0];
        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { reason = reasons[position]; }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        };
        final View mView = getLayoutInflater().inflate(R.layout.dialog_check_in, null);
        Spinner spinner = mView.findViewById(R.id.spinner1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.reasons_array, R.layout.item_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);
        new MaterialDialog.Builder(this)
                .cancelable(false)
                .customView(mView, true)
                .autoDismiss(false)
                .positiveText("START")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        EditText descriptionEditText = mView.findViewById(R.id.description);
                        // Stored in the field that checkIn reads when it builds the request.
                        description = descriptionEditText.getText().toString();
                        if (description.length() == 0) {
                            descriptionEditText.setError(getString(R.string.error_field_required));
                        } else {
                            descriptionEditText.setError(null);
                            dialog.dismiss();
                            checkIn(location);
                        }
                    }
                })
                .negativeText("CANCEL")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Log.d(TAG, "CheckInFailed: holiday checkin cancel pressed");
                        onCheckInOutCancelled();
                    }
                })
                .show();
    }

    /**
     * Passes location-settings results on to LocationHelper and handles the return from
     * CheckOutActivity; other request codes are only passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LocationHelper.REQUEST_LOCATION_SETTINGS)
            mLocationHelper.onActivityResult(requestCode, resultCode, data);
        else if (requestCode == CHECK_OUT) {
            // Any result other than RESULT_OK, such as leaving CheckOutActivity with Back, is
            // treated as a cancel and the day stays running.
            if (resultCode != RESULT_OK) {
                Log.d(TAG, "CheckOutFailed: daily report cancel pressed");
                onCheckInOutCancelled();
                return;
            }
            // The comment from CheckOutActivity is saved before the location lookup, because
            // checkOutStepTwo reads it later.
            comment = data.getStringExtra("comment");
            mLocationHelper.getLocation("Location access is required for checking out.",
                    "Press OK to go to Settings to enable the location permission of RmApp",
                    "Location access is required for checking out.", (location, status) -> {
                        if (location == null) {
                            progress.dismiss();
                            Log.d(TAG, "CheckOutFailed: location null, status: " + status);
                            // As on check-in, a mock location gets a snackbar with no retry, while
                            // other failures offer a retry through onCheckOutFailed.
                            if (status == LocationHelper.STATUS_MOCK_LOCATION)
                                Snackbar.make(MainActivity.this.coordinatorLayout, R.string.error_mock_location, Snackbar.LENGTH_INDEFINITE).show();
                            else
                                onCheckOutFailed();
                        } else
                            checkOut(location);
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only the location permission request is passed on to LocationHelper; results for any
        // other request code are ignored.
        if (requestCode == LocationHelper.REQUEST_LOCATION_PERMISSION)
            mLocationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
