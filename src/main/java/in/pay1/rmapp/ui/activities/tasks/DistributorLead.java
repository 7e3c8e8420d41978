/*
 * Fetches the current user's leads from the server with a "myAllLead" request and shows them in a
 * RecyclerView through the inner DistAdapter. Tapping a row opens DistributorInfo, and each row's
 * call button asks for the call permission before dialling. Two int fields hold the chosen filter
 * and sort, and every successful fetch reapplies both to the new list. A fetch runs in onCreate,
 * on every onResume, on swipe-to-refresh and from the retry actions. Each fetch is bracketed by
 * showProgress and hideProgress, which fade the list out and back in; the isProgressShowing flag
 * keeps repeated calls from stacking.
 */
package in.pay1.rmapp.ui.activities.tasks;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.snackbar.Snackbar;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Lead;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.LeadListResponse;
import in.pay1.rmapp.utilities.PermissionHelper;
import in.pay1.rmapp.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DistributorLead extends AppCompatActivity {
    private static final String TAG = "DistributorLead";
    private PermissionHelper permissionHelper;
    /**
     * Holds the last fetched, unfiltered lead list; sort() reorders it in place, so its order
     * follows the current sort.
     */
    List<Lead> mLeads;
    /**
     * Status names read once from the "statusSet" preference; filter index n (n ≥ 1) refers to
     * status.get(n - 1), matching the order shown in the filter dialog.
     */
    private List<String> status;
    RecyclerView recyclerView;
    DistAdapter distAdapter;

    /**
     * Binds Lead objects to item_lead rows; the activity replaces the whole list through setList
     * rather than editing it item by item.
     */
    class DistAdapter extends RecyclerView.Adapter<DistAdapter.LeadViewHolder> {

        /**
         * A single listener shared by every row reads the Lead that onBindViewHolder stored as the
         * row's tag and passes it to the detail screen.
         */
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DistributorLead.this, DistributorInfo.class);
                intent.putExtra("lead", (Lead) v.getTag());
                startActivity(intent);
            }
        };

        private List<Lead> list = new ArrayList<>();

        /**
         * Keeps a reference to the given list rather than a copy and redraws every row, so later
         * in-place sorts of the same list show only after another setList call.
         */
        public void setList(List<Lead> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<Lead> getList() {
            return list;
        }

        @NonNull
        @Override
        public LeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lead, parent, false);
            view.setOnClickListener(click);
            return new LeadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LeadViewHolder holder, int position) {

            final Lead data = list.get(position);

            holder.firm.setText(data.shop_name);

            holder.area.setText(data.pin_code);

            holder.status.setText(data.status);

            // The comparison ignores case, so "HOT" or "Converted" get the highlight colour and
            // any other status stays grey.
            if (data.status.toLowerCase().equals("converted") || data.status.toLowerCase().equals("hot"))
                holder.status.setTextColor(getResources().getColor(R.color.status_hot));

            else
                holder.status.setTextColor(getResources().getColor(R.color.greyText));

            // A lead_type of 0 hides the replace indicator, and any other value shows it; both
            // branches are set because recycled rows keep the previous row's visibility.
            if (data.lead_type == 0) holder.replace.setVisibility(View.GONE);
            else holder.replace.setVisibility(View.VISIBLE);

            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The permission request is asynchronous: the dial happens only in the
                    // callback, after PermissionHelper reports the result forwarded from
                    // onRequestPermissionsResult.
                    permissionHelper.getPermissions(new String[]{Manifest.permission.CALL_PHONE}, "Call permission is required for you to call " + data.shop_name,
                            "Press OK to go to Settings to enable the call permission of RmApp", new PermissionHelper.callback() {
                                @SuppressLint("MissingPermission")
                                @Override
                                public void onPermissionRequested(boolean granted) {

                                    if (!granted) return;

                                    // ACTION_CALL starts the call directly rather than opening the
                                    // dialler, which is why the CALL_PHONE permission is requested
                                    // first.
                                    Intent CallIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.phone));

                                    try {
                                        startActivity(CallIntent);
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                        Log.d(TAG, e.getMessage());
                                    }
                                }
                            });
                }
            });

            // The tag is reset on every bind because holders are recycled, and the shared click
            // listener would otherwise open the lead previously shown in that row.
            holder.itemView.setTag(data);

            try {
                SimpleDateFormat sdf_inp = new SimpleDateFormat("yyyy-MM-dd");

                // A "yyy" year field still prints the full year in SimpleDateFormat, because only
                // a count of exactly two letters shortens it.
                SimpleDateFormat sdf_out = new SimpleDateFormat("EEE, dd MMM yyy");

                // A null or unparseable follow-up date is caught below and clears the date text.
                Date date = sdf_inp.parse(data.followup_date);

                String out_date = sdf_out.format(date);

                holder.date.setText(out_date);

            } catch (Exception e) {
                e.printStackTrace();
                holder.date.setText("");
            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class LeadViewHolder extends RecyclerView.ViewHolder {

            TextView status;
            TextView firm, area, date;
            ImageButton call;
            ImageView replace;

            LeadViewHolder(View v) {
                super(v);
                area = v.findViewById(R.id.dist_area);
                firm = v.findViewById(R.id.dist_firm);
                status = v.findViewById(R.id.dist_stat);
                date = v.findViewById(R.id.dist_date);
                call = v.findViewById(R.id.call_button);
                replace = v.findViewById(R.id.replace_indicator);
            }
        }
    }

    /**
     * Expanding this menu shows the overlay, and the overlay, the back button and each menu action
     * collapse it again.
     */
    private FloatingActionsMenu fabMenu;

    private SwipeRefreshLayout swipe;

    /**
     * Set by showProgress and cleared by hideProgress, so a second show before a hide does
     * nothing.
     */
    private boolean isProgressShowing;

    /**
     * The fade currently running on the list, kept so the next show or hide can cancel it before
     * starting its own.
     */
    private Animator mAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_distributor_lead);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_filter));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        permissionHelper = new PermissionHelper(this);

        Set<String> statusSet = Utils.getPreferences(this).getStringSet("statusSet", null);

        // With no stored set the list is empty, and the filter dialog then offers only "No
        // Filter".
        if (statusSet == null) status = new ArrayList<>();
        else status = new ArrayList<>(statusSet);

        final View mView = findViewById(R.id.overlay);
        // The overlay is visible only while the menu is expanded, so a tap outside the menu
        // collapses it.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabMenu.isExpanded()) fabMenu.collapse();
            }
        });

        fabMenu = findViewById(R.id.multiple_actions);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                mView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                mView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.action_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DistributorLead.this, DistributorLeadNew.class);

                // DistributorLeadNew receives "new" here and "replace" from the other action.
                intent.putExtra("type", "new");

                if (fabMenu.isExpanded()) fabMenu.collapse();

                startActivity(intent);

            }
        });

        findViewById(R.id.action_replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DistributorLead.this, DistributorLeadNew.class);

                intent.putExtra("type", "replace");

                if (fabMenu.isExpanded()) fabMenu.collapse();

                startActivity(intent);

            }
        });

        recyclerView = findViewById(R.id.recycler_view);

        distAdapter = new DistAdapter();

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(distAdapter);

        mLeads = new ArrayList<>();

        swipe = findViewById(R.id.lead_swipe);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchLeads();
            }
        });

        // onResume runs right after onCreate, so first launch sends two requests; the
        // isProgressShowing guard keeps the second showProgress from restarting the fade.
        fetchLeads();
    }

    @Override
    protected void onResume() {
        super.onResume();

        fetchLeads();
    }

    private void fetchLeads() {

        // Progress starts before the network check, so the offline branch must call hideProgress
        // itself to stop the spinner and fade the list back in.
        showProgress();

        if (!Utils.isNetworkAvailable(this)) {

            // The snackbar stays until dismissed, and RETRY runs the whole fetch again, including
            // the network check.
            Snackbar.make(recyclerView, R.string.error_network, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchLeads();
                }
            }).show();

            hideProgress();

            return;
        }

        // The user id and token come from preferences and default to empty strings when absent.
        new ApiRequest<LeadListResponse>(this)
                .put("method", "myAllLead")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(this).getString("token", ""))
                .setResponse(LeadListResponse.class)
                .setCallback(new ApiRequest.callback<LeadListResponse>() {
                    @Override
                    public void onSuccess(LeadListResponse response) {

                        hideProgress();

                        if (response.status.equals("success")) {

                            // The new list replaces the old one, and the current filter and sort
                            // are applied again so a refresh keeps the user's choices.
                            mLeads = response.lead_list;

                            distAdapter.setList(sort(filter(mLeads)));
                        }

                        else if (response.code.equals("404")) Utils.onSessionExpired(DistributorLead.this);

                        else Snackbar.make(recyclerView, response.description, Snackbar.LENGTH_INDEFINITE).show();

                    }

                    @Override
                    public void onFailure() {

                        hideProgress();

                        // Any transport failure shows the generic submit error with the same retry
                        // path as the offline case.
                        Snackbar.make(recyclerView, R.string.error_submit, Snackbar.LENGTH_INDEFINITE)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fetchLeads();
                                    }
                                }).show();
                    }
                })
                .send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_filter:

                showFilterDialog();

                break;

            case R.id.action_sort:

                showSortDialog();

                break;

            case R.id.action_clear:

                // Clearing resets both choices to index 0, which means no filter and latest
                // follow-up first, and re-sorts the full fetched list.
                filter = 0;

                sort = 0;

                distAdapter.setList(sort(mLeads));

                break;

            case android.R.id.home:

                finish();

                break;
        }

        // Each handled item still falls through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private int filter;
    private int sort;

    /**
     * Index 0 returns the given list itself. Any other index keeps the fetched leads whose status
     * exactly equals the chosen name. For example, with status ["hot", "cold"] and filter 2, only
     * leads with status "cold" are kept.
     */
    private List<Lead> filter(List<Lead> list) {

        List<Lead> ret = new ArrayList<>();

        if (filter == 0) return list;

        for (Lead lead : mLeads) {

            if (lead.status.equals(status.get(filter - 1))) ret.add(lead);
        }

        return ret;
    }

    /**
     * Sorts the given list in place and returns that same list. Follow-up dates are compared as
     * "yyyy-MM-dd" strings, and their fixed-width, zero-padded fields make text order match date
     * order.
     */
    private List<Lead> sort(List<Lead> list) {

        // 0: latest follow-up first, 1: earliest follow-up first, otherwise by pin code
        Collections.sort(list, new Comparator<Lead>() {
            @Override
            public int compare(Lead o1, Lead o2) {
                switch (sort) {
                    case 0:
                        return o2.followup_date.compareTo(o1.followup_date);

                    case 1:
                        return o1.followup_date.compareTo(o2.followup_date);

                    default:
                        return o1.pin_code.compareTo(o2.pin_code);
                }
            }
        });

        return list;
    }

    /**
     * Item 0 is "No Filter" and item i is status.get(i - 1), which is the index rule filter()
     * relies on. The current filter is preselected.
     */
    private void showFilterDialog() {

        List<String> filterItems = new ArrayList<>();

        filterItems.add("No Filter");

        for (String statusName : status) filterItems.add("Status - " + statusName);

        new MaterialDialog.Builder(this).title(R.string.filter)
                .items(filterItems)
                .itemsCallbackSingleChoice(this.filter, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The list is filtered and sorted as soon as an item is picked, before
                        // APPLY is pressed.
                        filter = which;
                        distAdapter.setList(sort(filter(mLeads)));
                        return false;
                    }
                })
                .positiveText("APPLY")
                .show();
    }

    /**
     * Item positions from R.array.lead_sort are stored directly as the sort index, so the array
     * order must match the comparator cases: 0, 1, then everything else by pin code.
     */
    private void showSortDialog() {
        new MaterialDialog.Builder(this).title(R.string.sort)
                .items(R.array.lead_sort)
                .itemsCallbackSingleChoice(sort, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        sort = which;
                        // Re-sorts the adapter's current list rather than mLeads, so an active
                        // filter stays in effect.
                        distAdapter.setList(sort(distAdapter.getList()));
                        return false;
                    }
                })
                .positiveText("APPLY")
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back closes an expanded action menu first and leaves the screen only on the next press.
        if (fabMenu.isExpanded()) fabMenu.collapse();
        else super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for PermissionHelper's request code are passed on, and those are what
        // trigger the callback that places the call.
        if (requestCode == PermissionHelper.REQUEST_PERMISSIONS) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.leads_options_bar, menu);
        return true;
    }

    private void showProgress() {
        if (isProgressShowing) return;

        // A fade-in still running is cancelled first so two animators never drive the list's alpha
        // at once.
        if (mAnimator != null) mAnimator.cancel();

        // A swipe gesture has already turned the spinner on, so it is set here only when the fetch
        // began some other way.
        if (!swipe.isRefreshing()) swipe.setRefreshing(true);

        mAnimator = ObjectAnimator.ofFloat(recyclerView, View.ALPHA, 0f);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addListener(new AnimatorListenerAdapter() {

            // Each fade-out gets its own flag, so a hideProgress that cancels this fade midway
            // keeps onAnimationEnd from hiding the list after it is shown again.
            private boolean mCanceled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mCanceled) recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mCanceled = true;
            }
        });
        mAnimator.start();
        isProgressShowing = true;
    }

    private void hideProgress() {
        if (!isProgressShowing) return;

        // The list returns scrolled to the top so the freshly loaded and re-sorted leads are seen
        // from the first row.
        recyclerView.scrollToPosition(0);

        // If the fade-out finished, the list was made GONE; it is shown again at alpha 0 so the
        // fade-in starts from fully transparent instead of jumping to visible.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAlpha(0f);
        }
        // Cancelling the fade-out here sets its mCanceled flag, so its end callback cannot hide
        // the list again.
        if (mAnimator != null) mAnimator.cancel();

        if (swipe.isRefreshing()) swipe.setRefreshing(false);

        mAnimator = ObjectAnimator.ofFloat(recyclerView, View.ALPHA, 1f);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();
        isProgressShowing = false;
    }
}
