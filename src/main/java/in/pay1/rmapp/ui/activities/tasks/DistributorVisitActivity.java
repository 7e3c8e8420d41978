/*
 * Records a distributor visit. The user picks a distributor in a toolbar search dialog, which
 * loads that distributor's dashboard into the graph pager, the summary totals and the line chart.
 * Only after that load succeeds are the two section checkboxes enabled. The service inputs are
 * drawn first from a stored preference object and redrawn when getServiceList returns a fresh
 * list. Checking "business" or "documents" unlocks that group and the submit button. submitDetails
 * then validates the checked groups, packs service ids into strings, sends one request and closes
 * the activity on success.
 */
package in.pay1.rmapp.ui.activities.tasks;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.nex3z.flowlayout.FlowLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.ViewPagerAdapter;
import in.pay1.rmapp.core.ApplicationPreference;
import in.pay1.rmapp.entity.DashboardData;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.entity.ServiceName;
import in.pay1.rmapp.entity.graph.DistributorServiceGraph;
import in.pay1.rmapp.network.ApiCalls;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ApiResponse;
import in.pay1.rmapp.network.response.GraphDataResponse;
import in.pay1.rmapp.network.response.ServiceListResponse;
import in.pay1.rmapp.ui.activities.search.DistributorSearch;
import in.pay1.rmapp.ui.fragments.LinearGraphFragment;
import in.pay1.rmapp.ui.view.fab.WrapContentHeightViewPager;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DistributorVisitActivity extends AppCompatActivity {

    private View search;
    private Pay1ProgressBar progress;
    /**
     * Starts as the "serviceList" object stored under "userDetails" and is replaced by the network
     * response; while it or its business list is null, loadServiceView draws nothing.
     */
    private ServiceListResponse serviceListResponse;
    /**
     * Null until the search dialog returns a choice; onCheckBoxClicked refuses to act without it,
     * and submitDetails reads its distId as parent_id.
     */
    private Distributor distributor;

    private WrapContentHeightViewPager pager;
    private TabLayout tabLayout;

    private LineChart mChart;
    /**
     * Chart points for the two lines; setData clears and refills both on every dashboard load, so
     * values never pile up across distributors.
     */
    private ArrayList<Entry> primaryValues;
    private ArrayList<Entry> secondaryValues;

    private LinearLayout marketStatus;
    private CheckBox business, documents;
    private LinearLayout docPickUp;
    private FlowLayout businessUpdate;
    private Button button;
    private TextView totalPrimary, totalSecondary, averagePrimary, averageSecondary;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_visit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The search bar is inflated without a parent and added to the toolbar by hand; the zero
        // inset lets it start right after the up arrow.
        search = getLayoutInflater().inflate(R.layout.search_bar_distributor, null, false);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(search);
        setSupportActionBar(toolbar);


        // The title is left empty so only the search bar shows in the toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress = new Pay1ProgressBar(this);
        pager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        // Tabs mirror the pager pages; passing true lets the tabs rebuild when a later dashboard
        // load installs a new adapter.
        tabLayout.setupWithViewPager(pager, true);

        business = findViewById(R.id.check_business);
        documents = findViewById(R.id.check_documents);
        marketStatus = findViewById(R.id.market_status);
        button = findViewById(R.id.button_submit);
        businessUpdate = findViewById(R.id.business_update);

        totalPrimary = findViewById(R.id.total_primary);
        totalSecondary = findViewById(R.id.total_secondary);
        averagePrimary = findViewById(R.id.average_primary);
        averageSecondary = findViewById(R.id.average_secondary);

        mChart = findViewById(R.id.line_chart);
        docPickUp = findViewById(R.id.doc_pickup);

        //disable all components
        button.setEnabled(false);
        // The section boxes stay locked until a dashboard load succeeds. The submit button stays
        // locked until updateSubmitButton sees a checked section.
        business.setEnabled(false);
        documents.setEnabled(false);

        // The stored list lets the inputs appear at once, before the network list arrives.
        serviceListResponse = ApplicationPreference.with("userDetails").getObject("serviceList", ServiceListResponse.class);

        // Each choice stores the distributor, shows its company name in the search field and
        // reloads the dashboard, which resets and re-enables the inputs.
        DistributorSearch distributorSearch = new DistributorSearch(this, (searchDialog, distributor) -> {
            this.distributor = distributor;
            EditText view = this.search.findViewById(R.id.firm_name);
            view.setText(this.distributor.company);
            getDistributorDashboard(distributor.distId);
        });

        // Tapping the firm-name field opens the search dialog.
        this.search.findViewById(R.id.firm_name).setOnClickListener(view -> {
            distributorSearch.show();
        });

        primaryValues = new ArrayList<>();
        secondaryValues = new ArrayList<>();

        setLineChart();
        // A fresh list rebuilds both input groups; the rebuilt views start disabled and unchecked,
        // with empty counts.
        ApiCalls.getServiceList(progress, response -> {
            serviceListResponse = (ServiceListResponse) response;
            loadServiceView();
        });

        // Draws from the stored list straight away, then locks and clears whatever was drawn until
        // a distributor is chosen.
        loadServiceView();
        updateBusiness(false);
        updateDocs(false);
    }

    /**
     * Rebuilds both groups: one checkbox per business-update service and one name/count row per
     * document-pickup service. Each view is tagged with its ServiceName so that submitDetails can
     * read the id back.
     */
    private void loadServiceView() {
        if (serviceListResponse != null && serviceListResponse.business_update_list != null) {
            // Clearing first stops a second call, such as the one after the network list arrives,
            // from duplicating rows.
            businessUpdate.removeAllViews();
            docPickUp.removeAllViews();

            for (in.pay1.rmapp.entity.ServiceName serviceName : serviceListResponse.business_update_list) {
                // Every child of businessUpdate is cast to CheckBox later in updateBusiness and
                // submitDetails, so the service_box layout must have a CheckBox as its root.
                CheckBox view = (CheckBox) LayoutInflater.from(this).inflate(R.layout.service_box, null);
                businessUpdate.addView(view);
                view.setText(serviceName.name);
                view.setTag(serviceName);
                view.setEnabled(false);
                view.setChecked(false);
            }

            // Each row keeps its count field under the id docCount, which updateDocs and
            // submitDetails look up inside the tagged row.
            for (in.pay1.rmapp.entity.ServiceName serviceName : serviceListResponse.document_pickup_list) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_doc_pic_up, null);
                TextView textView = view.findViewById(R.id.serviceName);
                TextInputEditText count = view.findViewById(R.id.docCount);
                textView.setText(serviceName.name);
                count.setEnabled(false);
                docPickUp.addView(view);
                view.setTag(serviceName);
            }
        }
    }

    /**
     * Enables or disables every business checkbox and unchecks it in both cases, so turning the
     * section off or reloading the dashboard drops earlier choices.
     */
    private void updateBusiness(boolean update) {
        for (int i = 0; i < businessUpdate.getChildCount(); i++) {
            CheckBox view = (CheckBox) businessUpdate.getChildAt(i);
            view.setEnabled(update);
            view.setChecked(false);
        }
    }

    /**
     * Empties every count field, clears its error and sets its enabled state, giving the document
     * rows the same reset that updateBusiness gives the checkboxes.
     */
    private void updateDocs(boolean update) {
        for (int i = 0; i < docPickUp.getChildCount(); i++) {
            View view = docPickUp.getChildAt(i);
            TextInputEditText count = view.findViewById(R.id.docCount);
            count.setText("");
            count.setError(null);
            count.setEnabled(update);
        }
    }

    /**
     * Handles clicks on the two section checkboxes. Checking a section unlocks its inputs;
     * unchecking one clears its error and resets and locks them.
     */
    public void onCheckBoxClicked(View view) {
        // Without a chosen distributor, only a toast is shown and no inputs change.
        if (distributor == null) {
            Toast.makeText(this, "Search distributor first", Toast.LENGTH_LONG).show();
            return;
        }
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        // The submit button tracks both boxes: it is enabled while at least one is checked.
        updateSubmitButton();

        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.check_business:
                if (checked) {
                    updateBusiness(true);
                } else {
                    business.setError(null);
                    updateBusiness(false);
                }
                break;
            case R.id.check_documents:
                if (checked) {
                    updateDocs(true);
                } else {
                    documents.setError(null);
                    updateDocs(false);
                }
                break;
        }
    }

    /**
     * Enabled only while at least one of the two sections is checked.
     */
    private void updateSubmitButton() {
        if (!business.isChecked() && !documents.isChecked()) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }

    /**
     * Validates the checked sections and sends the visit. The business section gives businessS
     * such as "3,7", from the ids of the checked service boxes. The document section gives
     * documentServices such as "2:5,4:1", as id:count pairs, and sets documentPickUp to 1. An
     * unchecked section sends an empty string, or 0.
     */
    public void submitDetails(View view) {
        String businessS = "";
        int documentPickUp = 0;
        String documentServices = "";

        // Failures are gathered instead of returned at once, so both sections and every invalid
        // count show their errors in a single pass.
        boolean isFieldRequired = false;
        if (business.isChecked()) {
            for (int i = 0; i < businessUpdate.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) businessUpdate.getChildAt(i);
                if (checkBox.isChecked()) {
                    in.pay1.rmapp.entity.ServiceName serviceName = (in.pay1.rmapp.entity.ServiceName) checkBox.getTag();
                    businessS += serviceName.id + ",";
                }
            }
            // The trailing comma is cut: checked ids 3 and 7 build "3,7," and send "3,7".
            if (businessS.equals("")) {
                Toast.makeText(this, "At-least one business should be selected", Toast.LENGTH_LONG).show();
                isFieldRequired = true;
            } else {
                businessS = businessS.substring(0, businessS.length() - 1);
            }
        }

        if (documents.isChecked()) {
            boolean isDocument = false;
            for (int i = 0; i < docPickUp.getChildCount(); i++) {
                View v = docPickUp.getChildAt(i);
                in.pay1.rmapp.entity.ServiceName serviceName = (in.pay1.rmapp.entity.ServiceName) v.getTag();
                TextInputEditText count = v.findViewById(R.id.docCount);
                count.setError(null);
                // getInt gives 0 for a blank field and -1 for bad or negative text. Typing 5 for
                // service 2 therefore appends "2:5,".
                int pickupCount = getInt(count.getText().toString());
                // Zero and blank counts are left out of documentServices.
                if (pickupCount > 0) {
                    documentServices += serviceName.id + ":" + pickupCount + ",";
                    isDocument = true;

                }
                // A row marked invalid blocks the submit even when other rows hold good counts.
                if (pickupCount == -1) {
                    count.setError("Invalid");
                    isFieldRequired = true;
                } else {
                    count.setError(null);
                }

            }

            // At least one positive count is needed; a trailing comma, as in "2:5,4:1,", is cut
            // like the business list.
            if (!isDocument) {
                Toast.makeText(this, "At-least one document should be filled", Toast.LENGTH_LONG).show();
                isFieldRequired = true;
            } else {
                documentServices = documentServices.substring(0, documentServices.length() - 1);
            }

            // Set as soon as the section is checked; if validation failed, the method returns
            // below before it is sent.
            documentPickUp = 1;
        }

        if (isFieldRequired) {
            return;
        }

        business.setError(null);
        documents.setError(null);

        // The progress bar is shown before the network check, so the offline path must dismiss it.
        // RETRY reruns the whole method, validation included.
        progress.show();

        if (!Utils.isNetworkAvailable(this)) {
            Snackbar.make(view, R.string.error_network, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", view1 -> submitDetails(view))
                    .show();
            progress.dismiss();
            return;
        }

        // type is fixed at 1 and the three shop fields are sent empty. The user id and token come
        // from preferences, with "" when absent.
        new ApiRequest<ApiResponse>(this)
                .put("method", "retailerDistributorVisit")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("parent_id", distributor.distId)
                .put("type", 1)
                .put("business_update", businessS)
                .put("document_pick_up", documentPickUp)
                .put("document_services", documentServices)
                .put("shop_ownership", "")
                .put("nature_of_business", "")
                .put("area_of_business", "")
                .put("comments", ((TextInputEditText) findViewById(R.id.comments)).getText().toString())
                .put("token", Utils.getPreferences(DistributorVisitActivity.this).getString("token", ""))
                .setResponse(ApiResponse.class)
                .setCallback(new ApiRequest.callback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse result) {
                        progress.dismiss();
                        // "success" shows the server's description and closes the activity. Code
                        // "404" is treated as an expired session. Any other reply offers a retry
                        // with the server's text.
                        if (result.status.equals("success")) {
                            Toast.makeText(DistributorVisitActivity.this, result.description, Toast.LENGTH_LONG).show();
                            finish();
                        } else if (result.code.equals("404")) {
                            Utils.onSessionExpired(DistributorVisitActivity.this);
                        } else {
                            Snackbar.make(view, result.description, Snackbar.LENGTH_INDEFINITE)
                                    .setAction("RETRY", view1 -> submitDetails(view))
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A transport failure dismisses the progress bar and offers the same full
                        // retry.
                        progress.dismiss();

                        Snackbar.make(view, R.string.error_submit, Snackbar.LENGTH_INDEFINITE)
                                .setAction("RETRY", view1 -> submitDetails(view))
                                .show();
                    }
                }).send();
    }

    /**
     * Parses a count. Blank gives 0, unparsable or negative text gives -1, and anything else its
     * value. For example " 12 " gives 12, "-3" gives -1, "abc" gives -1, and a number too big for
     * int also gives -1 through the caught NumberFormatException.
     */
    private int getInt(String text) {
        text = text.trim();
        if (text.equals("")) return 0;
        try {
            int value = Integer.parseInt(text);
            if (value < 0) return -1;
            return value;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity; the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads one distributor's dashboard for the current week bucket, month and year; a null id is
     * ignored. Success rebuilds the service pages and chart, unlocks both sections and resets
     * every input to enabled and empty. Failure only dismisses the progress bar, leaving the
     * earlier screen as it was.
     */
    private void getDistributorDashboard(String distId) {
        if (distId == null) return;
        progress.show();
        new ApiRequest<GraphDataResponse>(this)
                .put("method", "dashboardDistributor")
                .put("dist_id", distId)
                .put("report_type", getCurrentWeek())
                .put("report_month", getCurrentMonth())
                .put("report_year", "" + Calendar.getInstance().get(Calendar.YEAR))
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(DistributorVisitActivity.this).getString("token", ""))
                .put("app_name", Utils.constant.APP_NAME)
                .setResponse(GraphDataResponse.class)
                .setCallback(new ApiRequest.callback<GraphDataResponse>() {
                    @Override
                    public void onSuccess(GraphDataResponse result) {
                        progress.dismiss();
                        // A new adapter on each load replaces the previous distributor's pages,
                        // with one LinearGraphFragment per service.
                        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                        if (!result.dashboard_array.services.isEmpty()) {
                            tabLayout.setVisibility(View.VISIBLE);
                            for (DashboardData.Service service : result.dashboard_array.services) {
                                adapter.addFragment(LinearGraphFragment.newInstance(new DistributorServiceGraph(service)));
                            }
                        } else {
                            // With no services the tabs are hidden, and the pager gets an empty
                            // adapter.
                            tabLayout.setVisibility(View.GONE);
                        }
                        pager.invalidate();
                        pager.setAdapter(adapter);
                        marketStatus.setVisibility(View.VISIBLE);
                        setData(result.dashboard_array);
                        business.setEnabled(true);
                        documents.setEnabled(true);
                        // Inputs are unlocked and cleared even while the section boxes are
                        // unchecked.
                        updateBusiness(true);
                        updateDocs(true);
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                    }
                }).send();
    }

    /**
     * Styles the chart once. Touch is turned off, and the legend, description and all axes are
     * hidden, so only the two lines are drawn.
     */
    private void setLineChart() {
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(false);
        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setPinchZoom(true);
        mChart.setBackgroundColor(Color.TRANSPARENT);
        mChart.getLegend().setEnabled(false);
        mChart.setClipToPadding(false);
        mChart.setExtraLeftOffset(-200f);
        XAxis x = mChart.getXAxis();
        x.setDrawGridLines(false);
        x.setDrawLabels(false);
        x.setDrawAxisLine(true);
        x.setAvoidFirstLastClipping(false);
        x.setEnabled(false);

        YAxis y = mChart.getAxisLeft();
        y.setDrawGridLines(false);
        y.setDrawLabels(false);
        y.setDrawAxisLine(false);
        y.setDrawZeroLine(false);
        y.setEnabled(false);

        YAxis yAxis = mChart.getAxisRight();
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(false);
    }

    /**
     * Fills the four summary texts through Utils.shortAmount and turns both graph lists into chart
     * entries. The x value starts at 1, so a three-point primary_graph gives x 1, 2 and 3. The
     * first call builds the chart data; later calls replace the values of the existing sets.
     */
    private void setData(DashboardData dashboard) {
        totalPrimary.setText(Utils.shortAmount(dashboard.current_primary));
        averagePrimary.setText(Utils.shortAmount(dashboard.average_primary));
        totalSecondary.setText(Utils.shortAmount(dashboard.current_secondary));
        averageSecondary.setText(Utils.shortAmount(dashboard.average_secondary));

        primaryValues.clear();
        for (int i = 0; i < dashboard.primary_graph.size(); i++) {
            primaryValues.add(new Entry(i + 1, dashboard.primary_graph.get(i).value));
        }

        secondaryValues.clear();
        for (int i = 0; i < dashboard.secondary_graph.size(); i++) {
            secondaryValues.add(new Entry(i + 1, dashboard.secondary_graph.get(i).value));
        }

        // Only the else branch creates data, and it always builds both sets, so indexes 0 and 1
        // exist on every later load.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) mChart.getData().getDataSetByIndex(1);
            set1.setValues(primaryValues);
            set2.setValues(secondaryValues);
            // Notifying the chart makes it recompute its ranges from the new values before
            // redrawing and animating over 1400 ms.
            mChart.notifyDataSetChanged();
            mChart.invalidate();
            mChart.animateX(1400, Easing.EasingOption.EaseInOutQuad);
        } else {
            // Both lines use the right axis, with 1.5 px width and no circles, fill or value
            // labels, and differ only in colour.
            int primary = getResources().getColor(R.color.market_status_primary);
            LineDataSet set1;
            set1 = new LineDataSet(primaryValues, "primary");
            set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set1.setColor(primary);
            set1.setLineWidth(1.5f);
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);
            set1.setDrawFilled(false);
            set1.setDrawValues(false);

            int secondary = getResources().getColor(R.color.market_status_secondary);
            LineDataSet set2;
            set2 = new LineDataSet(secondaryValues, "secondary");
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set2.setColor(secondary);
            set2.setLineWidth(1.5f);
            set2.setDrawCircles(false);
            set2.setDrawCircleHole(false);
            set2.setDrawFilled(false);
            set2.setDrawValues(false);

            LineData data = new LineData(set1, set2);
            mChart.clear();
            mChart.setData(data);
            mChart.invalidate();
            mChart.animateX(1400, Easing.EasingOption.EaseInOutQuad);
        }
    }

    /**
     * Maps the day of the month to a bucket sent as report_type: days 1–7 give "1", 8–14 give "2",
     * 15–21 give "3", and 22 onward give "4". The 30th, for example, gives "4".
     */
    public String getCurrentWeek() {
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DATE);
        if (date >= 1 && date <= 7) {
            return "1";
        } else if (date >= 8 && date <= 14) {
            return "2";
        } else if (date >= 15 && date <= 21) {
            return "3";
        } else if (date > 21) {
            return "4";
        }
        return "1";
    }

    /**
     * Sent as report_month next to the year, which is read straight from Calendar.
     */
    public String getCurrentMonth() {
        // Create a calendar object and get the current date
        Calendar calendar = Calendar.getInstance();
        // Define a date format that gives the two-digit month number (eg. '08' for August)
        SimpleDateFormat monthDateFormat = new SimpleDateFormat("MM");
        // Extract the month number from the calendar using the date format
        return monthDateFormat.format(calendar.getTime());
    }


}
