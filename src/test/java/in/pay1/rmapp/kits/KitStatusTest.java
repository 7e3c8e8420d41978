/*
 * Robolectric tests that drive the distributor kit status screen, the retailer lists it opens, a
 * retailer's activation status screen and the retailers' activation list, checking what each one
 * renders against seeded data and against the requests recorded by api. seed adds two retailers
 * and an app to the base data. The navigation helpers reach a screen from the Task tab and pick a
 * distributor in the search dialog, waiting on the UI rather than sleeping. The view readers
 * flatten rows into comma-joined strings, so one assertEquals compares a whole tab or list, and
 * icon maps each status image back to its drawable resource name. Each reader that takes a list
 * row goes through row, which idles the main looper and lays the RecyclerView out so that its view
 * holders exist.
 */
package in.pay1.rmapp.kits;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.pay1.rmapp.AppTestCase;
import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Retailer;
import in.pay1.rmapp.ui.activities.ActivationStatusActivity;
import in.pay1.rmapp.ui.activities.DistributorKitStatusActivity;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.RetailerActivationStatusActivity;
import in.pay1.rmapp.ui.activities.ServiceRequestActivity;
import in.pay1.rmapp.ui.fragments.TaskFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Distributor kit status, its drill-down, a retailer's activation status and the
 * retailers' activation list, each reached from the Task tab.
 */
public class KitStatusTest extends AppTestCase {

    /**
     * Task button labels, including the line break and the spaces around it: fromTaskTab compares
     * them with equals, so they must match the button text exactly.
     */
    private static final String KIT_STATUS = "Distributor \n Kit Status";
    private static final String ACTIVATION = "Retailer \n Activation Status";

    /**
     * Adds Rohan Desai under Ravi Telecom (Money Transfer active but not transacting, AEPS flag 0,
     * mATM flag 4) and Farah Sheikh under Shah Mobile Point, with no services or shop name yet;
     * Pooja Nair has joined Pay1 mATM without any of its services.
     */
    @Override
    protected void seed(JsonObject data) {
        // The retailer edits below index into and append to the arrays of the base data, so the
        // positions and ids used here rely on its existing order.
        dayStarted(data);
        // Gives the retailer at index 1 (Pooja Nair, user 302 in the activation list) an app with
        // no services; appWithoutServiceListShowsOnlyItsName depends on this.
        data.getAsJsonArray("retailers").get(1).getAsJsonObject().add("apps", JsonParser.parseString("['Pay1 mATM']"));
        // Rohan Desai, under dist 101: service 1 has flag 1 and is not transacting, service 2 has
        // flag 0 and service 3 has flag 4. These three flags produce the conform, rejected and
        // pending icons checked in serviceFlagsPickStatusIcons.
        data.getAsJsonArray("retailers").add(JsonParser.parseString("{\"_id\": 5, \"id\": \"205\", \"user_id\": \"305\","
                + " \"dist_id\": \"101\", \"name\": \"Rohan Desai\", \"mobile\": \"9830000205\", \"shop_est_name\": \"Desai Stores\","
                + " \"new\": 0, \"services\": [{\"service_id\": \"1\", \"flag\": 1, \"transacting\": 0, \"comment\": \"\"},"
                + " {\"service_id\": \"2\", \"flag\": 0, \"transacting\": 0, \"comment\": \"PAN card missing\"},"
                + " {\"service_id\": \"3\", \"flag\": 4, \"transacting\": 0, \"comment\": \"Device on the way\"}]}"));
        // Farah Sheikh, under dist 102 (Shah Mobile Point, per the request checked in
        // newDistributorReplacesHeaderAndFigures), with an empty shop name and an empty services
        // array.
        data.getAsJsonArray("retailers").add(JsonParser.parseString("{\"_id\": 6, \"id\": \"206\", \"user_id\": \"306\","
                + " \"dist_id\": \"102\", \"name\": \"Farah Sheikh\", \"mobile\": \"9830000206\", \"shop_est_name\": \"\","
                + " \"new\": 0, \"services\": []}"));
    }

