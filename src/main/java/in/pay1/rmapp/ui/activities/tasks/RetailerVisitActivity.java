/*
 * Records a visit to a retailer. The user picks a distributor and then one of its retailers, ticks
 * services under business updates and document pickup, and submits with comments. Picking a
 * distributor disables the checkboxes and submit. Picking a retailer enables them and shows either
 * weekly graphs for type 0, loaded by getRetailerDashboard, or radio groups for shop ownership,
 * nature and area, prefilled from the retailer, for other types. submitDetails collects the ticked
 * service ids, and the radio choices for type 1, and posts them as a retailerDistributorVisit
 * request.
 */
package in.pay1.rmapp.ui.activities.tasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.nex3z.flowlayout.FlowLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.ViewPagerAdapter;
import in.pay1.rmapp.core.ApplicationPreference;
import in.pay1.rmapp.entity.DashboardData;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.entity.Retailer;
import in.pay1.rmapp.entity.ServiceName;
import in.pay1.rmapp.entity.graph.DistributorServiceGraph;
import in.pay1.rmapp.network.ApiCalls;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ApiResponse;
import in.pay1.rmapp.network.response.GraphDataResponse;
import in.pay1.rmapp.network.response.ServiceListResponse;
import in.pay1.rmapp.ui.activities.search.DistributorSearch;
import in.pay1.rmapp.ui.activities.search.RetailerSearch;
import in.pay1.rmapp.ui.activities.search.SearchDialog;
import in.pay1.rmapp.ui.fragments.LinearGraphFragment;
import in.pay1.rmapp.ui.view.fab.WrapContentHeightViewPager;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RetailerVisitActivity extends AppCompatActivity{

    /**
     * Set only by the retailer search callback. submitDetails dereferences it, so submit must stay
     * disabled until a retailer is chosen, which resetCheckBoxes enforces.
     */
    private Retailer retailer;
    /**
     * The retailer search opens only when this field and its distId are non-null.
     */
    private Distributor distributor;
    private FlowLayout businessUpdate;
    private FlowLayout docPickUp;
    private Pay1ProgressBar progress;
    /**
     * Starts from the copy cached under userDetails/serviceList and is replaced when the fresh
     * list arrives from the server.
     */
    private ServiceListResponse serviceListResponse;
    private Button submit;
    private WrapContentHeightViewPager pager;
    private TabLayout tabLayout;
    /**
     * distSearch lives in the toolbar. retSearch, retOld and retNew start hidden and are revealed
     * step by step as a distributor and then a retailer are picked.
     */
    private View distSearch, retNew, retOld, retSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_visit);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The distributor search bar is inflated without a parent and added to the toolbar. The
        // title is blanked below so that the bar takes the title's place.
        distSearch = getLayoutInflater().inflate(R.layout.search_bar_distributor, null);
        mToolbar.addView(distSearch);
        mToolbar.setContentInsetStartWithNavigation(0);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        // Passing true makes the tabs rebuild whenever the pager's adapter is replaced, as
        // getRetailerDashboard does.
        tabLayout.setupWithViewPager(pager,true);

        progress = new Pay1ProgressBar(this);
        retNew = findViewById(R.id.retailer_new);
        retNew.setVisibility(View.GONE);
        retOld = findViewById(R.id.retailer_old);
        retOld.setVisibility(View.GONE);
        retSearch = findViewById(R.id.retailer_search);
        retSearch.setVisibility(View.GONE);

        submit = (Button)findViewById(R.id.button_submit);
        businessUpdate = (FlowLayout)findViewById(R.id.businessUpdate);
        docPickUp = (FlowLayout)findViewById(R.id.docPickUp);

        serviceListResponse = ApplicationPreference.with("userDetails").getObject("serviceList", ServiceListResponse.class);
        // Disables submit, and any boxes already present, until a retailer is chosen.
        resetCheckBoxes(false);

        // A new distributor invalidates the earlier retailer choice. The retailer field is
        // cleared, both retailer panels are hidden, and the checkboxes and submit are disabled.
        // The retailer field keeps its old value, but with submit disabled it cannot be sent.
        SearchDialog.onItemSelectedListener<Distributor> onDistributorSelected = (dialog, item) -> {
            distributor = item;
            ((EditText) distSearch.findViewById(R.id.firm_name)).setText(distributor.company);

            retSearch.setVisibility(View.VISIBLE);
            ((EditText) retSearch.findViewById(R.id.retailer_name)).setText("");
            retOld.setVisibility(View.GONE);
            retNew.setVisibility(View.GONE);
            resetCheckBoxes(false);
        };
        DistributorSearch searchDistributor = new DistributorSearch(this, onDistributorSelected);

        distSearch.findViewById(R.id.firm_name).setOnClickListener(viewObj -> searchDistributor.show());
        retSearch.findViewById(R.id.retailer_name).setOnClickListener(viewObj -> {
            // Tapping the retailer field does nothing until a distributor with an id has been
            // selected.
            if(distributor != null && distributor.distId != null)
                new RetailerSearch(this, distributor.distId, (retailerSearchDialog, item) -> {
                    retailer = item;
                    ((EditText)findViewById(R.id.retailer_name)).setText(retailer.getDisplayName());
                    // Type 0 shows the existing-retailer panel and loads its graphs. Any other
                    // type shows the radio panel, filled in by setRadioButtons.
                    if (retailer.type == 0) {
                        retOld.setVisibility(View.VISIBLE);
                        retNew.setVisibility(View.GONE);

                        getRetailerDashboard(item.retId);

                    } else {
                        retOld.setVisibility(View.GONE);
                        retNew.setVisibility(View.VISIBLE);
                        setRadioButtons();
                    }
                    // Only a retailer selection clears and enables the boxes and enables submit.
                    resetCheckBoxes(true);
                }).show();
        });

        // The nature and area radio buttons are built here so that setRadioButtons can later find
        // them by child index.
        setNatureAndAreaOfBusinessList();

        // The callback runs later. The direct call below first draws from the cached list, and the
        // callback redraws from the fresh one.
        ApiCalls.getServiceList(progress, result -> {
            serviceListResponse = (ServiceListResponse) result;
            loadServiceView();
        });

        loadServiceView();

    }

    /**
     * Rebuilds both checkbox groups and tags each box with its ServiceName, so submitDetails can
     * read the id back.
     */
    private void loadServiceView() {
        // Only business_update_list is null-checked. The document pickup loop requires its list
        // whenever the first list is present.
        if (serviceListResponse != null && serviceListResponse.business_update_list != null) {
            // Removing the old boxes first keeps repeated calls from stacking duplicates.
            businessUpdate.removeAllViews();
            docPickUp.removeAllViews();
            for (in.pay1.rmapp.entity.ServiceName service : serviceListResponse.business_update_list) {
                CheckBox checkBox = (CheckBox) LayoutInflater.from(RetailerVisitActivity.this).inflate(R.layout.service_box, null);
                businessUpdate.addView(checkBox);
                checkBox.setTag(service);
                // New boxes start disabled and unchecked. resetCheckBoxes(true) enables them once
                // a retailer is chosen.
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
                checkBox.setText(service.name);
            }
            for (in.pay1.rmapp.entity.ServiceName service : serviceListResponse.document_pickup_list) {
                CheckBox checkBox = (CheckBox) LayoutInflater.from(RetailerVisitActivity.this).inflate(R.layout.service_box, null);
                docPickUp.addView(checkBox);
                checkBox.setTag(service);
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
                checkBox.setText(service.name);
            }
        }
    }

    /**
     * Gathers every child of both flow layouts, each of which must be a CheckBox. With true it
     * clears and enables them and enables submit. With false it disables them and submit but keeps
     * their ticks.
     */
    private void resetCheckBoxes(boolean resetAll){
        List<CheckBox> list = new ArrayList<>();

        for (int i = 0; i < businessUpdate.getChildCount(); i++) {
            list.add((CheckBox) businessUpdate.getChildAt(i));
        }

        for (int i = 0; i < docPickUp.getChildCount(); i++) {
            list.add((CheckBox) docPickUp.getChildAt(i));
        }

        if(resetAll) {
            submit.setEnabled(true);
            for (CheckBox checkBox : list) {
                checkBox.setChecked(false);
                checkBox.setEnabled(true);
            }
        } else {
            submit.setEnabled(false);
            for(CheckBox checkBox : list) {
                checkBox.setEnabled(false);
            }
        }
    }
    /**
     * Prefills the three radio groups from the retailer's shop_ownership, nature_of_business and
     * area_of_business. Matching is by position: entry i of each label list is taken to be child i
     * of its group. The groups and the label lists must therefore keep the same order.
     */
    private void setRadioButtons() {
        String[] radioShops = {"Owned", "Rented"};
        String[] radioNature = getResources().getStringArray(R.array.nature_of_business);
        String[] radioArea = getResources().getStringArray(R.array.area_of_business);

        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radio_shop);
        // An empty value clears the group. A value that matches no label changes nothing, so any
        // earlier check stays.
        if(retailer == null || retailer.shop_ownership.equals("")) {
            radioGroup.clearCheck();
        } else {
            for (int i = 0; i < radioShops.length; i++) {
                if (radioShops[i].equals(retailer.shop_ownership)) {
                    radioGroup.check(radioGroup.getChildAt(i).getId());
                    break;
                }
            }
        }

        radioGroup= (RadioGroup)findViewById(R.id.radio_nature);
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.scroll_nature);
        if(retailer == null || retailer.nature_of_business.equals("")) {
            radioGroup.clearCheck();
            scrollView.smoothScrollTo(0,0);
        } else {
            for (int i = 0; i < radioNature.length; i++) {
                // Each child up to the match asks the scroll view to bring it into view, so the
                // row ends on the chosen option. For example, a match at index 3 requests children
                // 0, 1, 2 and 3 in turn, then stops.
                scrollView.requestChildFocus(radioGroup.getChildAt(i), radioGroup.getChildAt(i));
                if (radioNature[i].equals(retailer.nature_of_business)) {
                    radioGroup.check(radioGroup.getChildAt(i).getId());
                    break;
                }
            }
        }

        radioGroup = (RadioGroup) findViewById(R.id.radio_area);
        scrollView = (HorizontalScrollView)findViewById(R.id.scroll_area);
        if(retailer == null || retailer.area_of_business.equals("")) {
            radioGroup.clearCheck();
            scrollView.smoothScrollTo(0,0);
        } else {
            for (int i = 0; i < radioArea.length; i++) {
               scrollView.requestChildFocus(radioGroup.getChildAt(i), radioGroup.getChildAt(i));
                if (radioArea[i].equals(retailer.area_of_business)) {
                    radioGroup.check(radioGroup.getChildAt(i).getId());
                    break;
                }
            }
        }
    }

    /**
     * Builds the request from the current checkbox and radio state, then posts it.
     */
    public void submitDetails(final View view){

        String businessUpdates = "";
        CheckBox checkBox;
        in.pay1.rmapp.entity.ServiceName tag;
        // Ticked business boxes with ids 4 and 9 give "4,9" once the trailing comma is cut.
        for (int i = 0; i < businessUpdate.getChildCount(); i++) {
            checkBox = (CheckBox) businessUpdate.getChildAt(i);
            tag = (in.pay1.rmapp.entity.ServiceName) checkBox.getTag();
            if (checkBox.isChecked())
                businessUpdates += tag.id + ",";
        }
        if (!businessUpdates.equals(""))
            businessUpdates = businessUpdates.substring(0, businessUpdates.length() - 1);

        String docPickups = "";
        int documentPickup = 0;
        for (int i = 0; i < docPickUp.getChildCount(); i++) {
            checkBox = (CheckBox) docPickUp.getChildAt(i);
            tag = (in.pay1.rmapp.entity.ServiceName) checkBox.getTag();
            // Each ticked pickup adds "id:1", so ids 2 and 5 give "2:1,5:1" and document_pick_up
            // is sent as 1. With none ticked, the string stays empty and the flag stays 0.
            if (checkBox.isChecked())
                docPickups += tag.id + ":1,";
        }
        if (!docPickups.equals("")) {
            docPickups = docPickups.substring(0, docPickups.length() - 1);
            documentPickup = 1;
        }


        RadioGroup[] radio_Group = new RadioGroup[]{(RadioGroup)findViewById(R.id.radio_shop)
                , (RadioGroup)findViewById(R.id.radio_nature)
                , (RadioGroup)findViewById(R.id.radio_area)};

        RadioButton radioButton;

        // res stays three empty strings unless the retailer is type 1, so every other type sends
        // empty shop, nature and area values.
        String[] res = new String[]{"", "", ""};
        String type;
        String[] radio_shop = new String[]{"Owned", "Rented"};

        // retailer is non-null here because only a retailer selection enables submit.
        if(retailer.type == 1) {
            int selectedId = radio_Group[0].getCheckedRadioButtonId();
            if (selectedId != -1) {
                radioButton = (RadioButton) findViewById(selectedId);
                // The checked button's position in its group indexes the label list. The second
                // shop button gives "Rented".
                type = radio_shop[radio_Group[0].indexOfChild(radioButton)];
                res[0] = type;
            }

            selectedId = radio_Group[1].getCheckedRadioButtonId();
            if (selectedId != -1) {
                String[] nature_of_business = getResources().getStringArray(R.array.nature_of_business);
                radioButton = (RadioButton) findViewById(selectedId);
                type = nature_of_business[radio_Group[1].indexOfChild(radioButton)];
                res[1] = type;
            }

            selectedId = radio_Group[2].getCheckedRadioButtonId();
            if (selectedId != -1) {
                String[] area_of_business = getResources().getStringArray(R.array.area_of_business);
                radioButton = (RadioButton) findViewById(selectedId);
                type = area_of_business[radio_Group[2].indexOfChild(radioButton)];
                res[2] = type;
            }
        }
        // The dialog is shown before the network check, so the offline branch dismisses it itself.
        progress.show();
        if (!Utils.isNetworkAvailable(this)) {
            Snackbar.make(view, R.string.error_network, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            // Retry re-runs the whole method and picks up any ticks or radio
                            // changes made in the meantime.
                            submitDetails(view);
                        }
                    })
                    .show();
            progress.dismiss();
            return;
        }

        // parent_id carries the retailer id, and type is fixed at 2 for this request.
        new ApiRequest<ApiResponse>(this)
                .put("method", "retailerDistributorVisit")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(this).getString("token", ""))
                .put("parent_id", retailer.retId)
                .put("type", 2)
                .put("business_update", businessUpdates)
                .put("document_pick_up", documentPickup)
                .put("document_services", docPickups)
                .put("shop_ownership", res[0])
                .put("nature_of_business", res[1])
                .put("area_of_business", res[2])
                .put("comments", ((TextInputEditText)findViewById(R.id.comments)).getText().toString())
                .setResponse(ApiResponse.class)
                .setCallback(new ApiRequest.callback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        progress.dismiss();
                        // As in the other task screens, "success" closes the screen, a "404" code
                        // hands off to session expiry, and anything else offers a retry.
                        if (response.status.equals("success")) {
                            Toast.makeText(RetailerVisitActivity.this, response.description, Toast.LENGTH_LONG).show();
                            finish();
                        } else if (response.code.equals("404"))
                            Utils.onSessionExpired(RetailerVisitActivity.this);
                        else {
                            Snackbar.make(view, response.description, Snackbar.LENGTH_INDEFINITE)
                                    .setAction("RETRY", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view1) {
                                            submitDetails(view);
                                        }
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                        Snackbar.make(view, R.string.error_submit, Snackbar.LENGTH_INDEFINITE)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        submitDetails(view);
                                    }
                                })
                                .show();
                    }
                }).send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds one icon radio button per nature and per area label. Icon i pairs with label i, so each
     * label array needs at least as many entries as its icon list, which has 8 and 6 entries.
     */
    private void setNatureAndAreaOfBusinessList(){
        int[] icon_nature = new int[]{
                R.drawable.ic_nature_kirana_store,
                R.drawable.ic_nature_mobile_accessories,
                R.drawable.ic_nature_stationary,
                R.drawable.ic_nature_medical_store,
                R.drawable.ic_nature_general_stores,
                R.drawable.ic_nature_tours_travels,
                R.drawable.ic_nature_paanshop,
                R.drawable.ic_nature_others
        };

        int[] icon_area = new int[]{
                R.drawable.ic_area_residential_area,
                R.drawable.ic_area_school_area,
                R.drawable.ic_area_market_area,
                R.drawable.ic_area_commercial_office,
                R.drawable.ic_area_bus_station,
                R.drawable.ic_area_others
        };

        // With zero width and weight 1, each button takes an equal share of a horizontal group's
        // width. The same params object is reused for every button.
        final RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        radioParams.width=0;
        radioParams.weight=1;
        radioParams.setMargins(5,5,5,5);
        RadioButton radioButton;

        String[] nature_of_business = getResources().getStringArray(R.array.nature_of_business);
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radio_nature);
        for(int i = 0; i< icon_nature.length; i++){
            radioButton = (RadioButton)getLayoutInflater().inflate(R.layout.item_radio, null);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0,icon_nature[i], 0, 0);
            radioButton.setText(nature_of_business[i]);
            radioButton.setLayoutParams(radioParams);
            // Nature ids run from 100 to 107 and area ids from 150 to 155, which keeps the two
            // groups apart. submitDetails looks up the checked button by this id.
            radioButton.setId(i + 100);
            radioGroup.addView(radioButton);
        }

        String[] area_of_business_ = getResources().getStringArray(R.array.area_of_business);
        radioGroup = (RadioGroup)findViewById(R.id.radio_area);
        for(int i = 0; i< icon_area.length; i++){
            radioButton = (RadioButton)getLayoutInflater().inflate(R.layout.item_radio, null);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, icon_area[i], 0, 0);
            radioButton.setText(area_of_business_[i]);
            radioButton.setLayoutParams(radioParams);
            radioButton.setId(i+150);
            radioGroup.addView(radioButton);
        }
    }

    /**
     * Fetches the retailer's dashboard for the current week bucket, month and year. It shows one
     * graph page per service and hides the tabs when there are none.
     */
    private void getRetailerDashboard(String retid) {
        progress.show();
        new ApiRequest<GraphDataResponse>(this)
                .put("method", "dashboardRetailer")
                .put("ret_id", retid)
                .put("report_type", getCurrentWeek())
                .put("report_month", getCurrentMonth())
                .put("report_year", "" + Calendar.getInstance().get(Calendar.YEAR))
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(this).getString("token", ""))
                .put("app_name", Utils.constant.APP_NAME)
                .setResponse(GraphDataResponse.class)
                .setCallback(new ApiRequest.callback<GraphDataResponse>() {
                    @Override
                    public void onSuccess(GraphDataResponse response) {
                        progress.dismiss();
                        if (response.status.equals("success")) {
                            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                            if(!response.dashboard_array.services.isEmpty()) {
                                tabLayout.setVisibility(View.VISIBLE);
                                for (DashboardData.Service service : response.dashboard_array.services) {
                                    // The anonymous subclass blanks the distributor graph's second
                                    // label and its value.
                                    adapter.addFragment(LinearGraphFragment.newInstance(new DistributorServiceGraph(service) {
                                        @Override
                                        public String getLabelTwo() {
                                            return "";
                                        }

                                        @Override
                                        public String getLabelValueTwo() {
                                            return "";
                                        }
                                    }));
                                }
                            } else {
                                tabLayout.setVisibility(View.GONE);
                            }
                           pager.invalidate();
                           // A new adapter is set even when it has no pages, so a previous
                           // retailer's graphs disappear.
                           pager.setAdapter(adapter);

                        }
                        else
                            Toast.makeText(RetailerVisitActivity.this, response.description, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure() {
                        // On failure only the dialog is dismissed, and whatever the pager already
                        // shows stays.
                        progress.dismiss();
                    }
                }).send();
    }

    /**
     * Maps the day of the month to a week bucket: days 1 to 7 give "1", 8 to 14 give "2", 15 to 21
     * give "3", and 22 onward give "4". For example, the 30th gives "4".
     */
    public String getCurrentWeek(){
        int day = Calendar.getInstance().get(Calendar.DATE);
        if(day >= 1 && day <= 7)
            return "1";
        else if(day >= 8 && day <= 14){
            return "2";
        } else if(day >= 15 && day <= 21){
            return "3";
        } else if(day > 21) {
            return "4";
        } else {
            return "1";
        }
    }

    /**
     * Returns the two-digit month of the current date, so March gives "03".
     */
    public String getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("MM");
        return format.format(calendar.getTime());
    }
}
