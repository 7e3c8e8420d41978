/*
 * Robolectric tests that drive the Task tab and the distributor lead screens and check what they
 * show and what they send to the API. Each test logs in through the base class, launches
 * MainActivity, switches to the Task tab and reaches My leads (DistributorLead) through its first
 * button. The new-lead form (DistributorLeadNew) and the lead details screen (DistributorInfo) are
 * opened from My leads. Rows are read by measuring RecyclerViews, choices are made by tapping
 * MaterialDialog rows and setting DatePickerDialogs, and sent data is checked from the last
 * recorded request of each API method. The leadsScreen field is shared by the helpers: openLeads
 * sets it, openForm and openInfo pause it, and backToLeads resumes it, so they must run in that
 * order.
 */
package in.pay1.rmapp.leads;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.pay1.rmapp.AppTestCase;
import in.pay1.rmapp.R;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.ui.activities.DistributorKitStatusActivity;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.RetailerActivationStatusActivity;
import in.pay1.rmapp.ui.activities.tasks.DistributorInfo;
import in.pay1.rmapp.ui.activities.tasks.DistributorLead;
import in.pay1.rmapp.ui.activities.tasks.DistributorLeadNew;
import in.pay1.rmapp.ui.activities.tasks.DistributorVisitActivity;
import in.pay1.rmapp.ui.activities.tasks.FieldVisitActivity;
import in.pay1.rmapp.ui.activities.tasks.OtherTaskActivity;
import in.pay1.rmapp.ui.activities.tasks.RetailerVisitActivity;
import in.pay1.rmapp.ui.fragments.TaskFragment;
import in.pay1.rmapp.utilities.PermissionHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Task tab, My leads, new, replacement and updated leads, and the distributor search. */
public class LeadsTest extends AppTestCase {

    /**
     * Error text the forms set on an empty required field. It is compared with
     * String.valueOf(getError()), so a field with no error reads as "null" and fails the match.
     */
    private static final String REQUIRED = "This field is required";

    /**
     * Robolectric's application, used for resources, colours, granted permissions and the queue of
     * started activities through shadowOf(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the My leads screen. It is null until openLeads runs, and only openForm,
     * openInfo and backToLeads use it afterwards.
     */
    private ActivityController<DistributorLead> leadsScreen;

    /** A third lead of RM 1, whose phone is the registered mobile of distributor 102 (Shah Mobile Point); a session of RM 3. */
    @Override
    protected void seed(JsonObject data) {
        // RM 3's session, which lets the no-list search test log in with token-meena.
        data.getAsJsonArray("sessions").add(JsonParser.parseString("{token: 'token-meena', rm_user_id: '3', login_id: '3'}"));
        // Status '1' is the value a New lead sends (see the check after the form submit), so this
        // lead passes the "Status - New" filter. Its follow-up two days out puts it between Verma
        // Traders (tomorrow) and Kulkarni Agencies in the earliest-follow-up sort. Its pin 400001
        // puts it first in the pin sort.
        data.getAsJsonArray("leads").add(JsonParser.parseString("{id: '403', rm_user_id: '1', name: 'Imran Shah',"
                + " phone: '9820000102', pin_code: '400001', shop_name: 'Mobile Hub', current_business: 'Recharge',"
                + " followup_date: 'today+2', followup_remark: '', status: '1', lead_type: 0, dist_id: '',"
                + " converted_dist_id: '', converted_date: '', creation_date: 'today-3'}"));
    }

    // ---- jobs ----

