/*
 * Tests the Reports tab and the distributor and retailer summary screens its tiles open, each with
 * its own period picker. All dates come from TODAY and PAST, the first day of last month, so the
 * data moves with the calendar. seed builds visits, feedback and attendance around those two
 * dates, with extra rows for tests whose names match. openReports logs in, opens the tab and waits
 * for the first task and attendance requests. pick drives the period dialog, and assertPeriod
 * checks the report_type, report_month, report_year and report_date of a request. row and rows lay
 * a RecyclerView out at a fixed size to read its holders' text views.
 */
package in.pay1.rmapp.reports;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.pay1.rmapp.AppTestCase;
import in.pay1.rmapp.R;
import in.pay1.rmapp.ui.activities.DistributorSummaryActivity;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.RetailerSummaryActivity;
import in.pay1.rmapp.ui.fragments.MyDate;
import in.pay1.rmapp.ui.fragments.ReportsAttendanceTabFragment;
import in.pay1.rmapp.ui.fragments.ReportsMainFragment;
import in.pay1.rmapp.ui.fragments.ReportsTaskTAbFragment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Reports tab: the task report, the attendance log and the detail lists behind the report's
 * tiles, each with its period picker.
 */
public class ReportsTest extends AppTestCase {

    /**
     * seed reads the running method's name to add rows only certain tests need.
     */
    @Rule
    public final TestName test = new TestName();

    /**
     * Read once when the class loads; every seeded date and expected period is derived from it.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /** Week 1 (days 1-7) of last month: the past period the tests pick. */
    private static final LocalDate PAST = TODAY.minusMonths(1).withDayOfMonth(1);
    /** Its six working days (one of its seven days is a Sunday). */
    private static final List<LocalDate> WORKDAYS = Stream.iterate(PAST, d -> d.plusDays(1)).limit(7)
            .filter(d -> d.getDayOfWeek() != DayOfWeek.SUNDAY).collect(Collectors.toList());

    /**
     * Adds leads, visits, feedback and attendance tied to TODAY and PAST on top of what dayStarted
     * sets.
     */
    @Override
    protected void seed(JsonObject data) {
        dayStarted(data);
        // Verma Traders is a lead of the past week; Kulkarni Agencies (replacing Khan
        // Communications) was created today and converted to Shah Mobile Point.
        JsonArray leads = data.getAsJsonArray("leads");
        // The first lead falls in PAST's week 1, so only that week's leads list shows it.
        leads.get(0).getAsJsonObject().addProperty("creation_date", PAST.toString());
        JsonObject kulkarni = leads.get(1).getAsJsonObject();
        // The literal "today" is stored, not a formatted date, for both creation and conversion.
        kulkarni.addProperty("creation_date", "today");
        kulkarni.addProperty("status", "3");
        kulkarni.addProperty("converted_date", "today");
        kulkarni.addProperty("converted_dist_id", "102");
        // Type 1 visits show in distributor lists and type 2 in retailer lists. The document maps
        // feed the pickups: today's 2 and 1 give the tab's total of 3.
        JsonArray visits = new JsonArray();
        visits.add(visit(1, "101", TODAY, "{\"1\": 2}", false, "Collected KYC forms"));
        visits.add(visit(2, "202", TODAY, "{\"3\": 1}", true, "Shop activated"));
        visits.add(visit(2, "201", PAST, "{}", false, "Routine visit"));
        // A second distributor visit with pickups of 3 and 2 for the test that compares two
        // distributors' pickup rows.
        if (test.getMethodName().startsWith("visitedDistributors")) {
            visits.add(visit(1, "102", TODAY, "{\"1\": 3, \"3\": 2}", false, "Took two forms"));
        }
        // Four more activations today make five in each retailer list, enough that later cards
        // reuse holders when scrolled.
        if (test.getMethodName().startsWith("scrolledRetailerCards")) {
            // Today the other retailers and a new one, Sanjay Rao, are activated too; Kavita Joshi
            // has no mobile on record.
            data.getAsJsonArray("retailers").add(new Gson().fromJson("{\"id\": \"205\", \"dist_id\": \"101\", \"name\": \"Sanjay Rao\","
                    + " \"mobile\": \"9830000205\", \"shop_est_name\": \"Rao Stores\"}", JsonObject.class));
            // Retailer index 3 gets an empty mobile, so its card must show no number rather than
            // one left by a reused holder.
            data.getAsJsonArray("retailers").get(3).getAsJsonObject().addProperty("mobile", "");
            for (String retailer : new String[]{"201", "203", "205", "204"}) {
                visits.add(visit(2, retailer, TODAY, "{}", true, "Shop activated"));
            }
        }
        data.add("visits", visits);
        // Only type 2 feedback shows in the task comments, so the type 1 entry for today is
        // expected to stay hidden.
        JsonArray feedback = new JsonArray();
        feedback.add(feedback(2, TODAY, "Trained the new staff"));
        feedback.add(feedback(2, PAST, "Checked the stock register"));
        feedback.add(feedback(1, TODAY, "The app is slow"));
        data.add("feedback", feedback);
        // The past week: a full day, a short day with a reason, a day not checked out, a holiday,
        // two absences and a Sunday.
        JsonArray attendance = data.getAsJsonArray("attendance");
        // In 09:00 and out 18:30 is shown as "09:30 hrs" and counted as a full day.
        attendance.add(day(WORKDAYS.get(0), "09:00:00", "18:30:00"));
        // Four hours with a reason counts as a half day, and the reason shows as "type,text".
        JsonObject shortDay = day(WORKDAYS.get(1), "10:00:00", "14:00:00");
        shortDay.addProperty("out_reason_type", "Personal");
        shortDay.addProperty("out_reason", "Doctor visit");
        attendance.add(shortDay);
        // No out time: the row shows 23:59:00 out and the day still counts as a half day.
        attendance.add(day(WORKDAYS.get(2), "10:30:00", null));
        // The holiday and the Sunday are neither leave nor worked. Of seven days, 1 is full, 2 are
        // half and 2 (WORKDAYS 4 and 5) are leave.
        data.getAsJsonArray("holidays").add(WORKDAYS.get(3).toString());
    }

