/*
 * Robolectric tests that launch MainActivity against a test API and check what the home dashboard
 * shows and which requests it sends. seed() reshapes the served JSON before each run, and the day
 * field picks the attendance state it writes, so a test that changes day must restart the API
 * before opening the dashboard. openDashboard waits for three dashboard requests, three service
 * rows and both stored-master-list flags, and each refresh waits for three more, so later request
 * counts build on that (3 after opening, 6 after one reload). The date helpers mirror the app's
 * four-week month, so expected periods, date ranges and chart values are computed from today's
 * date.
 */
package in.pay1.rmapp.dashboard;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.pay1.rmapp.AppTestCase;
import in.pay1.rmapp.R;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.PlansActivity;
import in.pay1.rmapp.ui.fragments.ContentMainFragment;
import in.pay1.rmapp.utilities.AESCrypt;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home dashboard (ContentMainFragment): check state, master lists, the three dashboard replies,
 * the period picker, service plans and pull to refresh.
 */
public class DashboardTest extends AppTestCase {

    /**
     * Computed once when the class loads; every date expectation in a run derives from it, so
     * expected values change with the day the tests run.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Used for every format call so month abbreviations and decimal separators do not follow the
     * machine's default locale.
     */
    private static final Locale EN = Locale.ENGLISH;

    /** Which day the stand-in's data describes: "started" (code 128), "none", "leave" or "ended". */
    private String day = "started";

    /**
     * Edits the seed JSON according to day and adds the leads and visits that the legend and
     * market assertions count.
     */
    @Override
    protected void seed(JsonObject data) {
        // Only the ended case uses this array: after dayStarted, its last row gets an out time,
        // which closes the day.
        JsonArray attendance = data.getAsJsonArray("attendance");
        switch (day) {
            case "started":
                dayStarted(data);
                break;
            // Leave keeps the seeded attendance and puts "today" in the first RM's leave list.
            case "leave":
                JsonArray leaves = new JsonArray();
                leaves.add("today");
                data.getAsJsonArray("rms").get(0).getAsJsonObject().add("leaves", leaves);
                break;
            case "ended":
                dayStarted(data);
                attendance.get(attendance.size() - 1).getAsJsonObject().addProperty("out", "18:00:00");
                break;
            // Covers "none": the seeded attendance is served unchanged.
            default:
                break;
        }
        // Verma Traders is a lead of the week before this one; Kulkarni Agencies was created and
        // converted (to Shah Mobile Point) today.
        JsonArray leads = data.getAsJsonArray("leads");
        // The first lead dates from the start of the previous app week, so it counts in the
        // baseline week but not in this week's Leads figure.
        leads.get(0).getAsJsonObject().addProperty("creation_date", previousWeekStart().toString());
        JsonObject kulkarni = leads.get(1).getAsJsonObject();
        kulkarni.addProperty("creation_date", "today");
        // Status "3" with a converted date today gives the Converted (1) slice this week; the
        // creation date of today gives Leads (1).
        kulkarni.addProperty("status", "3");
        kulkarni.addProperty("converted_date", "today");
        kulkarni.addProperty("converted_dist_id", "102");
        // Today's visits: Ravi Telecom (2 Money Transfer forms) and Nair Mobiles, activated (1 Micro ATM form).
        JsonArray visits = new JsonArray();
        // A type 1 visit under parent 101 with form counts {"1": 2}, and a type 2 activated visit
        // under 202 with {"3": 1}; these make the Visited, Activated and per-service form counts
        // in the legends.
        visits.add(visit("901", 1, "101", "{\"1\": 2}", false));
        visits.add(visit("902", 2, "202", "{\"3\": 1}", true));
        data.add("visits", visits);
    }

