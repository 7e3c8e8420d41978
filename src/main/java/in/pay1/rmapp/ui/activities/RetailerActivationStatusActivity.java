/*
 * Loads the status list once in onCreate and keeps it in statuses, which both the status adapter
 * and the search read. Two RecyclerViews share the screen: the full list, which gets a new adapter
 * on each successful reply, and the search list, whose single adapter gets a new filtered list on
 * each keystroke. search decides which of the two is visible. Matches are rebuilt as Retailer
 * objects so the tap handler can start ActivationStatusActivity with the retailer and its id as
 * extras.
 */
package in.pay1.rmapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.RetailerActiSearchAdapter;
import in.pay1.rmapp.adapters.RetailerActivationStatusAdapter;
import in.pay1.rmapp.entity.Retailer;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ActivationStatusList;
import in.pay1.rmapp.network.response.RetailerActivationStatusListResponse;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The RM's retailers with the activation state of each service, from
 * retailerActivationStatusList. Typing in the search box lists the retailers whose name, shop or
 * mobile contains the text; tapping one opens ActivationStatusActivity for it.
 */
public class RetailerActivationStatusActivity extends AppCompatActivity {

    /**
     * Shown for the request and dismissed on both success and failure.
     */
    private Pay1ProgressBar progress;
    private RecyclerView statusList;
    private RecyclerView searchList;
    /**
     * Shown only after a successful reply whose list is empty.
     */
    private View emptyText;
    private RetailerActiSearchAdapter searchAdapter;
    /**
     * Starts empty, so searching before the reply arrives simply matches nothing.
     */
    private ArrayList<ActivationStatusList> statuses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_activation_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress = new Pay1ProgressBar(this);
        emptyText = findViewById(R.id.activation_empty);

        statusList = findViewById(R.id.activation_status_list);
        statusList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter passes the tapped Retailer; only that argument is used.
        searchAdapter = new RetailerActiSearchAdapter(this, (itemView, retailer) -> openStatus(retailer));
        searchList = findViewById(R.id.activation_search_list);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(searchAdapter);

        EditText searchText = findViewById(R.id.activation_search);
        // afterTextChanged gets the whole text after each edit, so every keystroke reruns the
        // filter over the full list.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });

        // Requested only here, so a recreated activity fetches again.
        fetchStatusList();
    }

    private void fetchStatusList() {
        progress.show();
        // rm_user_id and token come from the stored login; a missing value is sent as an empty
        // string.
        new ApiRequest<RetailerActivationStatusListResponse>(this)
                .put("method", "retailerActivationStatusList")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(this).getString("token", ""))
                .setResponse(RetailerActivationStatusListResponse.class)
                .setCallback(new ApiRequest.callback<RetailerActivationStatusListResponse>() {
                    @Override
                    public void onSuccess(RetailerActivationStatusListResponse response) {
                        progress.dismiss();
                        // Any other status shows the server's description and leaves the previous
                        // list on screen.
                        if (response.status.equals("success")) {
                            // A reply without the list shows as an empty one.
                            if (response.status_list != null) {
                                // The reply's list is kept itself, so search filters exactly what
                                // the adapter shows.
                                statuses = response.status_list;
                            }
                            // A new adapter on each reply rather than updating the old one.
                            statusList.setAdapter(new RetailerActivationStatusAdapter(RetailerActivationStatusActivity.this, statuses));
                            emptyText.setVisibility(statuses.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            Toast.makeText(RetailerActivationStatusActivity.this, response.description, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                        // Network or parse failure shows only a generic message; the list keeps
                        // its last contents.
                        Toast.makeText(RetailerActivationStatusActivity.this, R.string.error_submit, Toast.LENGTH_LONG).show();
                    }
                })
                .send();
    }

    /**
     * An empty query shows the status list again; any other text shows the matching retailers.
     */
    private void search(String text) {
        // Lower-cased and trimmed once, e.g. "  Ram " becomes "ram", which matches a shop "RAM
        // STORES" or a name "Shriram".
        String query = text.toLowerCase().trim();
        // Hiding the search list leaves its last rows in the adapter; the next search replaces
        // them.
        if (query.isEmpty()) {
            searchList.setVisibility(View.GONE);
            statusList.setVisibility(View.VISIBLE);
            return;
        }
        List<Retailer> matches = new ArrayList<>();
        // A linear scan in list order, so matches keep the status list's order, and a row matching
        // on several fields is added once.
        for (ActivationStatusList row : statuses) {
            if (contains(row.retailer_name, query) || contains(row.retailer_shopname, query)
                    || contains(row.retailer_mobile, query)) {
                matches.add(toRetailer(row));
            }
        }
        // Updates the single search adapter in place.
        searchAdapter.setRetailerList(matches);
        statusList.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
    }

    private static boolean contains(String value, String query) {
        // Null fields never match; the value is lower-cased on each call because the query already
        // is.
        return value != null && value.toLowerCase().contains(query);
    }

    /**
     * The retailer fields ActivationStatusActivity shows, built as RetailerActivationStatusAdapter
     * builds them.
     */
    private static Retailer toRetailer(ActivationStatusList row) {
        Retailer retailer = new Retailer();
        retailer.mobile = row.retailer_mobile;
        retailer.company = row.retailer_shopname;
        retailer.name = row.retailer_name;
        // ret_id becomes userId, which openStatus also sends on its own as "ret_user_id".
        retailer.userId = row.ret_id;
        return retailer;
    }

    private void openStatus(Retailer retailer) {
        Intent intent = new Intent(this, ActivationStatusActivity.class);
        // Both extras go out: the id by itself and the whole retailer.
        intent.putExtra("ret_user_id", retailer.userId);
        intent.putExtra("retailer", retailer);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // For the up arrow the super call still runs and its result is returned, not true.
        return super.onOptionsItemSelected(item);
    }
}
