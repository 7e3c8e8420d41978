/*
 * End-of-day check-out screen. populate binds the report views, wires five summary tiles to
 * onClick, and requests dailyReport for the stored rm_user_id and token. A successful reply fills
 * the distributor lead, converted and visited counts and the retailer activated and visited
 * counts. The document pickup list is shown only when the summed pickup count is positive.
 * checkOut returns the typed comment to the caller with RESULT_OK, while the up arrow and back
 * both return RESULT_CANCELED.
 */
package in.pay1.rmapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.DocumentPickupAdapter;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.DailyReportResponse;
import in.pay1.rmapp.network.response.DocumentPickUp;
import in.pay1.rmapp.ui.fragments.MyDate;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;

public class CheckOutActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView dist_lead,dist_converted,dist_visited,ret_activated,ret_visited;
    private LinearLayout leadlayout,convertedlayout,visitedlayout,retailerActivationlayout,retailerVisitedlayout;
    /**
     * Backing list for DocumentPickupAdapter; it is cleared before each refill, so a reload does
     * not duplicate entries.
     */
    private ArrayList<DocumentPickUp> doc;
    private LinearLayout docPickupLayout;
    private TextView totalDocCount;
    private Pay1ProgressBar progress;
    private RecyclerView recyclerView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created once here, while populate may run again after a re-login and only clears it.
        doc = new ArrayList<>();

        // Must exist before populate, which shows it at once.
        progress = new Pay1ProgressBar(this);
        populate();

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    /**
     * A second call finds the same views and sets the same listeners again, then sends a new
     * report request.
     */
    private void populate()
    {
        dist_lead = findViewById(R.id.EndDaydistributorLead);
        dist_converted = findViewById(R.id.EndDaydistributorConverted);
        dist_visited = findViewById(R.id.EndDaydistributorVisited);
        ret_activated = findViewById(R.id.EndDayretailerActivated);
        ret_visited = findViewById(R.id.EndDayretailerVisited);
        docPickupLayout = findViewById(R.id.EndDaydocPickUpLayout);
        totalDocCount = findViewById(R.id.EndDayreportTotalDocCount);
        recyclerView = findViewById(R.id.recyclerEndDayDocumentPickup);

        // Enabled when any reply arrives and disabled when the request fails.
        Button buttonSubmit = findViewById(R.id.button_check_out);

        leadlayout = findViewById(R.id.EndDaydistributorleadlayout);
        leadlayout.setOnClickListener(this);

        visitedlayout = findViewById(R.id.EndDaydistributorvisitedlayout);
        visitedlayout.setOnClickListener(this);

        convertedlayout = findViewById(R.id.EndDaydistributorconvertedlayout);
        convertedlayout.setOnClickListener(this);

        retailerActivationlayout = findViewById(R.id.EndDayretailerActivationLayout);
        retailerActivationlayout.setOnClickListener(this);

        retailerVisitedlayout = findViewById(R.id.EndDayretailerVisitedLayout);
        retailerVisitedlayout.setOnClickListener(this);

        progress.show();
        new ApiRequest<DailyReportResponse>(this)
                .put("method", "dailyReport")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(this).getString("token", ""))
                .setResponse(DailyReportResponse.class)
                .setCallback(new ApiRequest.callback<DailyReportResponse>() {
                    @Override
                    public void onSuccess(DailyReportResponse response) {

                        buttonSubmit.setEnabled(true);
                        progress.dismiss();

                        // status is compared without a null check, and code is read the same way
                        // when status is not "success", so the reply is expected to carry both.
                        if (response.status.equals("success")) {
                            dist_lead.setText(String.valueOf(response.report_array.distributor_lead));
                            dist_converted.setText(String.valueOf(response.report_array.distributor_converted));
                            dist_visited.setText(String.valueOf(response.report_array.distributor_visited));
                            ret_activated.setText(String.valueOf(response.report_array.retailer_activated));
                            ret_visited.setText(String.valueOf(response.report_array.retailer_visited));

                            // Counts arrive as strings and are summed with Integer.parseInt; for
                            // example, counts "2" and "3" give 5, and a non-numeric count makes
                            // parseInt throw NumberFormatException.
                            int docCount=0;
                            if (response.report_array.document_pick_up != null) {

                                doc.clear();
                                for (DocumentPickUp document : response.report_array.document_pick_up) {
                                    doc.add(document);
                                    docCount=docCount+Integer.parseInt(document.getDocument_pickup_count());
                                }
                            }
                            // A list whose counts sum to zero hides the section just as a missing
                            // list does.
                            if (docCount > 0) {
                                docPickupLayout.setVisibility(View.VISIBLE);
                                totalDocCount.setText(String.valueOf(docCount));
                                DocumentPickupAdapter adapter = new DocumentPickupAdapter(doc);
                                recyclerView.setAdapter(adapter);
                                // A new adapter and a horizontal layout manager are set on each
                                // reply that has pickups.
                                recyclerView.setLayoutManager(new LinearLayoutManager(CheckOutActivity.this, RecyclerView.HORIZONTAL, false));
                            } else {
                                docPickupLayout.setVisibility(View.GONE);
                            }

                        } else if (response.code.equals("404")) {
                            // Only a "404" code with a non-success status counts as an expired
                            // session; any other status leaves the screen as it is.
                            Utils.onSessionExpired(CheckOutActivity.this);
                        }

                    }

                    @Override
                    public void onFailure() {

                        // The button stays off after a failed request until a later reply enables
                        // it.
                        buttonSubmit.setEnabled(false);
                        progress.dismiss();
                    }
                })
                .send();
    }
    /**
     * Returns the comments field's text under the "comment" extra with RESULT_OK and closes; an
     * empty field gives an empty string.
     */
    public void checkOut(View view)
    {
        String comment = ((EditText) findViewById(R.id.comments)).getText().toString();

        Intent in = new Intent();
        in.putExtra("comment", comment);
        setResult(RESULT_OK, in);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel paths attach an empty Intent, so the caller gets non-null data with no "comment"
        // extra.
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Super is not called here, so the result is set before finishing to make back behave like
        // the up arrow.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the login that follows an expired session reloads the report.
        if (requestCode == Utils.constant.SESSION_EXPIRED && resultCode == RESULT_OK) {
            populate();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The distributor tiles open the distributor summary, the retailer tiles the retailer
        // summary, on the tapped figure's tab, for today (week code 6 is a single day).
        MyDate today = new MyDate();
        today.week = 6;
        // Each tile passes DATE plus the target activity's summary type constant; a click from any
        // other view does nothing.
        switch (v.getId())
        {

            case R.id.EndDaydistributorleadlayout:
            startActivity(new Intent(this, DistributorSummaryActivity.class).putExtra("DATE", today).putExtra(DistributorSummaryActivity.EXTRA_SUMMARY_TYPE, DistributorSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_LEADS));
            break;
            case R.id.EndDaydistributorvisitedlayout:
            startActivity(new Intent(this, DistributorSummaryActivity.class).putExtra("DATE", today).putExtra(DistributorSummaryActivity.EXTRA_SUMMARY_TYPE, DistributorSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_VISITED));
            break;
            case R.id.EndDaydistributorconvertedlayout:
            startActivity(new Intent(this, DistributorSummaryActivity.class).putExtra("DATE", today).putExtra(DistributorSummaryActivity.EXTRA_SUMMARY_TYPE, DistributorSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_CONVERTED));
            break;
            case R.id.EndDayretailerActivationLayout:
            startActivity(new Intent(this, RetailerSummaryActivity.class).putExtra("DATE", today).putExtra(RetailerSummaryActivity.EXTRA_SUMMARY_TYPE, RetailerSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_ACTIVATED));
            break;
            case R.id.EndDayretailerVisitedLayout:
            startActivity(new Intent(this, RetailerSummaryActivity.class).putExtra("DATE", today).putExtra(RetailerSummaryActivity.EXTRA_SUMMARY_TYPE, RetailerSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_VISITED));
            break;

        }

    }
}