    @Test
    public void openingShowsCheckStateMasterListsAndTheWeeksFigures() {
        MainActivity main = openDashboard();

        // Code 128: the day is on, its attendance id and halt distance are kept.
        assertEquals("503", prefs().getString("attendance_id", null));
        assertEquals(150, prefs().getInt("halt_distance", 0));
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        // Item 3 of the bottom bar is the Start item; with the day on, its title reads Stop Your
        // Day.
        assertEquals("Stop Your Day", menu.getItem(3).getTitle().toString());
        assertTrue(menu.getItem(3).isEnabled());
        assertTrue(menu.findItem(R.id.navigation_reports).isEnabled());

        // blockingFirst waits for the first emission of the database query, so this reads what the
        // master distributor reply stored.
        List<Distributor> stored = DatabaseManager.getInstance(main).getAllDistributors().blockingFirst();
        assertEquals(Set.of("Ravi Telecom", "Shah Mobile Point", "Khan Communications"),
                stored.stream().map(d -> d.company).collect(Collectors.toSet()));
        // statusSet holds the status names, and each name is also a key to its id, so "Hot" maps
        // to "2".
        assertEquals(Set.of("New", "Hot", "Converted"), prefs().getStringSet("statusSet", null));
        assertEquals("2", prefs().getString("Hot", null));

        // This week, this month, and last week as the baseline (sent together, in any order).
        Set<String> asked = api.requests("dashboard").stream().map(DashboardTest::period).collect(Collectors.toSet());
        assertEquals(Set.of(period(week(TODAY), TODAY), period(5, TODAY), period(week(previousWeekStart()), previousWeekStart())), asked);
        // The date button shows the current app week; on the 24th of a 30-day month, that is the
        // 22nd to the 30th.
        assertEquals(range(weekStart(TODAY), weekEnd(TODAY)), text(main, R.id.button_date));

        ViewGroup services = main.findViewById(R.id.scroll_service);
        assertEquals(Arrays.asList("Money Transfer", "AEPS", "Micro ATM"), texts(services, R.id.text_service));
        View mtm = services.getChildAt(0);
        assertEquals("2/2", ((TextView) mtm.findViewById(R.id.text_active_dist)).getText().toString());
        assertEquals("This week", ((TextView) mtm.findViewById(R.id.text_this_week)).getText().toString());
        // Micro ATM sells through Khan Communications alone: 3000, 4500, 2500 a day in turn.
        LineChart matm = services.getChildAt(2).findViewById(R.id.line_chart);
        // Data set 1 is this week and set 0 the baseline; microAtm stops at today, so this week's
        // set holds only the days so far.
        assertEquals(microAtm(weekStart(TODAY), TODAY), ys(matm, 1));
        // Only the first seven baseline points are compared: when last week is week 4 of the
        // previous month it can run up to ten days.
        assertEquals(microAtm(previousWeekStart(), previousWeekStart().plusDays(6)), ys(matm, 0).subList(0, 7));

        // Pie 0 holds distributor leads, conversions and visits, pie 1 retailer activations and
        // visits, pie 2 forms per service.
        assertEquals(Arrays.asList("Leads (1)", "Converted (1)", "Visited (1)"), legend(main, 0));
        assertEquals(Arrays.asList("Activated (1)", "Visited (1)"), legend(main, 1));
        assertEquals(Arrays.asList("Money Transfer (2)", "AEPS (0)", "Micro ATM (1)"), legend(main, 2));

        ViewGroup market = main.findViewById(R.id.market_status);
        int primary = 0;
        // Sums three sellers from this week's start through today; cycle picks each seller's
        // amount by epoch day modulo its cycle length of 5, 4 or 3.
        for (LocalDate d = weekStart(TODAY); !d.isAfter(TODAY); d = d.plusDays(1)) {
            primary += cycle(d, 52000, 41000, 60500, 38000, 55000) + cycle(d, 30000, 27500, 33000, 25000) + cycle(d, 15000, 12000, 18000);
        }
        // amount renders the sum as the card does, e.g. 250000 as "2.50 L".
        assertEquals(amount(primary), ((TextView) market.getChildAt(0).findViewById(R.id.total_primary)).getText().toString());
        // Active distributors/retailers (Gupta General Store and Mehta Medical), converted/activated.
        assertEquals(Arrays.asList("2/2", "1/1", "2/2", "1/1"), Arrays.asList(
                value(market, 1, R.id.value_active), value(market, 1, R.id.value_new),
                value(market, 2, R.id.value_active), value(market, 2, R.id.value_new)));
    }

