/*
 * Robolectric tests of the Task tab's four jobs (distributor visit, retailer visit, field visit
 * and other task) that check both what each screen shows and what it sends; api.requests(name)
 * returns the recorded parameter maps of each call by that name. fromTaskTab opens the home
 * screen, waits for the day's state, switches to the Task tab and taps the labelled button,
 * leaving the home screen in the main field. pick and row find entries in search dialogs and
 * lists, settle waits so that a request's absence can be asserted, and dayFigures opens the
 * check-out screen to read the day's counters that submitted visits raise.
 */
package in.pay1.rmapp.visits;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import in.pay1.rmapp.AppTestCase;
import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Retailer;
import in.pay1.rmapp.ui.activities.CheckOutActivity;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.search.RetailerSearch;
import in.pay1.rmapp.ui.activities.tasks.DistributorVisitActivity;
import in.pay1.rmapp.ui.activities.tasks.FieldVisitActivity;
import in.pay1.rmapp.ui.activities.tasks.OtherTaskActivity;
import in.pay1.rmapp.ui.activities.tasks.RetailerVisitActivity;
import in.pay1.rmapp.utilities.Utils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The visit, field-visit and other-task jobs of the Task tab, against the API stand-in. */
public class VisitsTest extends AppTestCase {

    /**
     * The error text that required fields must show when submitted empty or blank.
     */
    private static final String REQUIRED = "This field is required";

    /**
     * Set only by fromTaskTab; tests that launch a screen directly leave it unset, so only code
     * after a fromTaskTab call may read it.
     */
    private MainActivity main;

    @Override
    protected void seed(JsonObject data) {
        dayStarted(data);
    }

