/*
 * Collects a distributor lead and sends it to the server, either as a new lead or as a replacement
 * for an existing distributor. onCreate wires picker dialogs to the business, follow-up date and
 * status fields and picks the mode from the launching intent's "type" extra. In replace mode the
 * form stays disabled and cleared until a distributor is chosen from a search bar placed in the
 * toolbar. submitDetails validates the fields, checks the network and posts one request, closing
 * the screen on success and offering a retry otherwise. The fields follow_up, leadType and
 * distributor_replacement carry state from the pickers and the mode choice into the request.
 */
package in.pay1.rmapp.ui.activities.tasks;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ApiResponse;
import in.pay1.rmapp.ui.activities.search.DistributorSearch;
import in.pay1.rmapp.ui.activities.search.SearchDialog;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DistributorLeadNew extends AppCompatActivity {

    /**
     * Search bar that is inflated into the toolbar only in replace mode, so it stays null for a
     * new lead.
     */
    private View search;
    private Pay1ProgressBar progress;
    private TextInputEditText name, firm, mobile, pinCode, business, date, status, comments;
    private Button submit;
    /**
     * The follow-up date that is actually submitted; the date field only shows it in display form,
     * and both are always updated together.
     */
    private Date follow_up;
    /**
     * Set only when a distributor is picked in replace mode, and read for dist_id only when
     * leadType is 1.
     */
    private Distributor distributor_replacement;
    /**
     * Sent as lead_type: 0 for a new lead, 1 for a replacement.
     */
    private int leadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_lead_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress = new Pay1ProgressBar(this);

        name = (TextInputEditText)findViewById(R.id.dist_name);
        firm = (TextInputEditText)findViewById(R.id.dist_firm);
        mobile = (TextInputEditText)findViewById(R.id.dist_mobile);
        pinCode = (TextInputEditText)findViewById(R.id.dist_pin_code);
        business = (TextInputEditText)findViewById(R.id.dist_business);
        date = (TextInputEditText)findViewById(R.id.dist_follow_up);
        status = (TextInputEditText)findViewById(R.id.dist_status);
        comments = (TextInputEditText) findViewById(R.id.dist_comments);
        submit = (Button)findViewById(R.id.button_submit);

        business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(DistributorLeadNew.this)
                        .items(R.array.nature_of_business)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // The list position indexes the same string array that filled the
                                // dialog, so the stored text matches the row tapped.
                                business.setText(getResources().getStringArray(R.array.nature_of_business)[position]);
                                business.setError(null);
                            }
                        })
                        .show();
            }
        });

        // Display format showing weekday, two-digit day, abbreviated month and full year; the
        // field starts at today so a date is always set before any pick.
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyy");
        date.setText(sdf.format(new Date()));
        follow_up = new Date();
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The picker opens on today's date, not on the date already chosen.
                Calendar c = Calendar.getInstance();
                int y = c.get(Calendar.YEAR);
                int m = c.get(Calendar.MONTH);
                int d = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(DistributorLeadNew.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        // The month from the picker is zero-based, just as Calendar expects, and
                        // the time of day stays at the moment the dialog opened.
                        c.set(year, month, dayOfMonth);
                        follow_up = c.getTime();
                        date.setText(sdf.format(follow_up));
                        date.setError(null);
                    }
                }, y, m, d);

                // The minimum is set one second before now so today can still be picked while
                // every earlier day is blocked.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dpd.show();

            }
        });

        // Status names come from a string set saved in preferences, or an empty list if none is
        // saved; "Converted" is dropped so it can't be picked here.
        Set<String>statusSet = Utils.getPreferences(this).getStringSet("statusSet",null);
        List<String> statusList = statusSet == null ? new ArrayList<String>() : new ArrayList<String>(statusSet);
        statusList.remove("Converted");
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(DistributorLeadNew.this)
                        .items(statusList)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // Only the visible name is stored here; submitDetails turns it
                                // into the value sent by looking up that name as a preference key.
                                status.setText(statusList.get(position));
                                status.setError(null);
                            }
                        })
                        .show();
            }
        });

        Bundle b = getIntent().getExtras();
        // A "type" of "replace" starts replace mode; any other value starts a new-lead form.
        if (b.getString("type").equals("replace")) {

            leadType = 1;
            // Clearing and disabling everything, submit included, means nothing can be sent in
            // replace mode until a distributor has been picked.
            resetFormElements(false);

            // The title is blanked so the search bar added next takes its place in the toolbar.
            getSupportActionBar().setTitle("");

            search = getLayoutInflater().inflate(R.layout.search_bar_distributor,null);
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.addView(search);

            final DistributorSearch searchReplace = new DistributorSearch(DistributorLeadNew.this, new SearchDialog.onItemSelectedListener<Distributor>() {
                @Override
                public void onItemSelected (SearchDialog<Distributor> dialog, Distributor selectedItem){
                    // The pick is saved before the reset below, because resetFormElements clears
                    // the fields but leaves this value alone.
                    distributor_replacement = selectedItem;
                    ((EditText)search.findViewById(R.id.firm_name)).setText(distributor_replacement.company);
                    // Enabling the form here is what unlocks submission once a distributor is
                    // known.
                    resetFormElements(true);
                }
            });

            search.findViewById(R.id.firm_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchReplace.show();
                }
            });

        } else {
            leadType = 0;
            resetFormElements(true);
        }

    }

    /**
     * The given view anchors every Snackbar and is passed back on retry, so a retry runs
     * validation again and re-reads the current field values.
     */
    public void submitDetails (final View v) {

        // The single-bar OR makes every validator run even after one returns true, so all fields
        // are checked in one pass before returning.
        if (Utils.validateRequiredField(this, name)
                | Utils.validateRequiredField(this, firm)
                | Utils.validateMobileNumber(this, mobile)
                | Utils.validatePinCode(this, pinCode)
                | Utils.validateRequiredField(this, business)
                | Utils.validateRequiredField(this, date)
                | Utils.validateRequiredField(this, status)) {
            return;
        }

        // Shown before the network check, so every early return below has to dismiss it.
        progress.show();

        final String pin = pinCode.getText().toString().trim();
        final String d_name = name.getText().toString().trim();
        final String shop = firm.getText().toString().trim();
        final String mob = mobile.getText().toString().trim();
        final String currentBusiness = business.getText().toString().trim();
        // This local name hides the date field; the server gets follow_up as year-month-day, not
        // the text shown on screen.
        final String date = new SimpleDateFormat("yyyy-MM-dd").format(follow_up);
        final String statusName = status.getText().toString().trim();
        final String remark = comments.getText().toString().trim();

        if (!Utils.isNetworkAvailable(this)) {

            Snackbar.make(v, R.string.error_network, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View actionView) {
                            submitDetails(v);
                        }
                    })
                    .show();

            progress.dismiss();
            return;
        }

        // dist_id is empty for a new lead and holds the picked distributor's id for a replacement;
        // the status sent is the preference value stored under the chosen name, or empty if none
        // exists.
        new ApiRequest<ApiResponse>(this)

                .put("method","createRetDistNewLeads")
                .put("app_name",Utils.constant.APP_NAME)
                .put("rm_user_id",Utils.getPreferences(this).getString("rm_user_id",""))
                .put("token",Utils.getPreferences(this).getString("token",""))
                .put("name",d_name)
                .put("mobile",mob)
                .put("pin_code",pin)
                .put("shop_name",shop)
                .put("interest","Distributor")
                .put("current_business",currentBusiness)
                .put("lead_source","rm_app")
                .put("uuid", Utils.getUUID(this))
                .put("device_type", "android")
                .put("followup_date",date)
                .put("followup_remark",remark)
                .put("status",Utils.getPreferences(this).getString(statusName,""))
                .put("lead_type", leadType)
                .put("dist_id", leadType == 0 ? "" : distributor_replacement.distId)
                .put("converted_dist_id", "")
                .put("converted_date", "")

                .setResponse(ApiResponse.class)
                .setCallback(new ApiRequest.callback<ApiResponse>() {
                    @Override public void onSuccess(ApiResponse response) {

                        progress.dismiss();

                        // On success the server's description is shown as a toast and the screen
                        // closes.
                        if (response.status.equals("success")) {

                            Toast.makeText(DistributorLeadNew.this, response.description,Toast.LENGTH_LONG).show();
                            finish();

                        } else {

                            // A "404" code is treated as an expired session; any other failure
                            // text is shown in a Snackbar that stays until dismissed.
                            if (response.code.equals("404")) {
                                Utils.onSessionExpired(DistributorLeadNew.this);
                            } else {
                                Snackbar snackbar = Snackbar.make(v, response.description, Snackbar.LENGTH_INDEFINITE);
                                TextView t = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                // Allows up to five lines so long server messages are not cut
                                // short.
                                t.setMaxLines(5);
                                snackbar.show();
                            }
                        }
                    }
                    // A failed request offers a retry that runs the whole submission again from
                    // validation.
                    @Override public void onFailure() {

                        progress.dismiss();

                        Snackbar.make(v, R.string.error_submit, Snackbar.LENGTH_INDEFINITE)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View actionView) {
                                        submitDetails(v);
                                    }
                                })
                                .show();
                    }
                })
                .send();
    }

    /**
     * Clears all fields and puts the follow-up date back to today. Every input and the submit
     * button are enabled or disabled together.
     */
    private void resetFormElements (boolean enabled) {
        name.setText("");
        firm.setText("");
        mobile.setText("");
        pinCode.setText("");
        business.setText("");
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyy");
        date.setText(sdf.format(new Date()));
        // Reset together with the displayed text, so the date sent always matches the one shown.
        follow_up = new Date();
        status.setText("");
        comments.setText("");

        if (enabled) {
            name.setEnabled(true);
            firm.setEnabled(true);
            mobile.setEnabled(true);
            pinCode.setEnabled(true);
            business.setEnabled(true);
            date.setEnabled(true);
            status.setEnabled(true);
            comments.setEnabled(true);
            submit.setEnabled(true);
        } else {
            name.setEnabled(false);
            firm.setEnabled(false);
            mobile.setEnabled(false);
            pinCode.setEnabled(false);
            business.setEnabled(false);
            date.setEnabled(false);
            status.setEnabled(false);
            comments.setEnabled(false);
            submit.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen; the event is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