    @Test
    public void checkStateSetsTheStartItem() throws Exception {
        // Each case pairs a day state with whether the Start item should be enabled.
        String[][] cases = {{"none", "true"}, {"leave", "false"}, {"ended", "false"}};
        for (String[] c : cases) {
            day = c[0];
            // The restart makes seed run again with the new day value.
            stopApi();
            startApi();
            MainActivity main = openDashboard();
            Menu menu = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
            // The day string is the assertion message, so a failure names its case.
            assertEquals(day, "Start Your Day", menu.getItem(3).getTitle().toString());
            assertEquals(day, Boolean.parseBoolean(c[1]), menu.getItem(3).isEnabled());
            assertFalse(day, menu.findItem(R.id.navigation_reports).isEnabled());
            // The default passed is true, so this fails unless the flag is stored as false.
            assertFalse(day, prefs().getBoolean("isAlarmOn", true));
        }
    }

    @Test
    public void pickerShowsAChosenWeekOrMonthAndRefusesAFuturePeriod() {
        MainActivity main = openDashboard();
        ViewGroup services = main.findViewById(R.id.scroll_service);

        LocalDate last = previousWeekStart();
        MaterialDialog picker = openPicker(main);
        // Weekly mode with last week's number, month and year.
        pick(picker, false, week(last), last);
        click(picker.getActionButton(DialogAction.POSITIVE));
        // Last week has the older lead only, no conversion and no visits; the wait ends once the
        // reply is drawn.
        waitUntil(() -> legend(main, 0).equals(Arrays.asList("Leads (1)", "Converted (0)", "Visited (0)")));
        assertFalse(picker.isShowing());
        // Index 3 is the first request after the three sent on opening.
        assertPeriod(api.requests("dashboard").get(3), week(last), last);
        assertEquals(range(last, weekEnd(last)), text(main, R.id.button_date));
        View matm = services.getChildAt(2);
        assertEquals("Selected week", ((TextView) matm.findViewById(R.id.text_last_week)).getText().toString());
        // After a picked week, set 0 holds that week's values under the label Selected week.
        assertEquals(microAtm(last, weekEnd(last)), ys(matm.findViewById(R.id.line_chart), 0));
        assertEquals(Arrays.asList("Money Transfer (0)", "AEPS (0)", "Micro ATM (0)"), legend(main, 2));
        assertEquals("1/0", value(main.findViewById(R.id.market_status), 1, R.id.value_new));

        // The month in progress is shown against the month before.
        MaterialDialog monthly = openPicker(main);
        // Monthly mode for the current month; the week value is set but monthly is on.
        pick(monthly, true, 1, TODAY);
        click(monthly.getActionButton(DialogAction.POSITIVE));
        // One request is added for the month pick, the month before as baseline, bringing the
        // total to 5.
        waitUntil(() -> api.requests("dashboard").size() == 5 && "This month".equals(
                ((TextView) services.getChildAt(2).findViewById(R.id.text_this_week)).getText().toString()));
        LocalDate monthBefore = TODAY.minusMonths(1);
        assertPeriod(api.requests("dashboard").get(4), 5, monthBefore);
        LineChart chart = services.getChildAt(2).findViewById(R.id.line_chart);
        // One point per day of the month so far against one per day of the whole previous month.
        assertEquals(TODAY.getDayOfMonth(), ys(chart, 1).size());
        assertEquals(monthBefore.lengthOfMonth(), ys(chart, 0).size());
        assertEquals(range(TODAY.withDayOfMonth(1), TODAY.withDayOfMonth(TODAY.lengthOfMonth())), text(main, R.id.button_date));

        // A later week (or, in the last week, the next month) is refused and nothing is asked; in
        // the year's last days no later period can be picked.
        LocalDate later = week(TODAY) < 4 ? weekStart(TODAY).plusDays(7) : TODAY.plusMonths(1).withDayOfMonth(1);
        // In December's last week, later falls in the next year and the block is skipped.
        if (later.getYear() == TODAY.getYear()) {
            MaterialDialog future = openPicker(main);
            pick(future, false, week(later), later);
            click(future.getActionButton(DialogAction.POSITIVE));
            // The visible error, the still-showing dialog and the unchanged count of 5 together
            // show the future period was refused without a request.
            assertEquals(View.VISIBLE, future.getCustomView().findViewById(R.id.error_date).getVisibility());
            assertTrue(future.isShowing());
            assertEquals(5, api.requests("dashboard").size());
        }
    }