    @Test
    public void taskTabHasOneButtonPerTaskEachOpeningItsScreen() {
        // Parent id "-1" keeps all seven task buttons; the parent-RM test shows that "1" drops
        // one.
        List<Button> buttons = taskButtons(taskTab("-1"));
        String[] tasks = app.getResources().getStringArray(R.array.task_list);
        // Screens listed in the same order as the buttons and the task_list strings.
        Class<?>[] screens = {DistributorLead.class, DistributorVisitActivity.class, FieldVisitActivity.class,
                RetailerVisitActivity.class, OtherTaskActivity.class, RetailerActivationStatusActivity.class,
                DistributorKitStatusActivity.class};
        assertEquals(7, buttons.size());
        // Index 2 is the field-visit button, which exists only for this parent id.
        assertEquals("Field Visit \n with RM", buttons.get(2).getText().toString());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(tasks[i], buttons.get(i).getText().toString());
            click(buttons.get(i));
            // getNextStartedActivity removes the intent it returns from the queue, so each pass
            // sees only the intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myLeadsShowsStatusColoursReplacementMarkCallsAndRefreshes() {
        DistributorLead leads = openLeads();
        // Three leads come from the seeded data, including lead 403 (Mobile Hub).
        assertEquals(Arrays.asList("Kulkarni Agencies", "Mobile Hub", "Verma Traders"), firms(leads));
        List<View> rows = rows(leads.findViewById(R.id.recycler_view));
        View kulkarni = rows.get(0);
        View verma = rows.get(2);
        // Kulkarni's status label is "New", in the grey text colour.
        assertEquals("New", label(kulkarni, R.id.dist_stat));
        assertEquals(app.getColor(R.color.greyText), colour(kulkarni));
        // Only Kulkarni carries the replacement mark in the seeded data; Verma does not.
        assertEquals(View.VISIBLE, kulkarni.findViewById(R.id.replace_indicator).getVisibility());
        assertEquals("Hot", label(verma, R.id.dist_stat));
        assertEquals(app.getColor(R.color.status_hot), colour(verma));
        assertEquals(View.GONE, verma.findViewById(R.id.replace_indicator).getVisibility());
        assertEquals("400069", label(verma, R.id.dist_area));
        // Verma's follow-up date, in the display format built by shown().
        assertEquals(shown(LocalDate.now().plusDays(1)), label(verma, R.id.dist_date));

        // Call: refused, nothing is dialled and Settings is offered; once granted there, a tap dials.
        click(verma.findViewById(R.id.call_button));
        // Without CALL_PHONE, a tap asks for the permission with the helper's request code instead
        // of dialling.
        ShadowActivity.PermissionsRequest asked = shadowOf(leads).getLastRequestedPermission();
        assertEquals(PermissionHelper.REQUEST_PERMISSIONS, asked.requestCode);
        assertArrayEquals(new String[]{CALL_PHONE}, asked.requestedPermissions);
        // Clears queued intents so that the assertNull below checks only what the denial starts.
        shadowOf(app).clearNextStartedActivities();
        // Robolectric does not answer permission requests, so the test delivers the refusal to the
        // activity itself.
        leads.onRequestPermissionsResult(PermissionHelper.REQUEST_PERMISSIONS, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs anything the callback posted to the main looper, such as the Settings dialog,
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("Press OK to go to Settings to enable the call permission of RmApp",
                ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        settings.dismiss();
        // Grants the permission on the application shadow, so the next tap passes the permission
        // check.
        shadowOf(app).grantPermissions(CALL_PHONE);
        click(verma.findViewById(R.id.call_button));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is Verma's lead phone, as in the seed data.
        assertEquals("tel:9840000401", call.getDataString());

        SwipeRefreshLayout swipe = leads.findViewById(R.id.lead_swipe);
        // Takes the request count before the pull, so the wait below needs exactly one new load.
        int sent = api.requests("myAllLead").size();
        pull(swipe);
        waitUntil(() -> api.requests("myAllLead").size() == sent + 1 && !swipe.isRefreshing());
        // The reload brings back the same three leads.
        assertEquals(3, firms(leads).size());
    }

    @Test
    public void newLeadIsSentWithThePickedValuesAndListed() {
        DistributorLead leads = openLeads();
        // The action_new button of the FAB menu opens an empty new-lead form.
        DistributorLeadNew form = openForm(leads, R.id.action_new);
        fillForm(form, "Anil Desai", "Desai Mobiles", "9811122233", "400050");
        click(form.findViewById(R.id.dist_business));
        choose("Medical Store");
        click(form.findViewById(R.id.dist_follow_up));
        pickDate(LocalDate.now().plusDays(5));
        // The form shows the picked day in the display format.
        assertEquals(shown(LocalDate.now().plusDays(5)), text(form, R.id.dist_follow_up));
        click(form.findViewById(R.id.dist_status));
        choose("Hot");
        ((EditText) form.findViewById(R.id.dist_comments)).setText("Visit on Monday");
        click(form.findViewById(R.id.button_submit));
        // The form finishes only after the create call has succeeded.
        waitUntil(form::isFinishing);

        assertEquals("Lead created", ShadowToast.getTextOfLatestToast());
        // Hot is sent as status "2". The follow-up is sent in ISO form (yyyy-MM-dd, from
        // LocalDate.toString), not the display form. lead_type is compared as a Long because
        // assertSent uses equals. A new lead sends an empty dist_id.
        assertSent(last("createRetDistNewLeads"), "name", "Anil Desai", "shop_name", "Desai Mobiles", "mobile", "9811122233",
                "pin_code", "400050", "current_business", "Medical Store", "followup_date", LocalDate.now().plusDays(5).toString(),
                "followup_remark", "Visit on Monday", "status", "2", "lead_type", 0L, "dist_id", "");

        // Resuming My leads triggers a fresh load that includes the lead just created.
        backToLeads();
        // The new lead is listed first.
        assertEquals("Desai Mobiles", firms(leads).get(0));
        View row = rows(leads.findViewById(R.id.recycler_view)).get(0);
        assertEquals("Hot", label(row, R.id.dist_stat));
        assertEquals(View.GONE, row.findViewById(R.id.replace_indicator).getVisibility());
    }

    @Test
    public void replacementLeadSendsTheDistributorPickedInTheSearch() {
        DistributorLead leads = openLeads();
        DistributorLeadNew form = openForm(leads, R.id.action_replace);
        // The replacement form keeps submit and the name field disabled until a distributor has
        // been picked.
        assertFalse(form.findViewById(R.id.button_submit).isEnabled());
        assertFalse(form.findViewById(R.id.dist_name).isEnabled());

        click(form.findViewById(R.id.firm_name));
        RecyclerView list = searchList();
        // The search dialog fills from the API with the three distributors of RM 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        click(rowWith(list, "Shah Mobile Point"));
        // Picking a distributor enables submit.
        assertTrue(form.findViewById(R.id.button_submit).isEnabled());
        // Picking another distributor clears the form, the follow-up date back to today.
        click(form.findViewById(R.id.dist_follow_up));
        pickDate(LocalDate.now().plusDays(6));
        click(form.findViewById(R.id.firm_name));
        click(rowWith(searchList(), "Khan Communications"));
        assertEquals("Khan Communications", text(form, R.id.firm_name));
        // The date picked before the second pick is gone, and the follow-up shows today.
        assertEquals(shown(LocalDate.now()), text(form, R.id.dist_follow_up));

        fillForm(form, "Farhan Ali", "Ali Telecom", "9811144455", "400051");
        click(form.findViewById(R.id.dist_business));
        choose("Kirana Store");
        click(form.findViewById(R.id.dist_status));
        choose("New");
        click(form.findViewById(R.id.button_submit));
        waitUntil(form::isFinishing);

        // Khan Communications, the last pick, is sent as dist_id 103, and the replacement lead
        // type is 1. Its registered mobile ends in 0103 (see the search test).
        assertSent(last("createRetDistNewLeads"), "lead_type", 1L, "dist_id", "103", "followup_date", LocalDate.now().toString());
        backToLeads();
        // The replacement lead shows the mark that the new lead did not.
        View row = rowWith(leads.findViewById(R.id.recycler_view), "Ali Telecom");
        assertEquals(View.VISIBLE, row.findViewById(R.id.replace_indicator).getVisibility());
    }

    @Test
    public void updatedLeadConvertsToTheDistributorPickedInTheSearch() {
        DistributorLead leads = openLeads();
        DistributorInfo info = openInfo(leads, "Verma Traders");
        // The details screen opens on lead 401's stored phone and follow-up date.
        assertEquals("9840000401", text(info, R.id.lead_mobile));
        assertEquals(shown(LocalDate.now().plusDays(1)), text(info, R.id.lead_follow_up));

        click(info.findViewById(R.id.lead_status));
        choose("Converted");
        EditText reg = info.findViewById(R.id.lead_reg_mobile);
        // Choosing Converted makes the registered-mobile field's container visible.
        assertEquals(View.VISIBLE, ((View) reg.getParent()).getVisibility());
        // The field stays empty because Verma's phone is no distributor's registered mobile.
        assertEquals("", reg.getText().toString());
        click(reg);
        RecyclerView list = searchList();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        click(rowWith(list, "Ravi Telecom"));
        // Picking Ravi Telecom fills its registered mobile, and its id 101 is what the update
        // sends.
        assertEquals("9820000101", reg.getText().toString());
        click(info.findViewById(R.id.lead_follow_up));
        pickDate(LocalDate.now().plusDays(4));
        ((EditText) info.findViewById(R.id.lead_comments)).setText("Signed up");
        click(submitOf(info));
        waitUntil(info::isFinishing);

        assertEquals("Lead updated", ShadowToast.getTextOfLatestToast());
        // Converted is sent as status "3", with the picked distributor's id.
        assertSent(last("updateFollowUpLead"), "id", "401", "status", "3", "converted_dist_id", "101",
                "followup_date", LocalDate.now().plusDays(4).toString(), "followup_remark", "Signed up");

        backToLeads();
        View row = rowWith(leads.findViewById(R.id.recycler_view), "Verma Traders");
        assertEquals("Converted", label(row, R.id.dist_stat));
        // A converted lead uses the same status colour as a Hot one.
        assertEquals(app.getColor(R.color.status_hot), colour(row));
        DistributorInfo converted = openInfo(leads, "Verma Traders");
        // A converted lead's details hide the editable form (not_converted) and show read-only
        // converted fields.
        assertEquals(View.GONE, converted.findViewById(R.id.not_converted).getVisibility());
        // The conversion date is today, in the display format.
        assertEquals("Converted Date: " + shown(LocalDate.now()), text(converted, R.id.lead_converted_date));
        assertEquals("Status: Converted", text(converted, R.id.lead_con_status));
    }

    @Test
    public void distributorSearchListsSortedFiltersAndRefillsTheTable() {
        DistributorLeadNew form = openForm(openLeads(), R.id.action_replace);
        // Puts a stale row in the table first, so the checks below show that the online reply
        // replaced it.
        storeDistributors("Old Stores");
        int sent = api.requests("masterDistributor").size();

        click(form.findViewById(R.id.firm_name));
        RecyclerView list = searchList();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Opening the search makes exactly one masterDistributor request.
        assertEquals(sent + 1, api.requests("masterDistributor").size());
        // Names are sorted by company.
        assertEquals(Arrays.asList("Khan Communications", "Ravi Telecom", "Shah Mobile Point"), names(list));
        // The first row (Khan Communications) shows registered mobile 9820000103.
        assertEquals("9820000103", label(rows(list).get(0), R.id.search_mobile));
        // The distributorData flag is set once the reply has been stored, and only then is the
        // table compared.
        waitUntil(() -> prefs().getBoolean("distributorData", false));
        // The table holds exactly the three names from the reply; "Old Stores" is gone.
        assertEquals(new HashSet<>(names(list)), DatabaseManager.getInstance(app).getAllDistributors().blockingFirst()
                .stream().map(d -> d.company).collect(Collectors.toSet()));

        EditText box = ShadowDialog.getLatestDialog().findViewById(R.id.search_text);
        // Matching on the company ignores case: "RAVI" finds "Ravi Telecom".
        box.setText("RAVI");
        assertEquals(Collections.singletonList("Ravi Telecom"), names(list));
        // The query also matches part of a registered mobile: "0102" is found in 9820000102.
        box.setText("0102");
        assertEquals(Collections.singletonList("Shah Mobile Point"), names(list));
        // A blank query lists all three again.
        box.setText("  ");
        assertEquals(3, names(list).size());
    }

    @Test
    public void distributorSearchTakesAReplyWithoutListAndADistributorWithoutCompany() {
        // RM 3 has no distributors: the reply is a success without a list, and a search still filters.
        loggedIn("token-meena");
        // Sets RM 3 as the current user for the search request.
        prefs().edit().putString("rm_user_id", "3").commit();
        // The "type" extra "replace" opens the form straight in replacement mode, without going
        // through My leads.
        DistributorLeadNew form = launch(DistributorLeadNew.class, new Intent(app, DistributorLeadNew.class).putExtra("type", "replace"));
        click(form.findViewById(R.id.firm_name));
        // Waits for the flag to exist instead of being true, since this reply carries no list.
        waitUntil(() -> prefs().contains("distributorData"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_text)).setText("ravi");
        // With nothing stored, a search finds nothing and does not crash.
        assertTrue(names(searchList()).isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        // Offline, a stored distributor without a company sorts first and shows "--".
        storeDistributors("Old Stores", null);
        // With no active network, the search uses the stored table.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(form.findViewById(R.id.firm_name));
        // The null company is listed first and shown as "--".
        assertEquals(Arrays.asList("--", "Old Stores"), names(searchList()));
    }

    // ---- rules ----

    @Test
    public void fieldVisitButtonOnlyForAParentRm() {
        // Parent id "1" drops the field-visit button.
        List<Button> buttons = taskButtons(taskTab("1"));
        List<String> labels = buttons.stream().map(b -> b.getText().toString()).collect(Collectors.toList());
        assertEquals(6, labels.size());
        assertFalse(labels.contains("Field Visit \n with RM"));
        // The buttons after the dropped one still open their own screens.
        assertEquals("Retailer Visit", labels.get(2));
        click(buttons.get(2));
        // The shifted button still opens RetailerVisitActivity, so buttons and screens stay paired
        // after the drop.
        assertEquals(RetailerVisitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterAndSortCombineAndClearRestoresTheDefault() {
        DistributorLead leads = openLeads();
        // Pin sort, ascending: Mobile Hub 400001, then Verma 400069, then Kulkarni.
        menu(leads, R.id.action_sort);
        choose("Pin code");
        assertEquals(Arrays.asList("Mobile Hub", "Verma Traders", "Kulkarni Agencies"), firms(leads));
        menu(leads, R.id.action_sort);
        // Follow-up sort: Verma (tomorrow), then Mobile Hub (in two days), then Kulkarni.
        choose("Earliest follow-up first");
        assertEquals(Arrays.asList("Verma Traders", "Mobile Hub", "Kulkarni Agencies"), firms(leads));
        menu(leads, R.id.action_filter);
        // Only the set of filter choices is checked, not their order.
        assertEquals(new HashSet<>(Arrays.asList("No Filter", "Status - New", "Status - Hot", "Status - Converted")),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().stream().map(CharSequence::toString)
                        .collect(Collectors.toSet()));
        choose("Status - New");
        // The New filter drops Verma and keeps the follow-up order of the rest.
        assertEquals(Arrays.asList("Mobile Hub", "Kulkarni Agencies"), firms(leads));
        // A refresh keeps the chosen filter and sort.
        pull(leads.findViewById(R.id.lead_swipe));
        // The screen is not re-queried until the spinner stops.
        waitUntil(() -> !((SwipeRefreshLayout) leads.findViewById(R.id.lead_swipe)).isRefreshing());
        assertEquals(Arrays.asList("Mobile Hub", "Kulkarni Agencies"), firms(leads));
        menu(leads, R.id.action_filter);
        choose("Status - Hot");
        // Choosing a new filter replaces the old one rather than adding to it.
        assertEquals(Collections.singletonList("Verma Traders"), firms(leads));
        // Clear removes both the filter and the sort, which brings back the opening order.
        menu(leads, R.id.action_clear);
        assertEquals(Arrays.asList("Kulkarni Agencies", "Mobile Hub", "Verma Traders"), firms(leads));
    }

    @Test
    public void newLeadNeedsEveryFieldA10DigitMobileAndA6DigitPin() {
        DistributorLeadNew form = openForm(openLeads(), R.id.action_new);
        // Submitting the empty form marks every required field at once.
        click(form.findViewById(R.id.button_submit));
        for (int id : new int[]{R.id.dist_name, R.id.dist_firm, R.id.dist_mobile, R.id.dist_pin_code, R.id.dist_business, R.id.dist_status}) {
            assertEquals(REQUIRED, error(form, id));
        }
        // The follow-up field is not required: left alone, it sends today (see the last submit of
        // this test).
        assertNull(((EditText) form.findViewById(R.id.dist_follow_up)).getError());

        // A new lead can't start as Converted.
        click(form.findViewById(R.id.dist_status));
        // The status dialog offers only New and Hot for a new lead.
        assertEquals(new HashSet<>(Arrays.asList("New", "Hot")), new HashSet<>(((MaterialDialog) ShadowDialog.getLatestDialog())
                .getItems().stream().map(CharSequence::toString).collect(Collectors.toList())));
        choose("New");
        click(form.findViewById(R.id.dist_business));
        choose("Stationary");
        // Each pair breaks both fields: too short, a non-digit character, too long.
        for (String[] bad : new String[][]{{"981112223", "40005"}, {"98111a2233", "40005x"}, {"98111222334", "4000500"}}) {
            fillForm(form, "Anil Desai", "Desai Mobiles", bad[0], bad[1]);
            click(form.findViewById(R.id.button_submit));
            assertEquals("Enter a valid 10-digit mobile number", error(form, R.id.dist_mobile));
            assertEquals("Enter a valid 6-digit pin code", error(form, R.id.dist_pin_code));
            // The name stays valid, so the errors come only from the mobile and pin checks.
            assertNull(((EditText) form.findViewById(R.id.dist_name)).getError());
        }
        // No failing submit reaches the API.
        assertEquals(0, api.requests("createRetDistNewLeads").size());

        // A mobile padded with spaces is accepted and sent trimmed as 9811122233.
        fillForm(form, "Anil Desai", "Desai Mobiles", " 9811122233 ", "400050");
        click(form.findViewById(R.id.button_submit));
        waitUntil(form::isFinishing);
        // New is sent as status "1", and the untouched follow-up as today.
        assertSent(last("createRetDistNewLeads"), "mobile", "9811122233", "status", "1", "followup_date", LocalDate.now().toString());
    }

    @Test
    public void convertedNeedsADistributorFoundByRegisteredMobileOrPicked() {
        DistributorLead leads = openLeads();
        // Kulkarni's phone is no distributor's: the field stays empty and is required.
        DistributorInfo info = openInfo(leads, "Kulkarni Agencies");
        click(info.findViewById(R.id.lead_status));
        choose("Converted");
        EditText reg = info.findViewById(R.id.lead_reg_mobile);
        // Without a matching distributor, the field stays editable for a pick.
        assertTrue(reg.isEnabled());
        click(submitOf(info));
        // Submitting Converted without a distributor marks the field and sends nothing.
        assertEquals(REQUIRED, String.valueOf(reg.getError()));
        assertEquals(0, api.requests("updateFollowUpLead").size());
        // Another status hides the field again and sends no distributor.
        click(info.findViewById(R.id.lead_status));
        choose("Hot");
        // Leaving Converted hides the field's container.
        assertEquals(View.GONE, ((View) reg.getParent()).getVisibility());
        click(submitOf(info));
        waitUntil(info::isFinishing);
        // A lead that is not converted sends converted_dist_id "0".
        assertSent(last("updateFollowUpLead"), "status", "2", "converted_dist_id", "0");

        // Mobile Hub's phone is Shah Mobile Point's registered mobile: found in the table and locked.
        backToLeads();
        // Mobile Hub is lead 403, whose phone matches distributor 102 in the table.
        info = openInfo(leads, "Mobile Hub");
        click(info.findViewById(R.id.lead_status));
        choose("Converted");
        EditText found = info.findViewById(R.id.lead_reg_mobile);
        assertEquals("9820000102", found.getText().toString());
        // A distributor found by phone locks the field so it can't be changed.
        assertFalse(found.isEnabled());
        click(submitOf(info));
        waitUntil(info::isFinishing);
        // The found distributor's id 102 is sent without any pick.
        assertSent(last("updateFollowUpLead"), "status", "3", "converted_dist_id", "102");
    }

    @Test
    public void offlineSearchListsTheStoredDistributorsAndSendsNothing() {
        DistributorLeadNew form = openForm(openLeads(), R.id.action_replace);
        // Two stored distributors, which are the only rows the offline search can list.
        storeDistributors("Old Stores", "Om Traders");
        int sent = api.requests("masterDistributor").size();
        // Takes away the active network before the search opens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        click(form.findViewById(R.id.firm_name));
        // Opening the search offline shows a toast and no request is made.
        assertTrue(ShadowToast.showedToast("No network connection"));
        RecyclerView list = searchList();
        assertEquals(Arrays.asList("Old Stores", "Om Traders"), names(list));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_text)).setText("old");
        assertEquals(Collections.singletonList("Old Stores"), names(list));
        // Waits two seconds of looper time so any delayed work has a chance to run, and still no
        // request is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(sent, api.requests("masterDistributor").size());
        click(rowWith(list, "Old Stores"));
        // A pick from the offline list fills the firm field just as an online pick does.
        assertEquals("Old Stores", text(form, R.id.firm_name));
    }

    // ---- helpers ----

    /** Home, as RM 1 with this parent id, until the dashboard has stored statuses and distributors; then the Task tab. */
    private MainActivity taskTab(String parentRmId) {
        // Logs in as RM 1 with token-asha.
        loggedIn("token-asha");
        // Committed before launch so that MainActivity reads the parent id.
        prefs().edit().putString("parent_rm_id", parentRmId).commit();
        MainActivity main = launch(MainActivity.class, null);
        waitUntil(() -> prefs().getBoolean("statusData", false) && prefs().getBoolean("distributorData", false));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_task);
        // The tab switch replaces the fragment asynchronously, so the test waits for TaskFragment
        // to be in place.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home) instanceof TaskFragment);
        return main;
    }

    private static List<Button> taskButtons(MainActivity main) {
        // The Task fragment's root view is the RecyclerView; each row's list_item is a Button.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home).getView();
        return rows(list).stream().map(r -> (Button) r.findViewById(R.id.list_item)).collect(Collectors.toList());
    }

    /** My leads, reached through the Task tab's "Distributor Lead" button, with its list loaded. */
    private DistributorLead openLeads() {
        MainActivity main = taskTab("-1");
        // The first button is "Distributor Lead".
        click(taskButtons(main).get(0));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DistributorLead.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start activities on its own, so the screen is built from the
        // captured intent, and its controller is kept for pause and resume.
        leadsScreen = Robolectric.buildActivity(DistributorLead.class, intent).setup();
        DistributorLead leads = leadsScreen.get();
        // Waits until the recorded myAllLead count reaches two, the three seeded leads are listed
        // and the spinner has stopped.
        waitUntil(() -> api.requests("myAllLead").size() == 2 && firms(leads).size() == 3
                && !((SwipeRefreshLayout) leads.findViewById(R.id.lead_swipe)).isRefreshing());
        return leads;
    }

    /** Taps a button of the FAB menu and runs the lead form it opens. */
    private DistributorLeadNew openForm(DistributorLead leads, int action) {
        click(leads.findViewById(R.id.multiple_actions).findViewById(action));
        // Pausing My leads, as leaving it would, makes backToLeads' resume a true return; the form
        // is the activity that the tap started.
        leadsScreen.pause();
        return next(DistributorLeadNew.class);
    }

    private DistributorInfo openInfo(DistributorLead leads, String firm) {
        click(rowWith(leads.findViewById(R.id.recycler_view), firm));
        // Same pause as openForm, before taking the details screen that the row tap started.
        leadsScreen.pause();
        return next(DistributorInfo.class);
    }

    /** Back on My leads: it resumes and loads the list again. */
    private void backToLeads() {
        int sent = api.requests("myAllLead").size();
        leadsScreen.resume();
        SwipeRefreshLayout swipe = leadsScreen.get().findViewById(R.id.lead_swipe);
        // The resume must cause exactly one new load, and the spinner must stop before rows are
        // read.
        waitUntil(() -> api.requests("myAllLead").size() == sent + 1 && !swipe.isRefreshing());
    }

    /**
     * Sets only the four text fields; the business, status and follow-up fields go through their
     * dialogs.
     */
    private static void fillForm(DistributorLeadNew form, String name, String firm, String mobile, String pin) {
        ((EditText) form.findViewById(R.id.dist_name)).setText(name);
        ((EditText) form.findViewById(R.id.dist_firm)).setText(firm);
        ((EditText) form.findViewById(R.id.dist_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.dist_pin_code)).setText(pin);
    }

    private static View submitOf(DistributorInfo info) {
        ViewGroup form = info.findViewById(R.id.not_converted);
        // The submit button has no id of its own here; it is the last child of the not_converted
        // container.
        return form.getChildAt(form.getChildCount() - 1);
    }

    private static void menu(DistributorLead leads, int id) {
        shadowOf(leads).clickMenuItem(id);
        // Runs whatever the menu item posted, such as a dialog or a list update, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row with this text in the open material dialog, then APPLY when the dialog has one. */
    private static void choose(String item) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // An item's index in the dialog's items is its row position in the dialog's RecyclerView.
        int i = dialog.getItems().stream().map(CharSequence::toString).collect(Collectors.toList()).indexOf(item);
        assertTrue(item + " in " + dialog.getItems(), i >= 0);
        click(rows(dialog.getRecyclerView()).get(i));
        // Single-choice dialogs stay open until APPLY; list dialogs close on the row tap.
        if (dialog.isShowing()) {
            click(dialog.getActionButton(DialogAction.POSITIVE));
        }
        // Both kinds must be closed at the end, which confirms the choice was taken.
        assertFalse(dialog.isShowing());
    }

    /** Sets the open date picker to this day and presses OK. */
    private static void pickDate(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 while LocalDate's start at 1, so month 3 is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * A pull-down gesture on the list. The layout then starts its spinner; the spinner's settle
     * animation, which calls the refresh listener at its end, only runs when views are drawn, so the
     * listener is called here as that end would.
     */
    private static void pull(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        // The gesture runs down the middle of the layout.
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Fifteen moves, at y = 40, 80 … 600, drag far enough to start the refresh.
        for (int y = 40; y <= 600; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // The layout shows its spinner on release, before the listener is called below.
        assertTrue(swipe.isRefreshing());
        try {
            // mListener is a private field of the library class, read by reflection; its name is
            // fixed by that library.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field or an access failure fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private void storeDistributors(String... companies) {
        List<Distributor> list = new ArrayList<>();
        for (int i = 0; i < companies.length; i++) {
            Distributor d = new Distributor();
            // Ids 900, 901 … and mobiles 9700000000, 9700000001 … match no seeded lead phone, so
            // stored rows never auto-fill a conversion.
            d.distId = String.valueOf(900 + i);
            d.company = companies[i];
            d.name = "Owner " + i;
            d.mobile = "970000000" + i;
            list.add(d);
        }
        // blockingAwait returns only after the write is done, so the next step sees the rows.
        DatabaseManager.getInstance(app).updateDistributors(list).blockingAwait();
    }

    private static RecyclerView searchList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early if no search dialog is open.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.search_list);
    }

    /** The rows of a list, laid out tall enough to hold them all. */
    private static List<View> rows(RecyclerView list) {
        // Applies pending adapter updates before the layout, so the rows match the current data.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 720 × 20000 size is tall enough to lay out every row, so no holder lookup below
        // returns null for an off-screen row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static View rowWith(RecyclerView list, String text) {
        // Matches a lead row by its firm or a search row by its name; label gives null for a
        // missing view, and equals(null) is false.
        return rows(list).stream().filter(r -> text.equals(label(r, R.id.dist_firm)) || text.equals(label(r, R.id.search_name)))
                         .findFirst().orElseThrow(() -> new AssertionError("no row " + text));
    }

    private static List<String> firms(DistributorLead leads) {
        return rows(leads.findViewById(R.id.recycler_view)).stream().map(r -> label(r, R.id.dist_firm)).collect(Collectors.toList());
    }

    private static List<String> names(RecyclerView list) {
        return rows(list).stream().map(r -> label(r, R.id.search_name)).collect(Collectors.toList());
    }

    private static int colour(View row) {
        // The status label's text colour is what tells the statuses apart on screen.
        return ((TextView) row.findViewById(R.id.dist_stat)).getCurrentTextColor();
    }

    private static String error(DistributorLeadNew form, int id) {
        // String.valueOf turns "no error" into "null", which fails a REQUIRED check.
        return String.valueOf(((EditText) form.findViewById(id)).getError());
    }

    private static String label(View row, int id) {
        TextView view = row.findViewById(id);
        // Null when the row has no such view, which lets one helper read both lead rows and search
        // rows.
        return view == null ? null : view.getText().toString();
    }

    private Map<String, Object> last(String method) {
        List<Map<String, Object>> sent = api.requests(method);
        // Fails with the method name when nothing was sent.
        assertFalse(method + " not sent", sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    private static void assertSent(Map<String, Object> sent, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            // Arguments alternate key, value; the key is the failure message. Values are compared
            // with equals, so 0L and 0 differ.
            assertEquals(String.valueOf(keyValues[i]), keyValues[i + 1], sent.get(keyValues[i]));
        }
    }

    /** A day as the lead screens show it. */
    private static String shown(LocalDate day) {
        // Day-of-week abbreviation, two-digit day, month abbreviation and year, in the default
        // locale, from midnight of the day in the system zone.
        return new SimpleDateFormat("EEE, dd MMM yyy").format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }
}