    /**
     * The task report starts on the current week, then follows each period picked: weekly, then
     * daily.
     */
    @Test
    public void taskReportShowsTheCountsPickupsAndCommentsOfThePickedPeriod() {
        View task = openReports().getView();
        // The current week first.
        assertPeriod(api.requests("dailyTaskReport").get(0), week(TODAY), TODAY, 0);
        // Order is distributor lead, converted, visited, retailer activated, visited; today's seed
        // gives one of each.
        assertEquals(Arrays.asList("1", "1", "1", "1", "1"), counts(task));
        assertEquals(weekStart(TODAY).toString(), text(task, R.id.fromDateText));
        assertEquals("3", text(task, R.id.reportTotalDocCount));
        // A service with no pickups is a blank row.
        assertEquals(Arrays.asList("Money Transfer", "", "Micro ATM"), rows(task.findViewById(R.id.recyclerDocumentPickup), R.id.reportDocFeature));
        // The blank middle row keeps a service with no pickups in its place.
        assertEquals(Arrays.asList("2", "", "1"), rows(task.findViewById(R.id.recyclerDocumentPickup), R.id.reportDocCount));
        assertEquals(Arrays.asList("Trained the new staff"), rows(task.findViewById(R.id.recycleTaskComments), R.id.reportTaskCommentTxt));

        // Week 1 of last month: only that week's lead and retailer visit count.
        pick(task, R.id.weeklyRB2, 1, PAST);
        waitUntil(() -> PAST.toString().equals(text(task, R.id.fromDateText)));
        // The first request is the one openReports waited for, so index 1 is this pick's.
        assertPeriod(api.requests("dailyTaskReport").get(1), 1, PAST, 0);
        assertEquals(PAST.plusDays(6).toString(), text(task, R.id.toDateText));
        assertEquals(Arrays.asList("1", "0", "0", "0", "1"), counts(task));
        // The past visit had "{}" documents, so the pickup section is hidden.
        assertEquals(View.GONE, task.findViewById(R.id.docPickUpLayout).getVisibility());
        assertEquals(Arrays.asList("Checked the stock register"), rows(task.findViewById(R.id.recycleTaskComments), R.id.reportTaskCommentTxt));

        // A daily pick is expected to send report_type 6 and the day of month as report_date;
        // weekly and monthly picks send day 0.
        pick(task, R.id.dailyRB1, TODAY.getDayOfMonth(), TODAY);
        waitUntil(() -> TODAY.toString().equals(text(task, R.id.toDateText)));
        assertPeriod(api.requests("dailyTaskReport").get(2), 6, TODAY, TODAY.getDayOfMonth());
        assertEquals(Arrays.asList("1", "1", "1", "1", "1"), counts(task));
    }

    /**
     * The attendance tab's counts and its four tiles, which filter the day rows, plus the reason
     * each row can expand.
     */
    @Test
    public void attendanceLogCountsDaysAndItsTilesFilterTheRows() {
        // The attendance tab is a sibling of the task tab under the same Reports parent fragment.
        Fragment tab = openReports().getParentFragment().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReportsAttendanceTabFragment).findFirst().get();
        View log = tab.getView();
        pick(log, R.id.weeklyRB2, 1, PAST);
        waitUntil(() -> PAST.toString().equals(text(log, R.id.fromDateText)));
        // openReports already waited for attendanceLog's first request, so index 1 is this pick's.
        assertPeriod(api.requests("attendanceLog").get(1), 1, PAST, 0);
        assertEquals(Arrays.asList("7", "1", "2", "2"), Arrays.asList(text(log, R.id.alldaycount),
                text(log, R.id.fulldaycount), text(log, R.id.halfdaycount), text(log, R.id.leavecount)));
        RecyclerView list = log.findViewById(R.id.recyclerAttendanceDetails);
        assertEquals(Stream.iterate(PAST, d -> d.plusDays(1)).limit(7).map(LocalDate::toString).collect(Collectors.toList()),
                rows(list, R.id.attendancedate));

