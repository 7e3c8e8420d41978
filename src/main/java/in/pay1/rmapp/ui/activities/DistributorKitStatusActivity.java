/*
 * Looks up one distributor's kit status. Tapping the search field opens DistributorSearch, whose
 * callback stores the chosen Distributor and calls apiCall. apiCall requests
 * distributorServiceStatus for that distId. On success it swaps the search layout for the result
 * layout, fills the header, and reloads UnUsedKits and ActiveRetailer from the reply. Two tab
 * texts switch the frame between UnusedKitFragment and ActiveRetailersFragment, each given the
 * current list and the distributor as arguments. distributor is null until a search selection is
 * made, so apiCall depends on the search callback running first.
 */
package in.pay1.rmapp.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ActiveTabArray;
import in.pay1.rmapp.network.response.DistributorServiceStatusResponse;
import in.pay1.rmapp.network.response.KitsArray;
import in.pay1.rmapp.ui.activities.search.DistributorSearch;
import in.pay1.rmapp.ui.fragments.ActiveRetailersFragment;
import in.pay1.rmapp.ui.fragments.UnusedKitFragment;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;

public class DistributorKitStatusActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText Dist_search;
    private Pay1ProgressBar progressBar;
    private TextView FirmName,DistName,DistMobile;
    private TextView kitText,activateRetailerText;
    private LinearLayout distKitSearchLayout,distKitShowLayout;
    private LinearLayout kit,active;
    /**
     * Set only by the search callback; apiCall reads its distId, and the fragments receive it as a
     * Serializable.
     */
    private Distributor distributor;
    /**
     * Fetched and begun again on every tab switch; the fields are not reused between switches.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Lists owned by the activity, handed to the fragments in their argument bundles, and refilled
     * on each successful search.
     */
    private ArrayList<KitsArray> UnUsedKits;
    private ArrayList<ActiveTabArray> ActiveRetailer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_kit_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar=new Pay1ProgressBar(this);

        // Start empty, so a tab tapped before any search passes an empty list.
        UnUsedKits=new ArrayList<>();
        ActiveRetailer=new ArrayList<>();

        distKitSearchLayout=findViewById(R.id.dist_kit_search_layout);
        distKitShowLayout=findViewById(R.id.dist_kit_show_layout);

        kit=findViewById(R.id.kitlayout);
        active=findViewById(R.id.activelayout);

        FirmName=findViewById(R.id.DistKit_Firm_Name);
        DistName=findViewById(R.id.DistKit_Dist_Name);
        DistMobile=findViewById(R.id.DistKit_Dist_Mo_No);
        Dist_search=findViewById(R.id.Dist_Kit_Search);

        // Taps on the search field and on both tab texts go to onClick, which tells them apart by
        // view id.
        Dist_search.setOnClickListener(this);
        kitText=findViewById(R.id.kitText);
        kitText.setOnClickListener(this);
        activateRetailerText=findViewById(R.id.active_retailers_text);
        activateRetailerText.setOnClickListener(this);

    }


    /**
     * Leaves back handling entirely to the default.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends distributorServiceStatus for the selected distributor's distId, with the rm_user_id
     * and token from preferences (empty strings if absent).
     */
    private void apiCall()
    {

        progressBar.show();
        new ApiRequest<DistributorServiceStatusResponse>(this)
                .put("method", "distributorServiceStatus")
                .put("app_name", Utils.constant.APP_NAME)
                .put("dist_id", distributor.distId)
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(this).getString("token", ""))
                .setResponse(DistributorServiceStatusResponse.class)
                .setCallback(new ApiRequest.callback<DistributorServiceStatusResponse>() {
                    @Override
                    public void onSuccess(DistributorServiceStatusResponse response) {

                        progressBar.dismiss();

                        // Any exception while applying the reply, such as a null status or
                        // dist_id, is caught and only printed, so the screen keeps whatever state
                        // it had reached.
                        try{
                        if (response.status.equals("success")) {

                            distKitSearchLayout.setVisibility(View.GONE);
                            distKitShowLayout.setVisibility(View.VISIBLE);

                            // The header is filled from the locally selected Distributor, not from
                            // the reply, and only when the reply's dist_id equals its distId.
                            if(response.dist_id.equals(distributor.distId))
                            {
                                FirmName.setText(distributor.company);
                                DistName.setText(distributor.name);
                                DistMobile.setText(distributor.mobile);
                            }

                            // drop data of a previously searched distributor
                            UnUsedKits.clear();
                            ActiveRetailer.clear();

                            if(response.kits_array!=null)
                                UnUsedKits.addAll(response.kits_array);

                            if(response.active_tab_array!=null)
                                ActiveRetailer.addAll(response.active_tab_array);

                            // A successful search always opens the kit tab, replacing whatever
                            // fragment was shown, and styles the tabs to match.
                            kit.setBackground(getResources().getDrawable(R.drawable.shape4));
                            active.setBackground(getResources().getDrawable(R.drawable.shape5));
                            kitText.setTextColor(Color.WHITE);
                            activateRetailerText.setTextColor(Color.BLACK);
                            Fragment fr = new UnusedKitFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("kitArray", UnUsedKits);
                            bundle.putSerializable("distributor", distributor);
                            fr.setArguments(bundle);
                            fragmentManager= getSupportFragmentManager();
                            fragmentTransaction= fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.framelayout_Kit_Status, fr);
                            fragmentTransaction.commit();

                        }

                        }catch (Exception e){
                            e.printStackTrace();}

                    }

                    @Override
                    public void onFailure() {

                        progressBar.dismiss();
                        // On failure the search layout and the previous lists stay unchanged.
                        Toast.makeText(DistributorKitStatusActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                    }
                })
                .send();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.Dist_Kit_Search:
                // The callback receives the dialog and the picked Distributor; the search runs
                // before the toast echoes the company and distId.
                new DistributorSearch(this, (dialog,dist) -> {
                    distributor=dist;
                    Dist_search.setText(distributor.company);
                    apiCall();
                    Toast.makeText(this, distributor.company+" "+distributor.distId, Toast.LENGTH_SHORT).show();

                }).show();
                break;

            // Selecting the kit tab rebuilds UnusedKitFragment from the current kit list, with the
            // same tab styling a successful search applies.
            case R.id.kitText:
                kit.setBackground(getResources().getDrawable(R.drawable.shape4));
                active.setBackground(getResources().getDrawable(R.drawable.shape5));
                kitText.setTextColor(Color.WHITE);
                activateRetailerText.setTextColor(Color.BLACK);
                Fragment fr = new UnusedKitFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("kitArray", UnUsedKits);
                bundle.putSerializable("distributor", distributor);
                fr.setArguments(bundle);
                fragmentManager= getSupportFragmentManager();
                fragmentTransaction= fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout_Kit_Status, fr);
                fragmentTransaction.commit();
                break;

            // The active tab uses the drawables shap4 and shap5 and gives white text to the active
            // retailers tab and black text to the kit tab.
            case R.id.active_retailers_text:
                kit.setBackground(getResources().getDrawable(R.drawable.shap4));
                active.setBackground(getResources().getDrawable(R.drawable.shap5));
                kitText.setTextColor(Color.BLACK);
                activateRetailerText.setTextColor(Color.WHITE);
                // A new fragment is built on every tap, so the arguments always hold the lists as
                // they are at that moment.
                Fragment f = new ActiveRetailersFragment();
                Bundle b = new Bundle();
                b.putParcelableArrayList("ActiveArray", ActiveRetailer);
                b.putSerializable("distributor", distributor);
                f.setArguments(b);
                fragmentManager= getSupportFragmentManager();
                fragmentTransaction= fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout_Kit_Status, f);
                fragmentTransaction.commit();
                break;
        }
    }
}