    /**
     * Checks the header and both tabs after a pick, and that the first distributorServiceStatus
     * request carried the picked distributor's id.
     */
    @Test
    public void kitStatusShowsPickedDistributorWithUnusedKitsAndActiveRetailers() {
        DistributorKitStatusActivity kits = kitStatusOf("Ravi Telecom");

        assertEquals("Ravi Kumar", text(kits, R.id.DistKit_Dist_Name));
        assertEquals("9820000101", text(kits, R.id.DistKit_Dist_Mo_No));
        // Once a distributor is picked, the search layout is hidden.
        assertEquals(View.GONE, kits.findViewById(R.id.dist_kit_search_layout).getVisibility());
        assertEquals("101", api.requests("distributorServiceStatus").get(0).get("dist_id"));
        // Per service: requests (flag 3/4) and unused kits.
        assertEquals("Pay1 Merchant, Money Transfer 1 5, AEPS 1 4, Pay1 mATM, Micro ATM 1 0",
                figures(kits, R.id.unused_kit_layout));

        // The second tab reuses the same row layout, so figures reads it with the same ids. Its
        // two columns now hold active and transacting counts: Money Transfer 2 1 means Mahesh
        // Gupta and Rohan Desai are active and only Mahesh transacts.
        click(kits.findViewById(R.id.active_retailers_text));
        // Per service: active (flag 1) and transacting retailers.
        assertEquals("Pay1 Merchant, Money Transfer 2 1, AEPS 0 0, Pay1 mATM, Micro ATM 0 0",
                figures(kits, R.id.active_retailers_layout));
    }

    /**
     * Each figure is tappable, and each tap sends one getServiceKitDetail request, checked in
     * order at the end.
     */
    @Test
    public void kitFiguresOpenPlanDialogAndRetailerLists() {
        DistributorKitStatusActivity kits = kitStatusOf("Ravi Telecom");

        // Taps the unused-kit figure 5 of Money Transfer. Its dialog lists plans whose counts add
        // up to that figure: DMT Basic 3 + DMT Pro 2 = 5.
        click(count(kits, R.id.unused_kit_layout, "Money Transfer", R.id.kitUnusedKits));
        // The dialog is filled in after the reply, so the wait is for its total view to exist.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.UnusedKitTotalCount) != null);
        Dialog plans = ShadowDialog.getLatestDialog();
        assertEquals("DMT Basic 3, DMT Pro 2", rows(plans.findViewById(R.id.UnusedKitDialogLayout1)));
        assertEquals("5", ((TextView) plans.findViewById(R.id.UnusedKitTotalCount)).getText().toString());
        click(plans.findViewById(R.id.unusedKitClosetext));
        assertFalse(plans.isShowing());

        // Micro ATM's request figure is 1, which is Rohan Desai's flag 4, so the list that opens
        // holds only him.
        click(count(kits, R.id.unused_kit_layout, "Micro ATM", R.id.kitServiceRequest));
        // The screen opens only after the kit detail reply, hence nextAfterReply rather than next.
        ServiceRequestActivity requests = nextAfterReply(ServiceRequestActivity.class);
        assertEquals("Service Request", requests.getSupportActionBar().getTitle());
        assertEquals("Ravi Telecom", text(requests, R.id.ServiceRequest_Firm_Name));
        assertEquals("All Retailer ( 1 )", text(requests, R.id.type));
        assertEquals("Rohan Desai 9830000205", retailers(requests));

        click(kits.findViewById(R.id.active_retailers_text));
        // On the active tab the kitUnusedKits column holds the transacting count, so this opens
        // the transacting list with its menu removed.
        click(count(kits, R.id.active_retailers_layout, "Money Transfer", R.id.kitUnusedKits));
        ServiceRequestActivity transacting = nextAfterReply(ServiceRequestActivity.class);
        assertEquals("Transacting Retailers", transacting.getSupportActionBar().getTitle());
        assertEquals(0, ((Toolbar) transacting.findViewById(R.id.toolbar)).getMenu().size());
        assertEquals("Mahesh Gupta 9830000201", retailers(transacting));
        // Shows that the three taps map to service id and type: the Money Transfer figures send
        // service 1 and the Micro ATM request figure sends service 3, each with dist 101.
        assertEquals(List.of("1 unused_kit 101", "3 service_request 101", "1 transacting_retailer 101"),
                api.requests("getServiceKitDetail").stream().map(p -> p.get("service_id") + " " + p.get("type") + " " + p.get("dist_id"))
                   .collect(Collectors.toList()));
    }

