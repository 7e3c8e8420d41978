/*
 * Robolectric tests of how the app starts and of the home screen's navigation, built on the
 * AppTestCase helpers: launch starts an activity, next returns the activity that was started after
 * it, and loggedIn stores a token before launch. Without a token the splash asks for permissions
 * and, even when all are denied, opens login. With a token it opens the main screen, whose drawer
 * header shows the account's name and number. The bottom bar swaps fragments inside
 * framelayout_home, which the shown helper reads; seed is overridden to call dayStarted on the
 * data the tests run against.
 */
package in.pay1.rmapp.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import in.pay1.rmapp.AppTestCase;
import in.pay1.rmapp.R;
import in.pay1.rmapp.ui.activities.LoginActivity;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.SplashActivity;
import in.pay1.rmapp.utilities.PermissionHelper;
import in.pay1.rmapp.ui.fragments.ContentMainFragment;
import in.pay1.rmapp.ui.fragments.ReportsMainFragment;
import in.pay1.rmapp.ui.fragments.TaskFragment;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void firstRunAsksPermissionsThenOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class, null);
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE};
        // The permissions are compared as an ordered array, so reordering the splash's request
        // fails this check.
        assertArrayEquals(asked, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Answering every permission with a denial shows that refusal does not stop the launch:
        // login still follows.
        splash.onRequestPermissionsResult(PermissionHelper.REQUEST_PERMISSIONS, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        splashPasses();

        LoginActivity login = next(LoginActivity.class);
        // getIntExtra falls back to 0 when "from" is missing, so this passes only if the splash
        // set the extra to OUTSIDE.
        assertEquals(LoginActivity.OUTSIDE, login.getIntent().getIntExtra("from", 0));
        assertEquals(View.VISIBLE, login.findViewById(R.id.editText).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editText2).getVisibility());
        assertTrue(text(login, R.id.tncText).contains("Terms and conditions"));
    }

    @Test
    public void savedTokenOpensMainWithDrawerBottomBarAndHome() {
        // The name and number asserted below belong to the account tied to this token in the
        // seeded data.
        loggedIn("token-asha");
        launch(SplashActivity.class, null);
        splashPasses();

        MainActivity main = next(MainActivity.class);
        assertNotNull(main.getSupportActionBar());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.navName)).getText().toString());
        assertEquals("9876543210", ((TextView) header.findViewById(R.id.navNumber)).getText().toString());
        BottomNavigationView bottom = main.findViewById(R.id.navigation);
        // The bottom bar must hold exactly four items; adding or removing a tab breaks this check.
        assertEquals(4, bottom.getMenu().size());
        assertTrue(shown(main) instanceof ContentMainFragment);
    }

    @Override
    protected void seed(JsonObject data) {
        dayStarted(data);
    }

    @Test
    public void bottomBarOpensReportsAndTask() {
        loggedIn("token-asha");
        MainActivity main = launch(MainActivity.class, null);
        BottomNavigationView bottom = main.findViewById(R.id.navigation);
        // Reports is enabled once the stand-in reports the day as started (code 128).
        waitUntil(() -> bottom.getMenu().findItem(R.id.navigation_reports).isEnabled());

        // Selecting the item programmatically runs the same listener as a tap, so the fragment
        // swap happens asynchronously and is polled for.
        bottom.setSelectedItemId(R.id.navigation_reports);
        waitUntil(() -> shown(main) instanceof ReportsMainFragment);
        TabLayout tabs = main.findViewById(R.id.reports_tabs);
        assertEquals(2, tabs.getTabCount());
        // The tab count and the pager's page count must agree, two each.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.reports_pager)).getAdapter().getCount());

        bottom.setSelectedItemId(R.id.navigation_task);
        waitUntil(() -> shown(main) instanceof TaskFragment);
    }

    /**
     * The fragment now in the home container, or null before one is attached; null fails
     * instanceof, so waitUntil keeps polling.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home);
    }
}
