/*
 * Shows one lead passed in the intent, lets the user phone it, and, for a lead that is not
 * converted, lets them edit the follow-up date, status and remark before sending them with
 * submitDetails as an updateFollowUpLead request. onCreate loads the distributor list from
 * DatabaseManager, wires the pickers and sets the shared fields date, isConverted and
 * distributor_converted. The status picker, fillRegField and the search dialog keep those fields
 * consistent, and submitDetails reads them. If the lead's follow-up date cannot be parsed,
 * onCreate returns before the pickers are wired, so date stays null.
 */
package in.pay1.rmapp.ui.activities.tasks;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import in.pay1.rmapp.R;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.entity.Lead;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ApiResponse;
import in.pay1.rmapp.ui.activities.search.DistributorSearch;
import in.pay1.rmapp.ui.activities.search.SearchDialog;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.PermissionHelper;
import in.pay1.rmapp.utilities.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DistributorInfo extends AppCompatActivity
{
    private TextInputEditText status, comments, followup, reg;
    private LinearLayout ifConverted, ifNotConverted;
    private Pay1ProgressBar progress;
    private Lead lead;
    /**
     * Set only by the status picker; it decides whether reg is validated and whether
     * distributor_converted.distId is sent.
     */
    private boolean isConverted;
    /**
     * Filled from the database observer's onNext and null until then; fillRegField iterates it.
     */
    private List<Distributor> distributorList;
    /**
     * Chosen either in the search dialog or by a mobile match in fillRegField, and cleared when
     * the status changes away from converted.
     */
    private Distributor distributor_converted;
    private PermissionHelper permissionHelper;
    /**
     * The follow-up date that gets sent. For a lead that is not converted, onCreate sets it and
     * the date picker replaces it; otherwise it stays null.
     */
    private Date date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progress = new Pay1ProgressBar(this);
        ifConverted = findViewById(R.id.converted);
        ifNotConverted = findViewById(R.id.not_converted);
        // Stores the emitted list for later matching by mobile. An error is only printed, so the
        // list stays null.
        DatabaseManager.getInstance(this).getAllDistributors().subscribe(new Observer<List<Distributor>>()
        {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(List<Distributor> distributors) { distributorList = distributors; }

            @Override
            public void onError(Throwable e) { e.printStackTrace(); }

            @Override
            public void onComplete() {}
        });
        status = findViewById(R.id.lead_status);
        comments = findViewById(R.id.lead_comments);
        followup = findViewById(R.id.lead_follow_up);
        reg = findViewById(R.id.lead_reg_mobile);
        permissionHelper = new PermissionHelper(this);
        // Picking a distributor in the search copies its mobile into reg and clears any validation
        // error left from an earlier submit.
        final DistributorSearch searchConverted = new DistributorSearch(this, new SearchDialog.onItemSelectedListener<Distributor>()
        {
            @Override
            public void onItemSelected(SearchDialog<Distributor> dialog, Distributor item) {
                distributor_converted = item;
                reg.setText(item.mobile);
                reg.setError(null);
            }
        });
        ((ViewGroup) reg.getParent()).setVisibility(View.GONE);
        // reg works as a picker: tapping it opens the distributor search instead of relying on
        // typed input.
        reg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) { searchConverted.show();
            }
        });
        TextView firm=findViewById(R.id.lead_firm_name);
        TextView mobile=findViewById(R.id.lead_mobile);
        TextView business=findViewById(R.id.lead_business);
        TextView pin=findViewById(R.id.lead_pin);
        // Every later step reads fields of this serialized lead, including the call button and the
        // request id.
        lead = (Lead) getIntent().getSerializableExtra("lead");
        findViewById(R.id.call_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Asks for CALL_PHONE with a rationale message and a go-to-settings message. The
                // call is placed only in the callback, and only when the permission is granted.
                permissionHelper.getPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        "Call permission is required for you to call " + lead.shop_name,
                        "Press OK to go to Settings to enable the call permission of RmApp",
                        new PermissionHelper.callback()
                        {
                            @Override
                            public void onPermissionRequested(boolean isGranted)
                            {
                                if (!isGranted) return;
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + lead.phone));
                                // ACTION_CALL dials directly and throws SecurityException without
                                // the permission; the exception is caught and only printed.
                                try { startActivity(intent); } catch (SecurityException e) { e.printStackTrace(); }
                            }
                        });
            }
        });
        firm.setText(lead.shop_name);
        mobile.setText(lead.phone);
        business.setText(lead.current_business);
        pin.setText(Html.fromHtml("<b>Pin Code: </b>" + lead.pin_code));
        final Date prevFollow;
        // The display format is used for the on-screen text. The server format is used to parse
        // the lead's dates and, in submitDetails, to format date.
        final SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, dd MMM yyy", Locale.getDefault());
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // A case-insensitive match on "converted" picks the read-only converted panel; any other
        // status shows the editable follow-up form.
        if (lead.status.toLowerCase().equals("converted"))
        {
            ifConverted.setVisibility(View.VISIBLE);
            ifNotConverted.setVisibility(View.GONE);
            try
            {
                TextView tv = findViewById(R.id.lead_converted_date);
                // If converted_date does not parse, the exception is caught and the converted-date
                // label keeps its layout text.
                tv.setText(Html.fromHtml("<b>Converted Date: </b>" + displayFormat.format(serverFormat.parse(lead.converted_date))));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            TextView tv = findViewById(R.id.lead_con_status);
            tv.setText(Html.fromHtml("<b>Status: </b>" + lead.status));
        }
        else
        {
            ifConverted.setVisibility(View.GONE);
            ifNotConverted.setVisibility(View.VISIBLE);
            // On a parse failure onCreate returns here, so the follow-up and status listeners are
            // never attached and date stays null.
            try { prevFollow = serverFormat.parse(lead.followup_date); } catch (Exception e) { e.printStackTrace(); return; }
            Date curDate = new Date();
            // A follow-up date already in the past is replaced with now, so the prefilled value is
            // never earlier than today; a later date is kept as it is.
            if (prevFollow.before(curDate))
            {
                followup.setText(displayFormat.format(curDate));
                date = curDate;
            } else
            {
                followup.setText(displayFormat.format(prevFollow));
                date = prevFollow;
            }
            followup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar c = Calendar.getInstance();
                    // The picker opens at the lead's previous follow-up date, not at the currently
                    // chosen date.
                    c.setTime(prevFollow);
                    final int year = c.get(Calendar.YEAR);
                    final int month = c.get(Calendar.MONTH);
                    final int day = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(DistributorInfo.this,
                            new DatePickerDialog.OnDateSetListener()
                            {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                                {
                                    // Only year, month and day change on the reused calendar, so
                                    // the time of day comes from prevFollow.
                                    c.set(year, month, dayOfMonth);
                                    date = c.getTime();
                                    followup.setText(displayFormat.format(date));
                                }
                            }, year, month, day);
                    // The minimum is one second before now, so today stays selectable while
                    // earlier days are disabled.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    datePickerDialog.show();
                }
            });

            // Status choices come from the stored string set "statusSet", or an empty list if it
            // is absent. Their order is whatever order the set iterates in.
            Set<String> statusSet = Utils.getPreferences(this).getStringSet("statusSet", null);
            final List<String> statusList;
            if (statusSet == null)
                statusList = new ArrayList<>();
            else
                statusList = new ArrayList<>(statusSet);
            status.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new MaterialDialog.Builder(DistributorInfo.this).items(statusList).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            status.setText(statusList.get(which));
                            status.setError(null);
                            // Choosing "converted" in any case shows reg and tries to match the
                            // lead's own phone to a distributor. Any other choice clears reg and
                            // the chosen distributor and hides the field.
                            if (statusList.get(which).toLowerCase().equals("converted"))
                            {
                                isConverted = true;
                                ((ViewGroup) reg.getParent()).setVisibility(View.VISIBLE);
                                fillRegField(lead.phone);
                            }
                            else
                            {
                                isConverted = false;
                                reg.setError(null);
                                reg.setText("");
                                distributor_converted = null;
                                ((ViewGroup) reg.getParent()).setVisibility(View.GONE);
                            }
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Does a linear search of distributorList for an exact mobile match. On a match it fills reg,
     * locks it and records the distributor. Without one it clears reg and unlocks it, so the user
     * can pick through the search dialog.
     */
    private void fillRegField(String mobile)
    {
        boolean found = false;
        for (Distributor dist : distributorList)
            if (dist.mobile.equals(mobile))
            {
                reg.setText(mobile);
                reg.setEnabled(false);
                distributor_converted = dist;
                found = true;
                break;
            }
        if (!found)
        {
            distributor_converted = null;
            reg.setText("");
            reg.setEnabled(true);
        }
    }

    public void submitDetails(final View view)
    {
        // The non-short-circuit | runs every validator, so each empty field shows its own error
        // instead of only the first one.
        boolean error = Utils.validateRequiredField(this, followup) | Utils.validateRequiredField(this, status) | Utils.validateRequiredField(this, followup);
        // The registered mobile is required only when the chosen status is converted.
        if (isConverted)
            error = error | Utils.validateRequiredField(this, reg);
        // The local status hides the field of the same name; the trimmed text is read here, before
        // the error check returns.
        String status = this.status.getText().toString().trim();
        String comments = this.comments.getText().toString().trim();
        if (error) return;
        progress.show();
        // Offline, the progress bar is dismissed at once and the snackbar's retry calls
        // submitDetails again with the same view, repeating validation.
        if (!Utils.isNetworkAvailable(this))
        {
            // The message stays until retry is pressed.
            Snackbar.make(view, R.string.error_network, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDetails(view);
                }
            }).show();
            progress.dismiss();
            return;
        }
        // Turns date into the yyyy-MM-dd form that is also used to parse the lead's dates.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        new ApiRequest<ApiResponse>(this)
                .put("method", "updateFollowUpLead")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(this).getString("token", ""))
                .put("id", lead.leadId)
                .put("followup_date", serverFormat.format(date))
                .put("followup_remark", comments)
                .put("status", Utils.getPreferences(this).getString(status, ""))
                .put("converted_dist_id", isConverted ? distributor_converted.distId : "0")
                .setResponse(ApiResponse.class)
                .setCallback(new ApiRequest.callback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        progress.dismiss();
                        // On "success" the response description is shown and the screen closes.
                        // Code "404" is handled as an expired session. Any other failure shows the
                        // description in an indefinite snackbar of up to five lines.
                        if (response.status.equals("success")) {
                            Toast.makeText(DistributorInfo.this, response.description, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            if (response.code.equals("404"))
                                Utils.onSessionExpired(DistributorInfo.this);
                            else {
                                Snackbar snackbar = Snackbar.make(view, response.description, Snackbar.LENGTH_INDEFINITE);
                                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
                                snackbar.show();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                        // On a transport failure, RETRY re-runs the whole submit with the same
                        // view, including validation and the network check.
                        Snackbar.make(view, R.string.error_submit, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitDetails(view);
                            }
                        }).show();
                    }
                }).send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar Up arrow closes the screen, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
    {
        // Only results for the helper's own request code are forwarded, so the helper can run the
        // pending callback.
        if (requestCode == PermissionHelper.REQUEST_PERMISSIONS)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