    @Test
    public void plansSummaryOpensPlansActivityAndIsFetchedAtMostEvery8Hours() {
        // The first load after login fetches the plans, however long the phone has been on.
        MainActivity main = openDashboard();
        ViewGroup summary = main.findViewById(R.id.PlansSummaryLayout);
        // Waits for the plan rows, which come from a separate request after the dashboard.
        waitUntil(() -> summary.getChildCount() == 2);
        assertEquals(Arrays.asList("DMT Basic", "DMT Pro"), texts(summary, R.id.planNameTxt));
        // The id pllanAmountTxt is used as the layout defines it.
        assertEquals(Arrays.asList("499", "999"), texts(summary, R.id.pllanAmountTxt));

        click(main.findViewById(R.id.PlansText));
        // next returns the activity the click started.
        PlansActivity plans = next(PlansActivity.class);
        TabLayout tabs = plans.findViewById(R.id.plansTabs);
        assertEquals(Arrays.asList("Money Transfer", "AEPS", "Micro ATM"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        assertEquals(Arrays.asList("DMT Basic", "DMT Pro"), planRows(plans));
        ((ViewPager) plans.findViewById(R.id.plansViewPager)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("mATM Device"), planRows(plans));

        // Within 8 hours a reload shows the stored plans; after them it asks again.
        refresh(main);
        // Still one plans request: the stored fetch time is within 8 hours, so the reload uses the
        // stored plans.
        assertEquals(1, api.requests("masterServicePlan").size());
        assertEquals(Arrays.asList("DMT Basic", "DMT Pro"), texts(summary, R.id.planNameTxt));
        // Back-dates the stored fetch time by nine hours; commit writes it before the next refresh
        // reads it.
        prefs().edit().putLong("masterServicePlan_time", System.currentTimeMillis() - Duration.ofHours(9).toMillis()).commit();
        refresh(main);
        waitUntil(() -> api.requests("masterServicePlan").size() == 2 && summary.getChildCount() == 2);
    }

    @Test
    public void toolbarRefreshReloadsTheDashboard() {
        MainActivity main = openDashboard();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals(1, menu.size());
        assertEquals("Refresh", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(R.id.action_refresh, 0);
        // 6 is three dashboard requests on opening plus three from the reload; the check state is
        // asked again as well.
        waitUntil(() -> api.requests("dashboard").size() == 6 && api.requests("showCheckinOrCheckout").size() == 2);
    }

    @Test
    public void pullToRefreshReloadsTheDashboard() throws Exception {
        MainActivity main = openDashboard();
        // Meanwhile a lead is created elsewhere (another device of the same RM).
        post("createRetDistNewLeads", "name", "Farhan Shaikh", "mobile", "9840000499", "pin_code", "400072",
                "shop_name", "Shaikh Telecom", "followup_date", TODAY.plusDays(2).toString(), "status", "1", "lead_type", "0");

        refresh(main);
        // The leads slice reaching 2 shows the reload fetched fresh figures.
        waitUntil(() -> legend(main, 0).get(0).equals("Leads (2)"));
        assertEquals(2, api.requests("showCheckinOrCheckout").size());
        assertEquals(6, api.requests("dashboard").size());
        // The master lists were stored once and are not asked again.
        assertEquals(1, api.requests("masterDistributor").size());
        assertEquals(1, api.requests("masterStatus").size());
    }

    // ---- helpers ----

    private MainActivity openDashboard() {
        // Sets the logged-in session before launch so MainActivity opens the dashboard rather than
        // login.
        loggedIn("token-asha");
        MainActivity main = launch(MainActivity.class, null);
        ViewGroup services = main.findViewById(R.id.scroll_service);
        // All four must hold: the service rows, the three dashboard requests and both master-list
        // flags, so tests start with everything loaded.
        waitUntil(() -> services.getChildCount() == 3 && api.requests("dashboard").size() == 3
                && prefs().getBoolean("statusData", false) && prefs().getBoolean("distributorData", false));
        return main;
    }

    /** What a pull on the dashboard does: the fragment's refresh, whose reload starts after 500 ms. */
    private void refresh(MainActivity main) {
        int before = api.requests("dashboard").size();
        ((ContentMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home)).onRefresh();
        // Advances the main looper by 500 ms so the fragment's delayed reload runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup services = main.findViewById(R.id.scroll_service);
        // before is taken first, so the wait is for exactly three new dashboard requests.
        waitUntil(() -> api.requests("dashboard").size() == before + 3 && services.getChildCount() == 3);
    }

    private static MaterialDialog openPicker(MainActivity main) {
        click(main.findViewById(R.id.button_date));
        // Clicking the date button shows the picker, so the latest dialog is it.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the mode switch, week, month (1-12 from LocalDate) and year pickers of the dialog.
     */
    private static void pick(MaterialDialog picker, boolean monthly, int week, LocalDate month) {
        View v = picker.getCustomView();
        ((SwitchCompat) v.findViewById(R.id.selector)).setChecked(monthly);
        ((NumberPicker) v.findViewById(R.id.week)).setValue(week);
        ((NumberPicker) v.findViewById(R.id.month)).setValue(month.getMonthValue());
        ((NumberPicker) v.findViewById(R.id.year)).setValue(month.getYear());
    }

    private static void assertPeriod(Map<String, Object> request, int type, LocalDate month) {
        // Compares both sides in the same "type MM yyyy" form.
        assertEquals(period(type, month), period(request));
    }

    private static String period(int type, LocalDate month) {
        // %02d zero-pads the month, so March of week 2 gives "2 03" followed by the year.
        return type + " " + String.format(EN, "%02d", month.getMonthValue()) + " " + month.getYear();
    }

    private static String period(Map<String, Object> request) {
        // Joins the request's values by their string forms, so report_month must arrive already
        // zero-padded to match.
        return request.get("report_type") + " " + request.get("report_month") + " " + request.get("report_year");
    }

    private static List<String> legend(MainActivity main, int pie) {
        PieChart chart = ((ViewGroup) main.findViewById(R.id.pie_layout)).getChildAt(pie).findViewById(R.id.pie_chart);
        // An empty list while the chart has no data lets waitUntil poll before the reply without
        // throwing.
        return chart.getData() == null ? List.of() : Arrays.stream(chart.getLegend().getEntries()).map(e -> e.label).collect(Collectors.toList());
    }

    private static List<Float> ys(LineChart chart, int set) {
        // set is the data set index: 0 baseline, 1 current period.
        ILineDataSet data = chart.getData().getDataSetByIndex(set);
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < data.getEntryCount(); i++) {
            ys.add(data.getEntryForIndex(i).getY());
        }
        return ys;
    }

    private static List<String> texts(ViewGroup parent, int id) {
        List<String> texts = new ArrayList<>();
        // One text per child row, in row order.
        for (int i = 0; i < parent.getChildCount(); i++) {
            texts.add(((TextView) parent.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String value(ViewGroup market, int card, int id) {
        // card is the child index in the market status layout.
        return ((TextView) market.getChildAt(card).findViewById(id)).getText().toString();
    }

    /** The plan names in the shown tab of PlansActivity. */
    private static List<String> planRows(PlansActivity plans) {
        // Idles first so a pending tab switch has created its fragment.
        shadowOf(getMainLooper()).idle();
        ViewPager pager = plans.findViewById(R.id.plansViewPager);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // finds the shown tab's fragment.
        RecyclerView list = plans.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.plansViewPager + ":" + pager.getCurrentItem())
                .getView().findViewById(R.id.recyclerPlans);
        // A RecyclerView binds no view holders until measured and laid out; without this
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.planName)).getText().toString());
        }
        return rows;
    }

    /** Sends one request to the stand-in as the app does (AES in the form field "req"), as RM 1. */
    private void post(String method, String... keyValues) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("method", method);
        params.addProperty("app_name", "rm_app");
        params.addProperty("rm_user_id", "1");
        params.addProperty("token", "token-asha");
        // keyValues is read in key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.addProperty(keyValues[i], keyValues[i + 1]);
        }
        // The JSON parameters are AES-encrypted, then URL-encoded for the form body.
        String req = URLEncoder.encode(AESCrypt.encrypt(new Gson().toJson(params)), StandardCharsets.UTF_8);
        HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(api.url() + "relationship_manager/apis"))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("req=" + req)).build(),
                HttpResponse.BodyHandlers.ofString());
        // The reply body is the failure message if it lacks "success".
        assertTrue(reply.body(), reply.body().contains("\"success\""));
    }

    private static JsonObject visit(String id, int type, String parent, String docs, boolean activation) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("rm_user_id", "1");
        v.addProperty("type", type);
        v.addProperty("parent_id", parent);
        v.addProperty("date", TODAY.toString());
        v.addProperty("business_update", "1");
        v.addProperty("document_pick_up", "1");
        // The form counts string is parsed into a JSON object keyed by service number.
        v.add("document_services", new Gson().fromJson(docs, JsonObject.class));
        v.addProperty("comments", "");
        v.addProperty("activation", activation);
        return v;
    }

    /** The app's week of the month: days 1-7, 8-14, 15-21, 22-end are weeks 1-4. */
    private static int week(LocalDate d) {
        // Day 8 gives 7/7+1 = 2; day 29 gives 5, capped to 4, so week 4 runs to the month's end.
        return Math.min(4, (d.getDayOfMonth() - 1) / 7 + 1);
    }

    private static LocalDate weekStart(LocalDate d) {
        // Week 3 starts on day 15.
        return d.withDayOfMonth(7 * (week(d) - 1) + 1);
    }

    private static LocalDate weekEnd(LocalDate d) {
        // Week 4 ends on the month's last day (28 to 31); other weeks end six days after their
        // start.
        return week(d) == 4 ? d.withDayOfMonth(d.lengthOfMonth()) : weekStart(d).plusDays(6);
    }

    private static LocalDate previousWeekStart() {
        // In week 1 the previous week is week 4 of last month, starting on day 22.
        return week(TODAY) > 1 ? weekStart(TODAY).minusDays(7) : TODAY.minusMonths(1).withDayOfMonth(22);
    }

    /** The stand-in's sales data: a seller's daily amounts repeat in a cycle over the calendar days. */
    private static int cycle(LocalDate d, int... amounts) {
        // floorMod keeps the index non-negative for any epoch day; with three amounts, consecutive
        // days step through indexes 0, 1, 2 in turn.
        return amounts[Math.floorMod(d.toEpochDay(), amounts.length)];
    }

    private static List<Float> microAtm(LocalDate from, LocalDate to) {
        List<Float> amounts = new ArrayList<>();
        // Stops at whichever comes first, to or today, since future days have no sales.
        for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(TODAY); d = d.plusDays(1)) {
            amounts.add((float) cycle(d, 3000, 4500, 2500));
        }
        return amounts;
    }

    /** The date button: "dd MMM yy" of the first and last day, one a line. */
    private static String range(LocalDate from, LocalDate to) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd MMM yy", EN);
        // A newline separates the two dates, each as e.g. "05 Mar" with a two-digit year.
        return from.format(f) + "\n" + to.format(f);
    }

    /** Amounts as the market card writes them: two decimals with K, L or Cr. */
    private static String amount(double v) {
        // Thresholds at a thousand, a lakh and a crore; 250000 is below 1e7, so it prints as
        // 250000/1e5 = "2.50 L".
        return v < 1e3 ? String.format(EN, "%.2f", v) : v < 1e5 ? String.format(EN, "%.2f K", v / 1e3)
                : v < 1e7 ? String.format(EN, "%.2f L", v / 1e5) : String.format(EN, "%.2f Cr", v / 1e7);
    }
}