        // The full-days tile keeps only the 9:00 to 18:30 day.
        click(log.findViewById(R.id.attendanceFullDays));
        assertEquals(Arrays.asList(WORKDAYS.get(0).toString()), rows(list, R.id.attendancedate));
        assertEquals(Arrays.asList("09:30 hrs"), rows(list, R.id.attendanceHours));
        // A full day has no reason, so its expand arrow is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.arrowDownUp).getVisibility());
        click(log.findViewById(R.id.attendanceOnLeave));
        // Leave rows are the two working days without attendance or holiday, shown as "Absent".
        assertEquals(Arrays.asList(WORKDAYS.get(4).toString(), WORKDAYS.get(5).toString()), rows(list, R.id.attendancedate));
        assertEquals(Arrays.asList("Absent", "Absent"), rows(list, R.id.attendanceInTime));
        click(log.findViewById(R.id.attendanceHalfDays));
        assertEquals(Arrays.asList(WORKDAYS.get(1).toString(), WORKDAYS.get(2).toString()), rows(list, R.id.attendancedate));
        assertEquals(Arrays.asList("14:00:00", "23:59:00"), rows(list, R.id.attendanceOutTime));

        // The short day's row opens its reason.
        View shortDay = row(list, 0);
        // The reason starts collapsed until the arrow is tapped.
        assertEquals(View.GONE, shortDay.findViewById(R.id.attendanceReason).getVisibility());
        click(shortDay.findViewById(R.id.arrowDownUp));
        assertEquals(View.VISIBLE, shortDay.findViewById(R.id.attendanceReason).getVisibility());
        assertEquals("Personal,Doctor visit", text(shortDay, R.id.Reason));