    @Test
    public void distributorVisitShowsGraphsAndSendsVisit() {
        loggedIn("token-asha");
        DistributorVisitActivity visit = fromTaskTab("Distributor Visit", DistributorVisitActivity.class);
        click(visit.findViewById(R.id.firm_name));
        pick("Ravi Telecom");
        assertEquals("Ravi Telecom", text(visit, R.id.firm_name));
        waitUntil(() -> !api.requests("dashboardDistributor").isEmpty());
        // The dashboard request carries the picked distributor's id, "101", as dist_id.
        assertEquals("101", api.requests("dashboardDistributor").get(0).get("dist_id"));

        // Ravi Telecom sells Money Transfer and AEPS: one graph page each; the market chart holds
        // the primary and secondary lines, and the totals are their sums.
        ViewPager pager = visit.findViewById(R.id.viewPager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup status = visit.findViewById(R.id.market_status);
        // The market chart is taken as the last child of market_status, so adding views after it
        // breaks this lookup.
        LineData market = ((LineChart) status.getChildAt(status.getChildCount() - 1)).getData();
        assertEquals(2, market.getDataSetCount());
        // Each total is shortAmount of the sum of all Y values in its line: set 0 for primary, set
        // 1 for secondary.
        assertEquals(Utils.shortAmount(sum(market, 0)), text(visit, R.id.total_primary));
        assertEquals(Utils.shortAmount(sum(market, 1)), text(visit, R.id.total_secondary));
        assertPage(pager, "Money Transfer", "Active Retailer");
        // In the background the system parcels the screen's saved state, the pages' graphs with
        // it; the screen made again from that parcel shows the same graph.
        Bundle state = new Bundle();
        // Saving and then round-tripping through a real Parcel forces every saved value to be
        // written and read back, so state that cannot be parcelled fails here and not only on a
        // device.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(visit, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel starts at
        // its end.
        parcel.setDataPosition(0);
        DistributorVisitActivity again = Robolectric.buildActivity(DistributorVisitActivity.class)
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        // The first fragment of the rebuilt screen is its first graph page.
        View page = again.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Money Transfer", ((TextView) page.findViewById(R.id.graphName)).getText().toString());
        // The rebuilt page must show the same first value as the original pager's first page.
        assertEquals(((TextView) pager.getChildAt(0).findViewById(R.id.valueOne)).getText().toString(),
                ((TextView) page.findViewById(R.id.valueOne)).getText().toString());

        // Business updates and pickups are the masterServices list.
        ViewGroup business = visit.findViewById(R.id.business_update);
        // One checkbox for each of the three services in masterServices.
        assertEquals(3, business.getChildCount());
        click(visit.findViewById(R.id.check_business));
        // Ticks the business box at index 1; the request below sends it as "2".
        click(business.getChildAt(1));
        click(visit.findViewById(R.id.check_documents));
        ((EditText) ((ViewGroup) visit.findViewById(R.id.doc_pickup)).getChildAt(0).findViewById(R.id.docCount)).setText("2");
        ((EditText) visit.findViewById(R.id.comments)).setText("Stock is fine");
        click(visit.findViewById(R.id.button_submit));

        waitUntil(visit::isFinishing);
        assertEquals("Visit saved", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = api.requests("retailerDistributorVisit").get(0);
        // Type 1 marks a distributor visit; the retailer visit below sends 2.
        assertEquals(1L, sent.get("type"));
        assertEquals("101", sent.get("parent_id"));
        assertEquals("2", sent.get("business_update"));
        assertEquals("1:2", sent.get("document_services"));
        assertEquals("Stock is fine", sent.get("comments"));
        // The saved visit and its two documents raise the day's counters on the check-out screen.
        CheckOutActivity day = dayFigures();
        assertEquals("1", text(day, R.id.EndDaydistributorVisited));
        assertEquals("2", text(day, R.id.EndDayreportTotalDocCount));
    }

    @Test
    public void distributorVisitChecksItsGroupsBeforeSending() {
        loggedIn("token-asha");
        DistributorVisitActivity visit = launch(DistributorVisitActivity.class, null);
        click(visit.findViewById(R.id.firm_name));
        pick("Shah Mobile Point");
        // The form stays disabled until the picked distributor's dashboard has arrived.
        waitUntil(() -> visit.findViewById(R.id.check_business).isEnabled());

        click(visit.findViewById(R.id.check_business));
        // The business group is ticked with no box chosen, so submitting only shows a toast.
        click(visit.findViewById(R.id.button_submit));
        assertEquals("At-least one business should be selected", ShadowToast.getTextOfLatestToast());
        click(visit.findViewById(R.id.check_documents));
        // The third document row is given a count that is not a number.
        EditText count = ((ViewGroup) visit.findViewById(R.id.doc_pickup)).getChildAt(2).findViewById(R.id.docCount);
        count.setText("abc");
        click(visit.findViewById(R.id.button_submit));
        assertEquals("Invalid", count.getError().toString());
        // Unticking the documents group clears its rows and errors.
        click(visit.findViewById(R.id.check_documents));
        assertNull(count.getError());
        assertEquals("", count.getText().toString());
        settle();
        // None of the rejected submits may have reached the server.
        assertTrue(api.requests("retailerDistributorVisit").isEmpty());
    }

    @Test
    public void distributorDashboardFailureClosesTheSpinner() {
        loggedIn("token-asha");
        DistributorVisitActivity visit = launch(DistributorVisitActivity.class, null);
        click(visit.findViewById(R.id.firm_name));
        Dialog search = searchDialog();
        RecyclerView list = search.findViewById(R.id.search_list);
        waitUntil(() -> row(list, R.id.search_name, "Ravi Telecom") != null);
        // Stopping the server before the tap makes the dashboard request fail.
        api.stop();
        click(row(list, R.id.search_name, "Ravi Telecom"));
        // The dashboard request fails: the spinner closes and the form stays locked.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(visit.findViewById(R.id.check_business).isEnabled());
    }

    @Test
    public void masterServicesIsFetchedOnceAndCached() {
        loggedIn("token-asha");
        DistributorVisitActivity first = launch(DistributorVisitActivity.class, null);
        waitUntil(() -> ((ViewGroup) first.findViewById(R.id.business_update)).getChildCount() == 3);
        // The fetched service list is cached in preferences under "serviceList".
        assertTrue(prefs().getString("serviceList", "").contains("Micro ATM"));

        RetailerVisitActivity second = launch(RetailerVisitActivity.class, null);
        ViewGroup boxes = second.findViewById(R.id.businessUpdate);
        // The second screen builds its boxes from that cache in the same order, AEPS at index 1.
        assertEquals(3, boxes.getChildCount());
        assertEquals("AEPS", ((TextView) boxes.getChildAt(1)).getText().toString());
        settle();
        // After settling, still only one masterServices request was made across both screens.
        assertEquals(1, api.requests("masterServices").size());
    }

    @Test
    public void retailerVisitShowsKnownRetailerGraphsAndSendsVisit() {
        loggedIn("token-asha");
        RetailerVisitActivity visit = fromTaskTab("Retailer Visit", RetailerVisitActivity.class);
        // The all-distributors search is hidden on this screen; the retailer list depends on the
        // distributor picked first.
        assertEquals(View.GONE, visit.findViewById(R.id.retailer_search).getVisibility());
        click(visit.findViewById(R.id.firm_name));
        pick("Ravi Telecom");
        click(visit.findViewById(R.id.retailer_name));
        pick("Gupta General Store");
        // The retailer list is requested for the chosen distributor's id.
        assertEquals("101", api.requests("masterRetailer").get(0).get("dist_id"));
        // The picked retailer reads as name, " / ", then mobile number.
        assertEquals("Gupta General Store / 9830000201", text(visit, R.id.retailer_name));
        assertEquals(View.VISIBLE, visit.findViewById(R.id.retailer_old).getVisibility());
        // A known retailer shows the old-retailer section and hides the new-retailer fields.
        assertEquals(View.GONE, visit.findViewById(R.id.retailer_new).getVisibility());

        // Its dashboard: one page for the one service it sells, without the retailer count.
        ViewPager pager = visit.findViewById(R.id.viewPager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals("201", api.requests("dashboardRetailer").get(0).get("ret_id"));
        assertEquals(1, pager.getAdapter().getCount());
        // A retailer's page leaves labelTwo empty where a distributor's page shows "Active
        // Retailer".
        assertPage(pager, "Money Transfer", "");

        click(((ViewGroup) visit.findViewById(R.id.businessUpdate)).getChildAt(0));
        // Tapping the third document box with no count entered sends "3:1".
        click(((ViewGroup) visit.findViewById(R.id.docPickUp)).getChildAt(2));
        ((EditText) visit.findViewById(R.id.comments)).setText("Wants mATM");
        click(visit.findViewById(R.id.button_submit));

        waitUntil(visit::isFinishing);
        assertEquals("Visit saved", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = api.requests("retailerDistributorVisit").get(0);
        assertEquals(2L, sent.get("type"));
        assertEquals("201", sent.get("parent_id"));
        assertEquals("1", sent.get("business_update"));
        assertEquals("3:1", sent.get("document_services"));
        // A known retailer sends an empty shop_ownership.
        assertEquals("", sent.get("shop_ownership"));
        CheckOutActivity day = dayFigures();
        assertEquals("1", text(day, R.id.EndDayretailerVisited));
        // Visiting a known retailer does not count as an activation.
        assertEquals("0", text(day, R.id.EndDayretailerActivated));
    }

    @Test
    public void newRetailerNeedsShopDetailsAndItsFirstVisitActivates() {
        loggedIn("token-asha");
        RetailerVisitActivity visit = launch(RetailerVisitActivity.class, null);
        click(visit.findViewById(R.id.firm_name));
        pick("Ravi Telecom");
        click(visit.findViewById(R.id.retailer_name));
        pick("Nair Mobiles");
        assertEquals(View.VISIBLE, visit.findViewById(R.id.retailer_new).getVisibility());
        // No shop ownership is chosen at first, so getCheckedRadioButtonId returns -1.
        assertEquals(-1, ((RadioGroup) visit.findViewById(R.id.radio_shop)).getCheckedRadioButtonId());

        // Only ownership is chosen, so submitting shows a snackbar naming all three required
        // choices.
        click(((ViewGroup) visit.findViewById(R.id.radio_shop)).getChildAt(1));
        click(visit.findViewById(R.id.button_submit));
        waitUntil(() -> visit.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Select shop ownership, nature and area of business of the new retailer",
                text(visit, com.google.android.material.R.id.snackbar_text));

        // The other two choices are found by plain numeric ids, not R.id values; after tapping
        // them the request carries nature and area of business.
        click(visit.findViewById(103));
        click(visit.findViewById(152));
        click(visit.findViewById(R.id.button_submit));
        waitUntil(visit::isFinishing);
        assertEquals("Retailer activated", ShadowToast.getTextOfLatestToast());
        // The request read is the second one recorded for this call.
        Map<String, Object> sent = api.requests("retailerDistributorVisit").get(1);
        assertEquals("Rented", sent.get("shop_ownership"));
        assertEquals("Medical Store", sent.get("nature_of_business"));
        assertEquals("Market Area", sent.get("area_of_business"));
        assertEquals("1", text(dayFigures(), R.id.EndDayretailerActivated));

        // Once activated it is a known retailer.
        RetailerVisitActivity again = launch(RetailerVisitActivity.class, null);
        click(again.findViewById(R.id.firm_name));
        pick("Ravi Telecom");
        click(again.findViewById(R.id.retailer_name));
        pick("Nair Mobiles");
        assertEquals(View.VISIBLE, again.findViewById(R.id.retailer_old).getVisibility());
    }

    @Test
    public void retailerSearchOfAllDistributorsAsksTheServerFromFourCharacters() {
        loggedIn("token-asha");
        RetailerVisitActivity host = launch(RetailerVisitActivity.class, null);
        Retailer[] picked = new Retailer[1];
        // Distributor id "0" opens the search over all distributors; the callback keeps the picked
        // retailer.
        new RetailerSearch(host, "0", (dialog, item) -> picked[0] = item).show();
        // Its refresh, run on opening as on a pull, sends nothing and stops the spinner.
        assertFalse(((SwipeRefreshLayout) searchDialog().findViewById(R.id.search_refresh)).isRefreshing());
        EditText box = searchDialog().findViewById(R.id.search_text);
        // Three characters send no request; settle gives any request time to appear before
        // checking.
        box.setText("Gup");
        settle();
        assertTrue(api.requests("masterRetailer").isEmpty());

        // The fourth character sends the search, with the typed text and dist_id "0".
        box.setText("Gupt");
        pick("Gupta General Store");
        assertEquals("0", api.requests("masterRetailer").get(0).get("dist_id"));
        assertEquals("Gupt", api.requests("masterRetailer").get(0).get("search"));
        assertEquals("201", picked[0].retId);
    }

    @Test
    public void fieldVisitSendsChildRmAndAreaWithTheDaysAttendance() {
        loggedIn("token-asha");
        FieldVisitActivity visit = fromTaskTab("Field Visit \n with RM", FieldVisitActivity.class);
        click(visit.findViewById(R.id.rm_child));
        pick("Vikram Singh");
        assertEquals("Vikram Singh", text(visit, R.id.rm_child));
        ((EditText) visit.findViewById(R.id.rm_area)).setText("Thane West");
        click(visit.findViewById(R.id.button_submit));

        waitUntil(visit::isFinishing);
        assertEquals("Field visit saved", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = api.requests("updateRMVisit").get(0);
        // The attendance_id comes from the day's state the home screen stored while fromTaskTab
        // waited.
        assertEquals("503", sent.get("attendance_id"));
        // The picked child RM is sent by its id, "2".
        assertEquals("2", sent.get("rm_visit_child_id"));
        assertEquals("Thane West", sent.get("rm_visit_area"));
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        loggedIn("token-asha");
        FieldVisitActivity visit = launch(FieldVisitActivity.class, null);
        click(visit.findViewById(R.id.button_submit));
        // Submitting with every field empty marks the area as required.
        assertEquals(REQUIRED, ((EditText) visit.findViewById(R.id.rm_area)).getError().toString());
        // An area without a child RM is not sent either.
        ((EditText) visit.findViewById(R.id.rm_area)).setText("Thane");
        click(visit.findViewById(R.id.button_submit));
        // With the area filled its error clears, yet no request is made because no child RM is
        // chosen.
        assertNull(((EditText) visit.findViewById(R.id.rm_area)).getError());

        OtherTaskActivity task = launch(OtherTaskActivity.class, null);
        ((EditText) task.findViewById(R.id.comments)).setText("   ");
        click(task.findViewById(R.id.button_submit));
        assertEquals(REQUIRED, ((EditText) task.findViewById(R.id.comments)).getError().toString());
        settle();
        assertTrue(api.requests("updateRMVisit").isEmpty());
        assertTrue(api.requests("feedback").isEmpty());
    }

    @Test
    public void otherTaskAndFeedbackAreSentAndOtherTasksShowInTheTaskReport() {
        loggedIn("token-asha");
        OtherTaskActivity feedback = fromTaskTab("Other Tasks", OtherTaskActivity.class);
        ((Spinner) feedback.findViewById(R.id.spinType)).setSelection(1);
        ((EditText) feedback.findViewById(R.id.comments)).setText("The app is slow on 2G");
        click(feedback.findViewById(R.id.button_submit));
        waitUntil(feedback::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        OtherTaskActivity task = fromTaskTab("Other Tasks", OtherTaskActivity.class);
        ((EditText) task.findViewById(R.id.comments)).setText("Bank visit for KYC camp");
        click(task.findViewById(R.id.button_submit));
        waitUntil(task::isFinishing);
        assertEquals("Task saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, api.requests("feedback").get(0).get("type"));
        assertEquals(2L, api.requests("feedback").get(1).get("type"));
        assertEquals("Bank visit for KYC camp", api.requests("feedback").get(1).get("feedback"));

        // The task report lists the other task, not the feedback.
        BottomNavigationView bottom = main.findViewById(R.id.navigation);
        waitUntil(() -> bottom.getMenu().findItem(R.id.navigation_reports).isEnabled());
        bottom.setSelectedItemId(R.id.navigation_reports);
        waitUntil(() -> main.findViewById(R.id.recycleTaskComments) != null
                && row(main.findViewById(R.id.recycleTaskComments), R.id.reportTaskCommentTxt, "Bank visit for KYC camp") != null);
        // Exactly one row: the feedback of type 1 is left out of the task report.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycleTaskComments)).getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** Opens the Task tab of the home screen and taps the button with this label. */
    private <A extends Activity> A fromTaskTab(String label, Class<A> cls) {
        // Stored in main so that tests can return to the home screen after the task screen closes.
        main = launch(MainActivity.class, null);
        BottomNavigationView bottom = main.findViewById(R.id.navigation);
        // The home screen's check state (128) stores the day's attendance_id.
        waitUntil(() -> bottom.getMenu().findItem(R.id.navigation_reports).isEnabled());
        bottom.setSelectedItemId(R.id.navigation_task);
        // The Task fragment's list is polled for until it exists and is a RecyclerView.
        waitUntil(() -> main.findViewById(R.id.recycler_view) instanceof RecyclerView);
        View button = row(main.findViewById(R.id.recycler_view), R.id.list_item, label);
        // The label is the failure message, naming the button that was not found.
        assertNotNull(label, button);
        click(button);
        return next(cls);
    }

    /** The day's figures, as the check-out screen shows them. */
    private static CheckOutActivity dayFigures() {
        CheckOutActivity day = launch(CheckOutActivity.class, null);
        // The figures are read only after the check-out button is enabled.
        waitUntil(() -> day.findViewById(R.id.button_check_out).isEnabled());
        return day;
    }

    private static void assertPage(ViewPager pager, String service, String labelTwo) {
        // Checks only the first page, the pager's child at index 0.
        View page = pager.getChildAt(0);
        assertEquals(service, ((TextView) page.findViewById(R.id.graphName)).getText().toString());
        assertEquals(labelTwo, ((TextView) page.findViewById(R.id.labelTwo)).getText().toString());
        LineData graph = ((LineChart) page.findViewById(R.id.line_chart)).getData();
        // The page's first value is shortAmount of the sum of its line's Y values.
        assertEquals(Utils.shortAmount(sum(graph, 0)), ((TextView) page.findViewById(R.id.valueOne)).getText().toString());
    }

    private static Dialog searchDialog() {
        // Of the dialogs still showing that hold a search list, reduce keeps the last one; with
        // none it fails the test.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.search_list) != null)
                .reduce((a, b) -> b).orElseThrow(() -> new AssertionError("no search dialog"));
    }

    /** Taps the row with this name in the open search dialog, once the rows have come. */
    private static void pick(String name) {
        Dialog dialog = searchDialog();
        RecyclerView list = dialog.findViewById(R.id.search_list);
        waitUntil(() -> row(list, R.id.search_name, name) != null);
        click(row(list, R.id.search_name, name));
        // Picking a row must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The row of a list whose text view `id` reads `text` (the view itself for a task button). */
    private static View row(RecyclerView list, int id, String text) {
        // Under Robolectric a RecyclerView has no child rows until it is measured and laid out;
        // the 720 by 1280 size decides which rows exist, so a row off that area is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) {
                // For a task button the matching TextView itself is returned, otherwise the whole
                // row.
                return id == R.id.list_item ? t : list.getChildAt(i);
            }
        }
        return null;
    }

    /** Gives any request the app sent time to come back. */
    private static void settle() {
        // A fixed 300 ms pause, polled through waitUntil so that pending work keeps running while
        // it waits.
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static float sum(LineData data, int set) {
        float sum = 0;
        // Adds the Y of every entry in the chosen data set; an empty set sums to 0.
        for (int i = 0; i < data.getDataSetByIndex(set).getEntryCount(); i++) {
            sum += data.getDataSetByIndex(set).getEntryForIndex(i).getY();
        }
        return sum;
    }
}