    /**
     * Zero figures still open their dialog or list, just with nothing in it.
     */
    @Test
    public void figuresWithNothingBehindThemOpenEmpty() {
        DistributorKitStatusActivity kits = kitStatusOf("Ravi Telecom");
        // Micro ATM has no unused kits: after Money Transfer's plans its dialog lists none.
        click(count(kits, R.id.unused_kit_layout, "Money Transfer", R.id.kitUnusedKits));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.UnusedKitTotalCount) != null);
        Dialog plans = ShadowDialog.getLatestDialog();
        click(plans.findViewById(R.id.unusedKitClosetext));
        click(count(kits, R.id.unused_kit_layout, "Micro ATM", R.id.kitUnusedKits));
        // The closed plans dialog still holds an UnusedKitTotalCount view, so without the identity
        // check the wait would pass at once on the old dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != plans && ShadowDialog.getLatestDialog().findViewById(R.id.UnusedKitTotalCount) != null);
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("", rows(none.findViewById(R.id.UnusedKitDialogLayout1)));
        assertEquals("0", ((TextView) none.findViewById(R.id.UnusedKitTotalCount)).getText().toString());

        // AEPS has no active retailers: after Money Transfer's two, its list is empty.
        click(kits.findViewById(R.id.active_retailers_text));
        // On the active tab, kitServiceRequest is the active count: Money Transfer's 2 opens a
        // list of two.
        click(count(kits, R.id.active_retailers_layout, "Money Transfer", R.id.kitServiceRequest));
        assertEquals("All Retailer ( 2 )", text(nextAfterReply(ServiceRequestActivity.class), R.id.type));
        click(count(kits, R.id.active_retailers_layout, "AEPS", R.id.kitServiceRequest));
        assertEquals("All Retailer ( 0 )", text(nextAfterReply(ServiceRequestActivity.class), R.id.type));
    }

    /**
     * Uses the first row of Ravi Telecom's Money Transfer total list, Mahesh Gupta, whose Micro
     * ATM document was rejected.
     */
    @Test
    public void retailerArrowOpensActivationStatusWithRejectedDocumentDialog() {
        ServiceRequestActivity total = totalRetailersOf("Ravi Telecom");
        RecyclerView list = total.findViewById(R.id.recyclerServiceRequest);
        click(row(list, 0).findViewById(R.id.ServiceRequestArrow));
        ActivationStatusActivity status = next(ActivationStatusActivity.class);

        assertEquals("Mahesh Gupta", text(status, R.id.retailer_name));
        assertEquals("Gupta General Store", text(status, R.id.retailer_shop_name));
        assertEquals("9830000201", text(status, R.id.retailer_number));
        // The retailer fields come from the row that was tapped, but the distributor fields appear
        // only after the retailerServiceStatus reply, so the test waits on one of them.
        waitUntil(() -> !text(status, R.id.distributor_name).isEmpty());
        assertEquals("301", api.requests("retailerServiceStatus").get(0).get("ret_user_id"));
        assertEquals("Ravi Telecom", text(status, R.id.distributor_shop_name));
        assertEquals("Ravi Kumar", text(status, R.id.distributor_name));
        assertEquals("9820000101", text(status, R.id.distributor_number));
        // App headings, then service rows, with "-" for a divider. "conform" is the suffix of the
        // drawable name, as icon reads it.
        assertEquals("Pay1 Merchant, Money Transfer:conform, AEPS:pending, -, Pay1 mATM, Micro ATM:rejected",
                statusRows(status));

        click(serviceName(status, "Micro ATM"));
        // The rejected service shows an appcompat AlertDialog, whose title view is found under the
        // appcompat id.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Document Rejected", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The message puts the rejection comment on its first line and the document name on the
        // next.
        assertEquals("Comment : Shop photo is not clear\nShop photo",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The activation list loads from retailerActivationStatusList for the logged-in RM and
     * switches to a separate search list while the search field is non-empty.
     */
    @Test
    public void activationListShowsStatusesSearchesAndOpensRetailer() {
        RetailerActivationStatusActivity list = fromTaskTab(ACTIVATION, RetailerActivationStatusActivity.class);
        RecyclerView statuses = list.findViewById(R.id.activation_status_list);
        waitUntil(() -> statuses.getAdapter() != null);
        assertEquals("1", api.requests("retailerActivationStatusList").get(0).get("rm_user_id"));
        // Five cards: the three base retailers plus the two added by seed.
        assertEquals(5, statuses.getAdapter().getItemCount());
        View gupta = row(statuses, 0);
        assertEquals("Ravi Telecom Mahesh Gupta Gupta General Store 9830000201",
                texts(gupta, R.id.activationStatusDistName, R.id.activationStatusRetailerName,
                        R.id.activationStatusRetailerFirmName, R.id.activationStatusRetailerMobileno));
        assertEquals("Money Transfer:conform, AEPS:rejected, Micro ATM:rejected", chips(gupta));
        assertEquals(View.GONE, list.findViewById(R.id.activation_empty).getVisibility());

        EditText search = list.findViewById(R.id.activation_search);
        // The upper-case query still matches the firm "Mehta Medical", so the expected result
        // shows that matching ignores case.
        search.setText("MEDICAL");
        RecyclerView found = list.findViewById(R.id.activation_search_list);
        // While a query is typed, the search list replaces the status list rather than filtering
        // it.
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(View.GONE, statuses.getVisibility());
        assertEquals("Arjun Mehta Mehta Medical", texts(row(found, 0), R.id.acti_search_name_tv, R.id.acti_search_company_tv));
        assertEquals(1, found.getAdapter().getItemCount());
        click(row(found, 0));
        ActivationStatusActivity mehta = next(ActivationStatusActivity.class);
        waitUntil(() -> !text(mehta, R.id.distributor_name).isEmpty());
        assertEquals("Arjun Mehta", text(mehta, R.id.retailer_name));
        assertEquals("Shah Mobile Point", text(mehta, R.id.distributor_shop_name));
        assertEquals("303", api.requests("retailerServiceStatus").get(0).get("ret_user_id"));

        // Clearing the query brings the full status list back.
        search.setText("");
        assertEquals(View.VISIBLE, statuses.getVisibility());
        click(row(statuses, 1));
        // getNextStartedActivity takes the intent without starting the screen, so this reads the
        // Retailer parcelable that the card passes.
        Retailer nair = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra("retailer");
        assertEquals("302 Pooja Nair Nair Mobiles", nair.userId + " " + nair.name + " " + nair.company);
    }

    /**
     * The same flags draw different icons on the list card and on the status screen. Desai's flags
     * 1, 0 and 4 give conform, rejected, rejected on the card but conform, rejected, pending on
     * the screen.
     */
    @Test
    public void serviceFlagsPickStatusIcons() {
        loggedIn("token-asha");
        // Launched directly rather than through the Task tab.
        RetailerActivationStatusActivity list = launch(RetailerActivationStatusActivity.class, null);
        RecyclerView statuses = list.findViewById(R.id.activation_status_list);
        waitUntil(() -> statuses.getAdapter() != null);
        // Activation list: only flag 1 is confirmed, every other flag shows rejected.
        assertEquals("Money Transfer:rejected", chips(row(statuses, 1)));
        View desai = row(statuses, 3);
        assertEquals("Money Transfer:conform, AEPS:rejected, Micro ATM:rejected", chips(desai));

        // Activation screen: 0 and 5 rejected (only 5 opens the dialog), 1 confirmed, 3 and 4 pending.
        click(desai);
        ActivationStatusActivity status = next(ActivationStatusActivity.class);
        waitUntil(() -> !text(status, R.id.distributor_name).isEmpty());
        assertEquals("Pay1 Merchant, Money Transfer:conform, AEPS:rejected, -, Pay1 mATM, Micro ATM:pending",
                statusRows(status));
        // AEPS here has flag 0, which is rejected but opens no dialog. The latest dialog staying
        // the same object proves nothing new was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        click(serviceName(status, "AEPS"));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * A retailer with an empty services array gets neither chips nor status rows.
     */
    @Test
    public void retailerWithoutServicesShowsOnlyDetails() {
        loggedIn("token-asha");
        RetailerActivationStatusActivity list = launch(RetailerActivationStatusActivity.class, null);
        RecyclerView statuses = list.findViewById(R.id.activation_status_list);
        waitUntil(() -> statuses.getAdapter() != null);
        // Her card, reached by scrolling, is one that showed an earlier retailer: it shows no firm.
        View sheikh = scrolledTo(statuses, 4);
        // The expected value ends with a space because texts joins the name and the empty firm. A
        // recycled card that kept the earlier retailer's firm would fail here.
        assertEquals("Farah Sheikh ", texts(sheikh, R.id.activationStatusRetailerName, R.id.activationStatusRetailerFirmName));
        assertEquals("", chips(sheikh));

        click(sheikh);
        ActivationStatusActivity status = next(ActivationStatusActivity.class);
        waitUntil(() -> !text(status, R.id.distributor_name).isEmpty());
        assertEquals("Shah Mobile Point", text(status, R.id.distributor_shop_name));
        // With no services there are no app headings or dividers either.
        assertEquals("", statusRows(status));
    }

    /**
     * An app the retailer has joined but that has no services is shown as a heading with nothing
     * under it.
     */
    @Test
    public void appWithoutServiceListShowsOnlyItsName() {
        loggedIn("token-asha");
        RetailerActivationStatusActivity list = launch(RetailerActivationStatusActivity.class, null);
        RecyclerView statuses = list.findViewById(R.id.activation_status_list);
        waitUntil(() -> statuses.getAdapter() != null);
        click(row(statuses, 1));
        ActivationStatusActivity status = next(ActivationStatusActivity.class);
        waitUntil(() -> !text(status, R.id.distributor_name).isEmpty());
        // The heading Pay1 mATM follows the divider with no service rows, unlike the Micro ATM row
        // that other retailers get.
        assertEquals("Pay1 Merchant, Money Transfer:pending, -, Pay1 mATM", statusRows(status));
    }

    /**
     * The total list's menu offers three filters. Each one relabels the type view with its count
     * and narrows the rows; the waits cover the update after the tap.
     */
    @Test
    public void serviceRequestMenuFiltersTransactingRetailers() {
        ServiceRequestActivity total = totalRetailersOf("Ravi Telecom");
        assertEquals("Total Retailers", total.getSupportActionBar().getTitle());
        assertEquals("All Retailer ( 2 )", text(total, R.id.type));
        assertEquals("Mahesh Gupta 9830000201, Rohan Desai 9830000205", retailers(total));
        // Three menu items here, while the transacting list built from the active tab has none.
        assertEquals(3, ((Toolbar) total.findViewById(R.id.toolbar)).getMenu().size());

        menu(total, R.id.action_transacting);
        waitUntil(() -> text(total, R.id.type).equals("Transacting ( 1 )"));
        assertEquals("Mahesh Gupta 9830000201", retailers(total));
        menu(total, R.id.action_non_transacting);
        waitUntil(() -> text(total, R.id.type).equals("Non Transacting ( 1 )"));
        assertEquals("Rohan Desai 9830000205", retailers(total));
        menu(total, R.id.action_all);
        waitUntil(() -> text(total, R.id.type).equals("All Retailer ( 2 )"));
        assertEquals("Mahesh Gupta 9830000201, Rohan Desai 9830000205", retailers(total));
    }

    /**
     * Picking a second distributor on the same screen must replace the header and both tabs rather
     * than add to them.
     */
    @Test
    public void newDistributorReplacesHeaderAndFigures() {
        DistributorKitStatusActivity kits = kitStatusOf("Ravi Telecom");
        pick(kits, "Shah Mobile Point");

        assertEquals("Sunita Shah", text(kits, R.id.DistKit_Dist_Name));
        assertEquals("9820000102", text(kits, R.id.DistKit_Dist_Mo_No));
        // Index 1 is the second distributorServiceStatus request, the one sent for the second
        // pick.
        assertEquals("102", api.requests("distributorServiceStatus").get(1).get("dist_id"));
        // Shah Mobile Point's own figures, for example 1 Money Transfer kit unused.
        assertEquals("Pay1 Merchant, Money Transfer 0 1, AEPS 0 0, Pay1 mATM, Micro ATM 0 0",
                figures(kits, R.id.unused_kit_layout));
        click(kits.findViewById(R.id.active_retailers_text));
        assertEquals("Pay1 Merchant, Money Transfer 1 0, AEPS 1 1, Pay1 mATM, Micro ATM 0 0",
                figures(kits, R.id.active_retailers_layout));
    }

    // ---- how the user gets there ----

    /** Opens the Task tab of the main screen, taps the button with this label and runs the screen it starts. */
    private <A extends Activity> A fromTaskTab(String label, Class<A> cls) {
        // Logs in and opens MainActivity.
        loggedIn("token-asha");
        MainActivity main = launch(MainActivity.class, null);
        BottomNavigationView bottom = main.findViewById(R.id.navigation);
        // The Task item is disabled at first, so selecting it before it is enabled would not
        // switch the fragment.
        waitUntil(() -> bottom.getMenu().findItem(R.id.navigation_task).isEnabled());
        bottom.setSelectedItemId(R.id.navigation_task);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home) instanceof TaskFragment);
        RecyclerView tasks = main.findViewById(R.id.recycler_view);
        // Walks every task row. row lays the list out 4000 px tall so that each position has a
        // view holder.
        for (int i = 0; i < tasks.getAdapter().getItemCount(); i++) {
            Button button = row(tasks, i).findViewById(R.id.list_item);
            if (button.getText().toString().equals(label)) {
                click(button);
                // The label matched and the button was tapped; next returns the screen of the
                // requested class.
                return next(cls);
            }
        }
        // Reached only when no task button carries the label.
        throw new AssertionError("no task " + label);
    }

    /**
     * Opens kit status from the Task tab and picks the distributor, so each kit test starts with
     * figures shown.
     */
    private DistributorKitStatusActivity kitStatusOf(String company) {
        DistributorKitStatusActivity kits = fromTaskTab(KIT_STATUS, DistributorKitStatusActivity.class);
        pick(kits, company);
        return kits;
    }

    /** Picks the distributor in the search dialog and waits for its figures. */
    private void pick(DistributorKitStatusActivity kits, String company) {
        // The search dialog opens from this view, and its list is read from the newest dialog.
        click(kits.findViewById(R.id.Dist_Kit_Search));
        Dialog search = ShadowDialog.getLatestDialog();
        RecyclerView list = search.findViewById(R.id.search_list);
        // The search list fills in after a reply. The loop below assumes exactly three
        // distributors and reads only those three rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) {
            View r = row(list, i);
            if (((TextView) r.findViewById(R.id.search_name)).getText().toString().equals(company)) {
                click(r);
                // Returns only once the header firm name equals the picked company, so a second
                // pick waits for the new header rather than the old one.
                waitUntil(() -> text(kits, R.id.DistKit_Firm_Name).equals(company));
                return;
            }
        }
        // Reached only when none of the three rows carries the company name.
        fail("no distributor " + company);
    }

    /** The distributor's Active retailers tab, then its Money Transfer total. */
    private ServiceRequestActivity totalRetailersOf(String company) {
        DistributorKitStatusActivity kits = kitStatusOf(company);
        click(kits.findViewById(R.id.active_retailers_text));
        click(count(kits, R.id.active_retailers_layout, "Money Transfer", R.id.kitServiceRequest));
        return nextAfterReply(ServiceRequestActivity.class);
    }

    /**
     * Waits until a screen start has been queued, which happens only after the tap's server reply,
     * then hands over to next.
     */
    private static <A extends Activity> A nextAfterReply(Class<A> cls) {
        // peekNextStartedActivity leaves the intent queued, so next can still take it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(cls);
    }

    /** Taps a filter of the toolbar's menu, as the overflow entry does. */
    private static void menu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        shadowOf(Looper.getMainLooper()).idle();
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    // ---- what the user sees ----

    /** A tab's rows: app headings and "service first second" per service. */
    private static String figures(Activity a, int layoutId) {
        // Heading rows have no kitServiceName, so they are read by serviceName alone. Service rows
        // give name, first and second figure, e.g. "Money Transfer 1 5".
        ViewGroup rows = a.findViewById(layoutId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            TextView name = r.findViewById(R.id.kitServiceName);
            out.add(name == null ? texts(r, R.id.serviceName) : texts(r, R.id.kitServiceName, R.id.kitServiceRequest, R.id.kitUnusedKits));
        }
        return String.join(", ", out);
    }

    /** One of the two counts of a service's row in a tab. */
    private static View count(Activity a, int layoutId, String service, int countId) {
        // Matches on kitServiceName, so heading rows, which lack it, are skipped. Returns the
        // chosen figure view of the first row with that service name.
        ViewGroup rows = a.findViewById(layoutId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.kitServiceName);
            if (name != null && name.getText().toString().equals(service)) {
                return rows.getChildAt(i).findViewById(countId);
            }
        }
        // Reached only when no row carries the service name.
        throw new AssertionError("no row " + service);
    }

    /** The unused-kit dialog's rows: "plan count". */
    private static String rows(ViewGroup rows) {
        // Each dialog row gives "plan count", e.g. "DMT Basic 3"; an empty layout gives "".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(texts(rows.getChildAt(i), R.id.unusedDialogPlan, R.id.unusedDialogKitCount));
        }
        return String.join(", ", out);
    }

    /**
     * Reads every row of the retailer list as "name mobile", e.g. "Mahesh Gupta 9830000201",
     * joined with ", ". Each row goes through row, which needs it laid out.
     */
    private static String retailers(ServiceRequestActivity a) {
        RecyclerView list = a.findViewById(R.id.recyclerServiceRequest);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(texts(row(list, i), R.id.ServiceRequestName, R.id.ServiceRequestMobile));
        }
        return String.join(", ", out);
    }

    /** The activation screen's rows: app headings, "service:icon" and "-" for a divider. */
    private static String statusRows(ActivationStatusActivity a) {
        // A bare TextView child is an app heading, a child holding serviceName is a service row,
        // and anything else is shown as "-".
        ViewGroup rows = a.findViewById(R.id.ActivationStatusLayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (r instanceof TextView) {
                out.add(((TextView) r).getText().toString());
            } else if (r.findViewById(R.id.serviceName) != null) {
                // The status image's drawable is mapped back to its resource name by icon.
                out.add(texts(r, R.id.serviceName) + ":" + icon(((ImageView) r.findViewById(R.id.serviceStatus)).getDrawable()));
            } else {
                out.add("-");
            }
        }
        return String.join(", ", out);
    }

    /**
     * Returns the service's name TextView of the first matching row on the activation screen. That
     * view is the tap target that opens the rejection dialog, and AssertionError is thrown when no
     * row carries the name.
     */
    private static View serviceName(ActivationStatusActivity a, String service) {
        ViewGroup rows = a.findViewById(R.id.ActivationStatusLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.serviceName);
            if (name != null && name.getText().toString().equals(service)) {
                return name;
            }
        }
        throw new AssertionError("no service " + service);
    }

    /** The service chips of an activation list card: "service:icon". */
    private static String chips(View card) {
        // Each child of the card's service layout is a TextView whose start-side compound
        // drawable, index 0 of getCompoundDrawables, is its status icon.
        ViewGroup flow = card.findViewById(R.id.retailerServiceLayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            TextView chip = (TextView) flow.getChildAt(i);
            out.add(chip.getText() + ":" + icon(chip.getCompoundDrawables()[0]));
        }
        return String.join(", ", out);
    }

    /** "conform", "pending" or "rejected" for the ic_activation_status_* drawables. */
    private static String icon(Drawable d) {
        // A missing icon reads as "none" rather than failing.
        if (d == null) {
            return "none";
        }
        // Robolectric's drawable shadow keeps the resource id the drawable was loaded from. The
        // entry name minus its prefix gives the status, e.g. ic_activation_status_pending becomes
        // pending.
        String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
        return name.replace("ic_activation_status_", "");
    }

    /**
     * Joins the text of each id under root with single spaces, in the order given. Every id must
     * be a TextView present under root, and an empty text still adds its separator.
     */
    private static String texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) root.findViewById(id)).getText().toString());
        }
        return String.join(" ", out);
    }

    /** A list row after a layout pass. */
    private static View row(RecyclerView list, int position) {
        // Pending main-looper work, such as a new adapter or data, runs first. Then a measure and
        // layout at a fixed 1080 by 4000 px bind view holders, since none exist before a layout
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null for a position that has no bound holder,
        // so a row outside the laid-out height fails here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