        // The all-days tile lifts the filter, back to seven rows.
        click(log.findViewById(R.id.attendanceAllDays));
        assertEquals(7, rows(list, R.id.attendancedate).size());
        // Over the month, the short day's row, opened and scrolled off, lends its holder to a later
        // day, which shows no reason.
        pick(log, R.id.monthlyRB3, 1, PAST);
        // A monthly pick lists one row per day of that month.
        waitUntil(() -> list.getAdapter().getItemCount() == PAST.lengthOfMonth());
        // Zero-based position of the short day. If the month starts on a weekday, the short day is
        // day 2 and sits at position 1.
        int opened = WORKDAYS.get(1).getDayOfMonth() - 1;
        click(scrolledTo(list, opened).findViewById(R.id.arrowDownUp));
        // Every later row must stay closed, even on a holder reused from the opened row.
        for (int i = opened + 1; i < PAST.lengthOfMonth(); i++) {
            assertEquals(View.GONE, scrolledTo(list, i).findViewById(R.id.attendanceReason).getVisibility());
        }
    }

    /**
     * The distributor summary's three tabs (leads, converted, visited): their rows, call buttons
     * and separate pickers.
     */
    @Test
    public void distributorTilesOpenLeadsConvertedAndVisitedListsOfThePeriod() {
        // With CALL_PHONE granted, the call buttons start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View task = openReports().getView();
        click(task.findViewById(R.id.distributorleadlayout));
        DistributorSummaryActivity summary = next(DistributorSummaryActivity.class);

        // Tab 0 of the pager holds the leads list.
        View leads = tab(summary, R.id.distributorViewPager, 0);
        waitUntil(() -> rows(leads.findViewById(R.id.recyclerDistributorSummaryLead), R.id.Leadfirm).size() == 1);
        // The leads request must carry the current week the task report was showing.
        assertTrue(api.requests("getTaskReportDetail").stream().anyMatch(r -> r.get("type").equals("leads")
                && String.valueOf(r.get("report_type")).equals(String.valueOf(week(TODAY)))));
        RecyclerView leadList = leads.findViewById(R.id.recyclerDistributorSummaryLead);
        assertEquals(Arrays.asList("Kulkarni Agencies", "Converted", "Khan Communications"), Arrays.asList(text(row(leadList, 0), R.id.Leadfirm),
                text(row(leadList, 0), R.id.Leadstatus), text(row(leadList, 0), R.id.replaceDistributor)));
        // The lead's call button dials the lead's own number.
        click(row(leadList, 0).findViewById(R.id.lead_call_button));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9840000402", call.getDataString());

        View converted = tab(summary, R.id.distributorViewPager, 1);
        RecyclerView convertedList = converted.findViewById(R.id.recyclerDistributorSummaryConverted);
        waitUntil(() -> rows(convertedList, R.id.convertfirm).size() == 1);
        assertEquals(Arrays.asList("Kulkarni Agencies", "Shah Mobile Point", "Sunita Shah"), Arrays.asList(text(row(convertedList, 0), R.id.convertfirm),
                text(row(convertedList, 0), R.id.convertfirmname), text(row(convertedList, 0), R.id.convertname)));
        // The call button calls the lead; the converted firm's name calls that distributor.
        click(row(convertedList, 0).findViewById(R.id.convert_call_button));
        assertEquals("tel:9840000402", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Tapping the converted firm's name dials the distributor it became, not the lead.
        click(row(convertedList, 0).findViewById(R.id.convertfirmname));
        assertEquals("tel:9820000102", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        ((ViewPager) summary.findViewById(R.id.distributorViewPager)).setCurrentItem(2);
        // The pager only builds the visited page after it is selected.
        View visited = tab(summary, R.id.distributorViewPager, 2);
        RecyclerView visitedList = visited.findViewById(R.id.recyclerDistributorSummaryVisited);
        waitUntil(() -> rows(visitedList, R.id.distributorVisitedName).size() == 1);
        assertEquals(Arrays.asList("Ravi Telecom", "Collected KYC forms", "2"), Arrays.asList(text(row(visitedList, 0), R.id.distributorVisitedName),
                text(row(visitedList, 0), R.id.visitedCommentText), text(row(visitedList, 0), R.id.visitedTotalDocCount)));

        // Each tab has its own picker: the past week has Verma Traders' lead and no conversion.
        pick(leads, R.id.weeklyRB2, 1, PAST);
        // Changing only the leads tab's period reloads just that list.
        waitUntil(() -> rows(leadList, R.id.Leadfirm).equals(Arrays.asList("Verma Traders")));
        // Summary screens show the start date as day, short English month and year, e.g. "01 Jan"
        // plus the year, unlike the ISO date on the task tab.
        assertEquals("01 " + PAST.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)), text(leads, R.id.fromDateText));
        // The converted tab, picked separately, has nothing that week and shows its empty view
        // instead of the list.
        pick(converted, R.id.weeklyRB2, 1, PAST);
        waitUntil(() -> converted.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, convertedList.getVisibility());
    }

    /**
     * Each visited distributor's row lists its own pickups, with a total that sums them.
     */
    @Test
    public void visitedDistributorsListTheirOwnPickups() {
        View task = openReports().getView();
        click(task.findViewById(R.id.distributorvisitedlayout));
        DistributorSummaryActivity summary = next(DistributorSummaryActivity.class);
        RecyclerView visitedList = tab(summary, R.id.distributorViewPager, 2).findViewById(R.id.recyclerDistributorSummaryVisited);
        waitUntil(() -> rows(visitedList, R.id.distributorVisitedName).size() == 2);

        // Distributor name mapped to joined features, joined counts and the row's total.
        Map<String, List<String>> pickups = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            RecyclerView docs = row(visitedList, i).findViewById(R.id.recyclerDistributorVisitedDocumentPickup);
            pickups.put(text(row(visitedList, i), R.id.distributorVisitedName), Arrays.asList(String.join(",", rows(docs, R.id.reportDocFeature)),
                    String.join(",", rows(docs, R.id.reportDocCount)), text(row(visitedList, i), R.id.visitedTotalDocCount)));
        }
        assertEquals(Arrays.asList("Money Transfer", "2", "2"), pickups.get("Ravi Telecom"));
        // The second distributor's 3 and 2 pickups total 5; the first has only its 2.
        assertEquals(Arrays.asList("Money Transfer,Micro ATM", "3,2", "5"), pickups.get("Shah Mobile Point"));
    }

    @Test
    public void detailScreenClosedBeforeAnEmptyReplyStillSaysNoData() throws Exception {
        View task = openReports().getView();
        // Week 2 of last month has no leads, conversions, visits or activations.
        pick(task, R.id.weeklyRB2, 2, PAST);
        // Two task report requests means the week 2 pick has been sent.
        waitUntil(() -> api.requests("dailyTaskReport").size() == 2);
        // One pass per tile, each opening its screen, which queries a week with no data.
        for (int tile : new int[]{R.id.distributorleadlayout, R.id.distributorconvertedlayout, R.id.distributorvisitedlayout,
                R.id.retailerActivationLayout, R.id.retailerVisitedLayout}) {
            click(task.findViewById(tile));
            // The intent the tile started, used below to build the screen by hand.
            Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Baseline so exactly one new toast can be expected.
            int toasts = ShadowToast.shownToastCount();
            // The stand-in answers under its own lock, so the replies come once the screen is closed.
            synchronized (api) {
                // Runs the screen from its start to its destruction while holding api's monitor,
                // so no reply is handled before it is gone.
                Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen)
                        .setup().pause().stop().destroy();
            }
            // Even for a screen already destroyed, the empty reply shows one "No data available"
            // toast.
            waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
            assertEquals("No data available", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The retailer summary opened from the visited tile starts on that tab; both tabs follow the
     * period passed in and their own pickers.
     */
    @Test
    public void retailerTilesOpenActivatedAndVisitedListsOfThePeriod() {
        View task = openReports().getView();
        click(task.findViewById(R.id.retailerVisitedLayout));
        RetailerSummaryActivity summary = next(RetailerSummaryActivity.class);
        // Opening from the visited tile selects page 1.
        assertEquals(1, ((ViewPager) summary.findViewById(R.id.retailerViewPager)).getCurrentItem());

        View activated = tab(summary, R.id.retailerViewPager, 0);
        RecyclerView activatedList = activated.findViewById(R.id.recyclerRetailerSummaryActivated);
        waitUntil(() -> rows(activatedList, R.id.RetailerSummaryName).size() == 1);
        assertEquals(Arrays.asList("Pooja Nair", "Ravi Telecom", "Shop activated"), Arrays.asList(text(row(activatedList, 0), R.id.RetailerSummaryName),
                text(row(activatedList, 0), R.id.RetailerSummaryShopName), text(row(activatedList, 0), R.id.RetailerSummaryCommentText)));
        // The start date shown equals what MyDate's getPreviousString gives.
        assertEquals(new MyDate().getPreviousString(), text(activated, R.id.fromDateText));

        View visited = tab(summary, R.id.retailerViewPager, 1);
        RecyclerView visitedList = visited.findViewById(R.id.recyclerRetailerSummaryVisited);
        waitUntil(() -> rows(visitedList, R.id.RetailerSummaryName).size() == 1);
        assertEquals("Pooja Nair", text(row(visitedList, 0), R.id.RetailerSummaryName));

        // The past week's only retailer visit is a routine one with no activation.
        pick(visited, R.id.weeklyRB2, 1, PAST);
        waitUntil(() -> rows(visitedList, R.id.RetailerSummaryName).equals(Arrays.asList("Mahesh Gupta")));
        assertEquals("Routine visit", text(row(visitedList, 0), R.id.RetailerSummaryCommentText));
        // No activation in that week, so the empty view appears.
        pick(activated, R.id.weeklyRB2, 1, PAST);
        waitUntil(() -> activated.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    /**
     * With an Arabic locale, every report request still sends the month as two ASCII digits.
     */
    @Test
    @Config(qualifiers = "+ar-rEG")
    public void reportsSendTheMonthInLatinDigitsOnAnArabicDevice() {
        View task = openReports().getView();
        click(task.findViewById(R.id.distributorleadlayout));
        DistributorSummaryActivity distributors = next(DistributorSummaryActivity.class);
        ((ViewPager) distributors.findViewById(R.id.distributorViewPager)).setCurrentItem(2);
        // The task fragment's tiles stay clickable while the summary screen is open, so both
        // summaries load here.
        click(task.findViewById(R.id.retailerActivationLayout));
        next(RetailerSummaryActivity.class);
        // Three distributor tab types plus two retailer types make five distinct types.
        waitUntil(() -> api.requests("getTaskReportDetail").stream().map(r -> r.get("type")).distinct().count() == 5);
        // For example, the third month becomes "03" in ASCII digits whatever the device locale.
        String month = String.format(Locale.ENGLISH, "%02d", TODAY.getMonthValue());
        Stream.of("dailyTaskReport", "attendanceLog", "getTaskReportDetail").flatMap(m -> api.requests(m).stream())
                .forEach(r -> assertEquals(r.get("method") + " " + r.get("type"), month, r.get("report_month")));
        // The dashboard month is only checked for the two-digit pattern.
        assertTrue(api.requests("dashboard").stream().allMatch(r -> ((String) r.get("report_month")).matches("[0-9]{2}")));
    }

    /**
     * On both retailer tabs the fifth card, reached by scrolling, shows that retailer's own data.
     */
    @Test
    public void scrolledRetailerCardsShowTheirOwnDetails() {
        View task = openReports().getView();
        click(task.findViewById(R.id.retailerVisitedLayout));
        RetailerSummaryActivity summary = next(RetailerSummaryActivity.class);
        for (int[] tab : new int[][]{{0, R.id.recyclerRetailerSummaryActivated}, {1, R.id.recyclerRetailerSummaryVisited}}) {
            RecyclerView list = tab(summary, R.id.retailerViewPager, tab[0]).findViewById(tab[1]);
            // The seed's extra retailers make five rows on each tab.
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
            // Kavita Joshi's card, reached by scrolling, is one that showed an earlier retailer.
            View joshi = scrolledTo(list, 4);
            // The expected text is the name plus a space, so the mobile must be empty, not a
            // number left by the reused holder.
            assertEquals("Kavita Joshi ", text(joshi, R.id.RetailerSummaryName) + " " + text(joshi, R.id.RetailerSummaryMobileno));
        }
    }

    /**
     * The whole current month is allowed but a later day is refused. Summary tabs and recreated
     * screens keep asking for the report's month (type 5) after their pickers are cancelled.
     */
    @Test
    public void pickersRefuseFuturePeriodsAndTabsKeepTheReportsPeriod() {
        ReportsTaskTAbFragment fragment = openReports();
        View task = fragment.getView();
        // The whole month in progress is allowed; the tiles then pass it on.
        pick(task, R.id.monthlyRB3, 1, TODAY);
        // A second task report request means the monthly pick was sent.
        waitUntil(() -> api.requests("dailyTaskReport").size() == 2);
        // A monthly pick is expected as report_type 5 with day 0.
        assertPeriod(api.requests("dailyTaskReport").get(1), 5, TODAY, 0);

        // Opened on the visited tab, whose picker is opened and closed, the leads tab still asks
        // for the month.
        click(task.findViewById(R.id.distributorvisitedlayout));
        DistributorSummaryActivity summary = next(DistributorSummaryActivity.class);
        View visited = tab(summary, R.id.distributorViewPager, 2);
        // Opening and cancelling the visited tab's picker must not change the period other tabs
        // use.
        click(visited.findViewById(R.id.datePickerText));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).cancel();
        ((ViewPager) summary.findViewById(R.id.distributorViewPager)).setCurrentItem(0);
        // Lets the pager create the leads page before waiting for its request.
        shadowOf(getMainLooper()).idle();
        waitUntil(() -> api.requests("getTaskReportDetail").stream().anyMatch(r -> r.get("type").equals("leads")));
        Map<String, Object> leads = api.requests("getTaskReportDetail").stream().filter(r -> r.get("type").equals("leads")).findFirst().get();
        assertPeriod(leads, 5, TODAY, 0);
        // After its own picker is opened and closed, the leads page, rebuilt on coming back, asks
        // for the month again.
        click(tab(summary, R.id.distributorViewPager, 0).findViewById(R.id.datePickerText));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).cancel();
        ((ViewPager) summary.findViewById(R.id.distributorViewPager)).setCurrentItem(2);
        // Settles the pager on page 2 so page 0 is rebuilt when selected again.
        tab(summary, R.id.distributorViewPager, 2);
        ((ViewPager) summary.findViewById(R.id.distributorViewPager)).setCurrentItem(0);
        // The rebuilt leads page sends a second request, which must still ask for the month.
        waitUntil(() -> sent("getTaskReportDetail", "leads").size() == 2);
        assertPeriod(sent("getTaskReportDetail", "leads").get(1), 5, TODAY, 0);

        // A later day is refused: the error shows, nothing is asked, and the tiles keep the month.
        // (On a month's last day no later day can be picked.)
        if (TODAY.getDayOfMonth() < TODAY.lengthOfMonth()) {
            // Tomorrow's day is rejected inside the dialog: its error shows and it stays open.
            MaterialDialog picker = pick(task, R.id.dailyRB1, TODAY.getDayOfMonth() + 1, TODAY);
            assertEquals(View.VISIBLE, picker.getCustomView().findViewById(R.id.error_date).getVisibility());
            assertTrue(picker.isShowing());
            // Still two, so the refused pick sent no task report request.
            assertEquals(2, api.requests("dailyTaskReport").size());
            picker.cancel();
        }
        click(task.findViewById(R.id.distributorleadlayout));
        // The DATE extra is a MyDate; week 5 means the task report still holds the month.
        assertEquals(5, ((MyDate) next(DistributorSummaryActivity.class).getIntent().getParcelableExtra("DATE")).week);

        // Likewise the retailer screen, rebuilt after the activated tab's picker was opened and
        // closed, asks for the month on both tabs.
        click(task.findViewById(R.id.retailerActivationLayout));
        // Built by hand so it can be recreated later.
        ActivityController<RetailerSummaryActivity> retailers = Robolectric.buildActivity(RetailerSummaryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        click(tab(retailers.get(), R.id.retailerViewPager, 0).findViewById(R.id.datePickerText));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).cancel();
        // The two tabs' first requests, one each.
        waitUntil(() -> sent("getTaskReportDetail", "ret_activated").size() + sent("getTaskReportDetail", "ret_visited").size() == 2);
        // Recreating rebuilds both tabs, which request again, four in all.
        retailers.recreate();
        waitUntil(() -> sent("getTaskReportDetail", "ret_activated").size() + sent("getTaskReportDetail", "ret_visited").size() == 4);
        // All four requests, before and after recreation, ask for the month.
        Stream.of("ret_activated", "ret_visited").flatMap(t -> sent("getTaskReportDetail", t).stream()).forEach(r -> assertPeriod(r, 5, TODAY, 0));
    }

    /**
     * On every screen with a picker, day 31 of a month ending earlier is sent as that month's last
     * day.
     */
    @Test
    public void dayPickersOfferEachDayOfThePickedMonth() {
        ReportsTaskTAbFragment fragment = openReports();
        View task = fragment.getView();
        // A null type matches all of this method's requests.
        dayThirtyOne(task, "dailyTaskReport", null);
        dayThirtyOne(fragment.getParentFragment().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReportsAttendanceTabFragment).findFirst().get().getView(), "attendanceLog", null);
        click(task.findViewById(R.id.distributorleadlayout));
        DistributorSummaryActivity distributors = next(DistributorSummaryActivity.class);
        String[] types = {"leads", "converted", "dist_visited"};
        // Each distributor tab is selected before its picker is driven, so its page exists.
        for (int i = 0; i < types.length; i++) {
            ((ViewPager) distributors.findViewById(R.id.distributorViewPager)).setCurrentItem(i);
            dayThirtyOne(tab(distributors, R.id.distributorViewPager, i), "getTaskReportDetail", types[i]);
        }
        click(task.findViewById(R.id.retailerActivationLayout));
        RetailerSummaryActivity retailers = next(RetailerSummaryActivity.class);
        // The retailer screen opens on the activated tab here, so page 0 needs no selection.
        dayThirtyOne(tab(retailers, R.id.retailerViewPager, 0), "getTaskReportDetail", "ret_activated");
        ((ViewPager) retailers.findViewById(R.id.retailerViewPager)).setCurrentItem(1);
        dayThirtyOne(tab(retailers, R.id.retailerViewPager, 1), "getTaskReportDetail", "ret_visited");
    }

    // ---- helpers ----

    /** Opens Reports from the bottom bar (enabled once the day has started) and waits for the task report. */
    private ReportsTaskTAbFragment openReports() {
        // The day must have started for the Reports item to be enabled, which the first wait
        // checks.
        loggedIn("token-asha");
        MainActivity main = launch(MainActivity.class, null);
        BottomNavigationView bottom = main.findViewById(R.id.navigation);
        waitUntil(() -> bottom.getMenu().findItem(R.id.navigation_reports).isEnabled());
        bottom.setSelectedItemId(R.id.navigation_reports);
        // The tab switch is asynchronous, so this polls the container until Reports is in it.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home) instanceof ReportsMainFragment);
        ReportsMainFragment reports = (ReportsMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home);
        // The task tab is a child fragment of Reports.
        ReportsTaskTAbFragment task = (ReportsTaskTAbFragment) reports.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReportsTaskTAbFragment).findFirst().get();
        // Both first loads, the task report's dates and one attendance request, are done before
        // any test step.
        waitUntil(() -> !text(task.getView(), R.id.fromDateText).isEmpty() && api.requests("attendanceLog").size() == 1);
        // Flushes remaining main-thread work so tests start from a quiet looper.
        shadowOf(getMainLooper()).idle();
        return task;
    }

    /** Opens the screen's period picker, picks a kind (radio), a month, a year and a day or week, and presses SET. */
    private static MaterialDialog pick(View screen, int kind, int dayOrWeek, LocalDate month) {
        // Each screen opens its picker from its datePickerText.
        click(screen.findViewById(R.id.datePickerText));
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        View v = picker.getCustomView();
        ((RadioButton) v.findViewById(kind)).setChecked(true);
        // Month and year go through turn so the dialog's listeners react as to a swipe. The day or
        // week wheel is set directly, and NumberPicker.setValue calls no listener.
        turn(v.findViewById(R.id.month), month.getMonthValue());
        turn(v.findViewById(R.id.year), month.getYear());
        ((NumberPicker) v.findViewById(kind == R.id.dailyRB1 ? R.id.day : R.id.week)).setValue(dayOrWeek);
        // Pressing SET sends the new period, or, for a refused day, keeps the dialog open with its
        // error.
        click(picker.getActionButton(DialogAction.POSITIVE));
        return picker;
    }

    /** Turns a picker's wheel to a value; like a user's swipe, it tells the picker's listener. */
    private static void turn(NumberPicker picker, int value) {
        // The value before the change is what the listener gets as the old value.
        int old = picker.getValue();
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        // Fires only on a real change and reports the value the picker kept, since setValue may
        // not keep the value passed.
        if (listener != null && old != picker.getValue()) {
            listener.onValueChange(picker, old, picker.getValue());
        }
    }

    /** Picks day 31 of last January, then of last February: each request asks for its month's last day. */
    private void dayThirtyOne(View screen, String method, String type) {
        // January and February of last year: day 31 must come back as 31, then as February's 28 or
        // 29.
        for (LocalDate month : Arrays.asList(LocalDate.of(TODAY.getYear() - 1, 1, 1), LocalDate.of(TODAY.getYear() - 1, 2, 1))) {
            // Waits for the screen's first request so the count below includes it.
            waitUntil(() -> !sent(method, type).isEmpty());
            int before = sent(method, type).size();
            pick(screen, R.id.dailyRB1, 31, month);
            waitUntil(() -> sent(method, type).size() > before);
            // The request at index before is the one this pick sent.
            assertPeriod(sent(method, type).get(before), 6, month, month.lengthOfMonth());
        }
    }

    /** The requests of a method, only those of one type unless type is null. */
    private List<Map<String, Object>> sent(String method, String type) {
        // A null type matches every request of the method.
        return api.requests(method).stream().filter(r -> type == null || type.equals(r.get("type"))).collect(Collectors.toList());
    }

    /** The root view of a summary tab. */
    private static View tab(AppCompatActivity activity, int pager, int position) {
        // Commits pending pager transactions first. FragmentPagerAdapter tags each page
        // "android:switcher:<pager id>:<position>".
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }

    /**
     * Values are compared as strings, so numbers and strings match. The month must be two ASCII
     * digits.
     */
    private static void assertPeriod(Map<String, Object> request, int type, LocalDate month, int day) {
        assertEquals(String.valueOf(type), String.valueOf(request.get("report_type")));
        assertEquals(String.format(Locale.ENGLISH, "%02d", month.getMonthValue()), request.get("report_month"));
        assertEquals(String.valueOf(month.getYear()), String.valueOf(request.get("report_year")));
        assertEquals(String.valueOf(day), String.valueOf(request.get("report_date")));
    }

    /**
     * Order matches the tiles: distributor lead, converted, visited, retailer activated, visited.
     */
    private static List<String> counts(View task) {
        return Arrays.asList(text(task, R.id.distributorLead), text(task, R.id.distributorConverted), text(task, R.id.distributorVisited),
                text(task, R.id.retailerActivated), text(task, R.id.retailerVisited));
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns each row's view. */
    private static View row(RecyclerView list, int position) {
        // Lays the list out at 1000 by 5000 pixels so holders exist without a window; a row
        // outside that height has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * An adapter not yet set gives an empty list instead of an error.
     */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /**
     * Days 1-7 give 1 and 8-14 give 2; days 22 onward all give 4, e.g. day 30 is (29 / 7) + 1 = 5,
     * capped to 4.
     */
    private static int week(LocalDate d) {
        return Math.min(4, (d.getDayOfMonth() - 1) / 7 + 1);
    }

    /**
     * Week 4 starts on day 22, so day 30's week starts there too.
     */
    private static LocalDate weekStart(LocalDate d) {
        return d.withDayOfMonth(7 * (week(d) - 1) + 1);
    }

    /**
     * The id joins parent and type, e.g. "101" and type 1 give "1011". document_pick_up is "1" for
     * any map longer than "{}".
     */
    private static JsonObject visit(int type, String parent, LocalDate date, String docs, boolean activation, String comments) {
        JsonObject v = new JsonObject();
        v.addProperty("id", parent + type);
        v.addProperty("rm_user_id", "1");
        v.addProperty("type", type);
        v.addProperty("parent_id", parent);
        v.addProperty("date", date.toString());
        v.addProperty("business_update", "1,2");
        v.addProperty("document_pick_up", docs.length() > 2 ? "1" : "0");
        v.add("document_services", new Gson().fromJson(docs, JsonObject.class));
        v.addProperty("comments", comments);
        v.addProperty("activation", activation);
        return v;
    }

    /**
     * One feedback row for the RM with id "1"; the type decides which list shows it.
     */
    private static JsonObject feedback(int type, LocalDate date, String text) {
        JsonObject f = new JsonObject();
        f.addProperty("rm_user_id", "1");
        f.addProperty("type", type);
        f.addProperty("feedback", text);
        f.addProperty("date", date.toString());
        return f;
    }

    /**
     * The id is "5" plus the day of month, e.g. the 3rd gives "53"; no out field is written when
     * out is null.
     */
    private static JsonObject day(LocalDate date, String in, String out) {
        JsonObject a = new JsonObject();
        a.addProperty("id", "5" + date.getDayOfMonth());
        a.addProperty("rm_user_id", "1");
        a.addProperty("date", date.toString());
        a.addProperty("in", in);
        if (out != null) {
            a.addProperty("out", out);
        }
        return a;
    }
}
