/*
 * Network responses from ApiRequest fill the fields of this dashboard, and the charts are redrawn
 * only when a response arrives for the kind of period on display. onCreateView builds the fixed
 * pie and market cards. onViewCreated wires the toolbar date button, the drawer and the bottom
 * bar. setDashBoard then starts the check state request, a one-time master data sync, two requests
 * for today's week and today's month, and the service plan load. The current-period response that
 * matches displayRange calls onDateRangeSelected, which fetches a comparison period and passes it
 * to previousData for rendering. MyDate models a period as week 1 to 4 of a month, or 5 for the
 * whole month.
 */
package in.pay1.rmapp.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.randomcolor.RandomColor;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import in.pay1.rmapp.R;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.DashboardData;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ApiResponse;
import in.pay1.rmapp.network.response.CheckInOutResponse;
import in.pay1.rmapp.network.response.DistributorListResponse;
import in.pay1.rmapp.network.response.DocumentPickUp;
import in.pay1.rmapp.network.response.GraphDataResponse;
import in.pay1.rmapp.network.response.MasterServicePlanResponse;
import in.pay1.rmapp.network.response.ServicePlans;
import in.pay1.rmapp.network.response.StatusListResponse;
import in.pay1.rmapp.ui.activities.LoginActivity;
import in.pay1.rmapp.ui.activities.MainActivity;
import in.pay1.rmapp.ui.activities.PlansActivity;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Dashboard screen. It loads the current week and month, lets the user pick another period, and
 * compares it against a baseline in service line charts, task pies and market cards. It also
 * drives the check-in/out state of the bottom bar, and hands the drawer to MainActivity's logout.
 */
public class ContentMainFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag for the database sync error and the logout trace messages below.
     */
    private static final String TAG = "ContentMainFragment";

    /**
     * Assigned in onViewCreated. setCheckUI reads its menu items by position, so no call to
     * setCheckUI may run before this field is set.
     */
    private BottomNavigationView bottomNav;
    /**
     * Replaced whenever a new message is shown. onViewCreated creates an empty placeholder so that
     * setDashBoard and logout can call dismiss() before any real snackbar exists.
     */
    private Snackbar snack;
    /**
     * Shown before a dashboard or logout request and dismissed in the callbacks. The render path
     * leaves it to onDateRangeSelected's callback to dismiss.
     */
    private Pay1ProgressBar progress;
    /**
     * Anchor view for every Snackbar in this fragment. It is looked up in the host activity, not
     * in the fragment's own layout.
     */
    private FrameLayout frameLayout;
    private SwipeRefreshLayout swipe;
    /**
     * Button in the activity toolbar. setRangeButton writes the displayed range onto it in two
     * lines, and a tap opens showPickerDialog.
     */
    private Button dateRange;

    /**
     * Container that renderPlans empties and refills with plan cards on each load.
     */
    private LinearLayout PlanLayout;
    /**
     * Tapping this text opens PlansActivity with the whole servicePlans list, not only the cards
     * shown on the dashboard.
     */
    private TextView textPlan;

    /**
     * The period whose data is on screen; week 5 means the whole month. It is reset to today's
     * period in onCreateView and onViewCreated, replaced by setRangeButton on each selection, and
     * changed in place by the picker's RESET.
     */
    private MyDate displayRange = new MyDate(new Date());
    /**
     * Set only by the picker's switch listener, so it keeps its last value between dialogs.
     * previousData reads it for the this/last labels, while the data choice there reads
     * displayRange.week.
     */
    private boolean isMonthlySelected;

    /**
     * Service cards keyed by service_id. Insertion order keeps the order in which services first
     * appear, current-period services first. previousData rebuilds it on every render.
     */
    private LinkedHashMap<String, ServiceViewHolder> serviceList;
    /**
     * Today's week data, filled by currentData. previousData reads it for the current totals in
     * all three market cards, whatever period is displayed.
     */
    private DashboardData currentWeek;
    /**
     * Today's whole-month data (report_type 5), filled by currentData. It is used as the current
     * series when displayRange.week is 5.
     */
    private DashboardData currentMonth;

    /**
     * The three market cards are created once in setGraphViews and refilled by previousData.
     */
    private MarketStatusOneViewHolder marketOne;
    private MarketStatusTwoViewHolder marketTwo;
    private MarketStatusTwoViewHolder marketThree;

    /**
     * One pie holder per task title from resources. previousData addresses entries 0, 1 and 2, so
     * the title array needs at least three items.
     */
    private List<TaskSummaryViewHolder> taskList = new ArrayList<>();

    /**
     * Host activity captured in onCreateView. Helpers and request callbacks use it for
     * preferences, views and ApiRequest instead of calling getActivity() again.
     */
    private FragmentActivity context;

    /**
     * Collects the disposables of the database Completables so that onDestroy can cancel any still
     * running.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Filled by renderPlans and sent to PlansActivity as a parcelable list. A tap before the first
     * load sends an empty list.
     */
    private ArrayList<ServicePlans> servicePlans = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called, and the Refresh action would be lost.
        setHasOptionsMenu(true);
    }

    /**
     * Runs after onCreateView, so textPlan, swipe, context and the chart holders already exist. It
     * finishes by restoring the bottom bar from preferences and starting the first data load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The date button lives in the activity toolbar's container, not in this fragment's
        // layout, so it is found through getActivity() and made visible here.
        LinearLayout linearLayoutContainer = getActivity().findViewById(R.id.toolbar).findViewById(R.id.container);
        linearLayoutContainer.setVisibility(View.VISIBLE);

        dateRange = linearLayoutContainer.findViewById(R.id.button_date);
        dateRange.setOnClickListener(v -> showPickerDialog());

    // The extra "servicePlan" holds a Bundle whose list sits under the key "Arraylist", so
    // PlansActivity must read both keys exactly as written here.
    textPlan.setOnClickListener(view1 -> {

        Intent intent = new Intent(context, PlansActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Arraylist",servicePlans);
        intent.putExtra("servicePlan",bundle);
        startActivity(intent);
    });


        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        DrawerLayout navigationDrawer = getActivity().findViewById(R.id.drawer_layout);
        // syncState after addDrawerListener makes the toolbar's drawer icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(context, navigationDrawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        navigationDrawer.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        // Drawer item taps go to MainActivity, not to this fragment's onNavigationItemSelected.
        // The cast requires the host activity to be a MainActivity.
        navigationView.setNavigationItemSelectedListener((MainActivity) context);

        // A progress bar bound to the host activity, shown while dashboard and logout requests
        // run.
        progress = new Pay1ProgressBar(context);

        frameLayout = context.findViewById(R.id.framelayout_home);
        // Empty placeholder Snackbar, so that snack is never null when setDashBoard or logout
        // dismisses it.
        snack = Snackbar.make(frameLayout, "", Snackbar.LENGTH_SHORT);
        // Sets the displayed period to today's week again. The first render therefore waits for
        // the week response rather than the month response.
        displayRange = new MyDate();
        bottomNav = context.findViewById(R.id.navigation);

        // Restores the bottom bar from the last saved isAlarmOn value before showCheck answers.
        // The check item and Reports stay disabled, and Home and Task stay enabled.
        boolean isCheckEnabled = Utils.getPreferences(context).getBoolean("isAlarmOn", false);
        setCheckUI(isCheckEnabled, false, false, true, true);
        setUI();
        // Starts the network work, or shows the offline snackbar when no network is available.
        setDashBoard();
    }


    /**
     * Inflates the layout and keeps the views that onViewCreated and the render methods need.
     * Toolbar and activity views are left to onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_content_main, container, false);
        // Captured before setGraphViews, which uses it for the window metrics that size the cards.
        context = getActivity();
        displayRange = new MyDate();
        PlanLayout = rootView.findViewById(R.id.PlansSummaryLayout);
        textPlan = rootView.findViewById(R.id.PlansText);
        swipe = rootView.findViewById(R.id.swipeRefresh1);
        // A pull on swipe calls onRefresh, which reloads the whole dashboard.
        swipe.setOnRefreshListener (this);
        // Builds the task pies and market cards once per view. Later renders only refill them.
        setGraphViews(rootView);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows the toolbar date container on every resume, as onViewCreated does on creation.
        getActivity().findViewById(R.id.toolbar).findViewById(R.id.container).setVisibility(View.VISIBLE);

    }

    /**
     * Each request callback checks this before touching views, resources or preferences, so that a
     * response arriving after the fragment has left its activity is ignored.
     */
    private boolean isAttached() {
        return isAdded() && getActivity() != null;
    }


    /**
     * When Utils.shouldSync reports the key as due, the plans are fetched. A success stamps the
     * sync time, caches the response JSON and renders it. Otherwise the cached JSON is rendered,
     * and nothing is shown if no cache exists. The sync time is stamped only on success, so a
     * failed or detached fetch does not move it.
     */
    private void setServicePlans(FragmentActivity context) {
        if (Utils.shouldSync(context, "masterServicePlan_time")) {
            new ApiRequest<MasterServicePlanResponse>(context)
                    .put("method", "masterServicePlan")
                    .put("app_name", Utils.constant.APP_NAME)
                    .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                    .put("token", Utils.getPreferences(context).getString("token", ""))
                    .setResponse(MasterServicePlanResponse.class)
                    .setCallback(new ApiRequest.callback<MasterServicePlanResponse>() {
                        @Override
                        public void onSuccess(MasterServicePlanResponse response) {
                            // Any exception thrown while handling the response is caught here and
                            // printed, including one from a null status.
                            try {

                                if (response.status.equals("success") && isAttached()) {

                                    Utils.setLastSyncTime(context, "masterServicePlan_time");
                                    Utils.setJson(context, "masterServicePlan", response);

                                    renderPlans(response);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.d("", "");
                        }
                    })
                    .send();
        } else {
            // Cached copy written by a previous successful fetch.
            MasterServicePlanResponse response = Utils.getJson(context, "masterServicePlan", MasterServicePlanResponse.class);
            if (response != null) {
                renderPlans(response);
            }
        }
    }


    /**
     * Only the first plan with a non-null plan_detail is drawn, and at most its first three
     * details. servicePlans still keeps every plan for PlansActivity. Example: if plan 0 has no
     * details and plan 1 has five, then details 0, 1 and 2 of plan 1 become cards, and the loop
     * stops.
     */
    private void renderPlans(MasterServicePlanResponse response){

        if (response.service_plans != null) {

            // Both the list and the cards are cleared first, so repeated refreshes do not stack
            // old plans.
            servicePlans.clear();
            // Cards from a previous render are removed before the new ones are added.
            PlanLayout.removeAllViews();

            servicePlans.addAll(response.service_plans);


            for (int p = 0; p < servicePlans.size(); p++) {

                if (servicePlans.get(p).plan_detail != null){

                    for (int f = 0; f < servicePlans.get(p).plan_detail.size(); f++) {
                        // Inflated with the parent for layout attributes, but not attached yet;
                        // addView below attaches the card.
                        LinearLayout viewConfig = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_service_plans, PlanLayout, false);
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Margins are raw pixels, 5 on each side.
                        params.setMargins(5, 0, 5, 0);
                        // Zero-width weights are not used here; weight 1 on a wrap-content width
                        // splits only the leftover row space among the cards.
                        params.weight = (float) 1.0;
                        viewConfig.setLayoutParams(params);
                        TextView planName = viewConfig.findViewById(R.id.planNameTxt);
                        TextView description = viewConfig.findViewById(R.id.descriptionPlanTxt);
                        TextView amount = viewConfig.findViewById(R.id.pllanAmountTxt);

                        if (servicePlans.get(p).plan_detail.get(f).getPlan_name()!=null) {
                            planName.setText(servicePlans.get(p).plan_detail.get(f).getPlan_name());
                        }

                        if (servicePlans.get(p).plan_detail.get(f).getDescription()!=null) {
                            description.setText(servicePlans.get(p).plan_detail.get(f).getDescription());
                        }

                        if (servicePlans.get(p).plan_detail.get(f).getSetup_amt()!=null) {
                            amount.setText(servicePlans.get(p).plan_detail.get(f).getSetup_amt());
                        }

                        PlanLayout.addView(viewConfig);

                        // Stops after the third detail, at index f of 2.
                        if(f>=2)
                            break;

                    }

                    // Leaves the plan loop after the first plan that has details, so later plans
                    // are not drawn.
                    break;
                }

            }


        }

    }


    @Override
    public void onRefresh() {
        // Handler() takes the calling thread's looper, so the delayed block runs on the main
        // thread. After 500 ms the swipe spinner stops and the full dashboard reload takes over
        // with its own progress bar.
        new Handler().postDelayed(() -> {
            swipe.setRefreshing(false);
            setDashBoard();
        }, 500);
    }

    /**
     * When offline, it shows an indefinite RETRY snackbar that calls this method again, and
     * restores the bottom bar from preferences. When online, it starts four independent request
     * groups, and their responses can arrive in any order.
     */
    private void setDashBoard() {
        if (!Utils.isNetworkAvailable(context)) {
            snack = Snackbar.make(frameLayout, R.string.error_network, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", v -> setDashBoard());
            snack.show();
            boolean isCheckEnabled = Utils.getPreferences(context).getBoolean("isAlarmOn", false);
            setCheckUI(isCheckEnabled, false, false, true, true);
        } else {
            progress.show();
            // Hides any earlier offline or error snackbar before the new attempt.
            snack.dismiss();
            showCheck();
            syncData();
            currentData();
            setServicePlans(context);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh from the toolbar menu reloads the same way as a swipe, with no delay.
        if (item.getItemId() == R.id.action_refresh) {
            setDashBoard();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the drawer header with the saved name and mobile. The header's first view is used, and
     * the fallbacks are a string resource and a fixed text.
     */
    private void setUI() {
        NavigationView navigationView = context.findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);

        TextView rm_user_name_view = headerView.findViewById(R.id.navName);
        TextView rm_user_number_view = headerView.findViewById(R.id.navNumber);
        rm_user_name_view.setText(Utils.getPreferences(context).getString("name", getString(R.string.relationship_manager)));
        rm_user_number_view.setText(Utils.getPreferences(context).getString("mobile", "@Pay1"));
    }

    /**
     * Maps the response code onto the bottom bar through setCheckUI. Codes 127 and 130 disable the
     * check item and Reports. Code 129 enables the check item only. Code 128 saves attendance_id
     * and halt_distance, then shows "Stop Your Day" with the check item and Reports enabled. Code
     * 404 ends the session, and any other code or a failure shows the dashboard error.
     */
    private void showCheck() {
        new ApiRequest<CheckInOutResponse>(context)
                .put("method", "showCheckinOrCheckout")
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .put("app_name", Utils.constant.APP_NAME)
                .setResponse(CheckInOutResponse.class)
                .setCallback(new ApiRequest.callback<CheckInOutResponse>() {
                    @Override
                    public void onSuccess(CheckInOutResponse response) {
                        // Returns before reading the code when the fragment has left its activity,
                        // so setCheckUI never runs against a stale bottom bar.
                        if (!isAttached()) {
                            return;
                        }
                        if (response.code.equals("127") || response.code.equals("130")) {
                            setCheckUI(false, false, false, true, true);
                        } else if (response.code.equals("129")) {
                            setCheckUI(false, true, false, true, true);
                        } else if (response.code.equals("128")) {
                            // These two values are stored before setCheckUI runs. Other code
                            // reading attendance_id sees them as soon as the bar switches to "Stop
                            // Your Day".
                            Utils.getPreferences(context)
                                    .edit()
                                    .putString("attendance_id", response.attendance_id)
                                    .putInt("halt_distance", response.halt_distance)
                                    .apply();
                            setCheckUI(true, true, true, true, true);
                        } else if (response.code.equals("404")) {
                            Utils.onSessionExpired(context);
                        } else {
                            onSetDashboardFailed();
                        }
                    }

                    @Override
                    public void onFailure() {
                        onSetDashboardFailed();
                    }
                })
                .send();

    }


    /**
     * Returns the bottom bar to the last saved state with the check item disabled, then offers an
     * indefinite retry that reruns the whole setDashBoard.
     */
    private void onSetDashboardFailed() {
        boolean isCheckEnabled = Utils.getPreferences(context).getBoolean("isAlarmOn", false);
        setCheckUI(isCheckEnabled, false, false, true, true);
        snack = Snackbar.make(frameLayout, R.string.error_dashboard, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDashBoard();
                    }
                });
        snack.show();
    }

    /**
     * Each master list is fetched only while its preference flag is false. The flag is set after a
     * successful store, so later dashboard loads skip the request. A server failure, or a database
     * error for distributors, leaves the flag false, and the next setDashBoard tries again.
     */
    private void syncData() {

        if (!Utils.getPreferences(context).getBoolean("distributorData", false)) {
            new ApiRequest<DistributorListResponse>(context)
                    .put("method", "masterDistributor")
                    .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                    .put("token", Utils.getPreferences(context).getString("token", ""))
                    .put("app_name", Utils.constant.APP_NAME)
                    .setResponse(DistributorListResponse.class)
                    .setCallback(new ApiRequest.callback<DistributorListResponse>() {
                        @Override
                        public void onSuccess(DistributorListResponse response) {
                            if (response.status.equals("success") && isAttached()) {
                                // The insert runs as a Completable. Its disposable joins
                                // compositeDisposable, so onDestroy can cancel an unfinished
                                // insert.
                                DatabaseManager.getInstance(context).updateDistributors(response.distributor_list)
                                        .subscribe(new CompletableObserver() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                compositeDisposable.add(d);
                                            }

                                            @Override
                                            public void onComplete() {
                                                // The flag is written only after the database insert
                                                // finishes, so a crash mid-insert leaves it false
                                                // and the list is fetched again.
                                                Utils.getPreferences(context).edit().putBoolean("distributorData", true).apply();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // Writing false again keeps the next dashboard load
                                                // retrying the distributor sync.
                                                Utils.getPreferences(context).edit().putBoolean("distributorData", false).apply();
                                                e.printStackTrace();
                                                Log.d(TAG, String.valueOf(e.getMessage()));
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    })
                    .send();
        }

        // Each status is stored twice: as a preference from its value to its id, and as a member
        // of the set "statusSet". Example: a status with value V and id 7 gives a preference V
        // equal to "7", and V is added to the set. Two statuses with the same value keep the id of
        // the later one, and the set holds V once.
        if (!Utils.getPreferences(context).getBoolean("statusData", false)) {
            new ApiRequest<StatusListResponse>(context)
                    .put("method", "masterStatus")
                    .put("app_name", Utils.constant.APP_NAME)
                    .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                    .put("token", Utils.getPreferences(context).getString("token", ""))
                    .setResponse(StatusListResponse.class)
                    .setCallback(new ApiRequest.callback<StatusListResponse>() {
                        @Override
                        public void onSuccess(StatusListResponse response) {
                            if (response.status.equals("success") && isAttached()) {
                                Set<String> statusSet = new HashSet<>();
                                for (StatusListResponse.Status status : response.status_list) {
                                    statusSet.add(status.value);
                                    Utils.getPreferences(context)
                                            .edit()
                                            .putString(status.value, status.id)
                                            .apply();
                                }
                                // statusData becomes true only in the same edit that stores the
                                // set, so the flag is never set without the set.
                                Utils.getPreferences(context)
                                        .edit()
                                        .putStringSet("statusSet", statusSet)
                                        .putBoolean("statusData", true)
                                        .apply();
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    })
                    .send();
        }
    }

    /**
     * Requests today's period twice: once as its week number (1 to 4) and once as report_type 5
     * for the whole month. The month is sent as two digits, so March becomes "03". Each success
     * stores its data. The response whose kind matches displayRange at arrival time triggers
     * onDateRangeSelected, and the other response only stores.
     */
    private void currentData() {
        MyDate date = new MyDate();
        new ApiRequest<GraphDataResponse>(context)
                .put("method", "dashboard")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .put("report_type", date.week)
                .put("report_month", String.format(Locale.ENGLISH, "%02d", date.month))
                .put("report_year", date.year)
                .setResponse(GraphDataResponse.class)
                .setCallback(new ApiRequest.callback<GraphDataResponse>() {
                    @Override
                    public void onSuccess(GraphDataResponse response) {
                        if (response.status.equals("success") && isAttached()) {
                            currentWeek = response.dashboard_array;
                            // A week is displayed, so the week response triggers the render. For a
                            // month display, the render waits for the second request.
                            if (displayRange.week != 5) {
                                onDateRangeSelected(displayRange);
                            }
                        } else {
                            // Only an unsuccessful week response dismisses the progress bar here.
                            // A successful one leaves that to onDateRangeSelected or the other
                            // request.
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                    }
                })
                .send();

        new ApiRequest<GraphDataResponse>(context)
                .put("method", "dashboard")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .put("report_type", 5)
                .put("report_month", String.format(Locale.ENGLISH, "%02d", date.month))
                .put("report_year", date.year)
                .setResponse(GraphDataResponse.class)
                .setCallback(new ApiRequest.callback<GraphDataResponse>() {
                    @Override
                    public void onSuccess(GraphDataResponse response) {
                        if (response.status.equals("success") && isAttached()) {
                            currentMonth = response.dashboard_array;
                            // Renders only when the displayed period is a whole month. This
                            // response then has currentMonth ready for previousData.
                            if (displayRange.week == 5) {
                                onDateRangeSelected(displayRange);
                            }
                        } else {
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                    }
                })
                .send();
    }

    /**
     * Sizes the task and market cards to half the screen width in height and gives each an equal
     * share of its row through width 0 and weight 1. Example: a 1080 px wide screen gives 540 px
     * tall cards.
     */
    private void setGraphViews(View rootView) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        LinearLayout pieLayout = rootView.findViewById(R.id.pie_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, displayMetrics.widthPixels / 2, 1);

        // One pie card per title, added in array order. previousData relies on that order for
        // distributor, retailer and document data.
        String[] taskTitles = getResources().getStringArray(R.array.dashboard_task_titles);
        TaskSummaryViewHolder taskHolder;
        for (int i = 0; i < taskTitles.length; ++i) {
            taskHolder = new TaskSummaryViewHolder();
            taskHolder.layout.setLayoutParams(params);
            pieLayout.addView(taskHolder.layout);
            taskHolder.title.setText(taskTitles[i]);
            taskList.add(taskHolder);
        }


        LinearLayout marketStatusLayout = rootView.findViewById(R.id.market_status);
        LinearLayout.LayoutParams marketParams = new LinearLayout.LayoutParams(0, displayMetrics.widthPixels / 2, 1);
        // Three-pixel margins on every side of each market card; the params object is shared by
        // all three cards.
        marketParams.setMargins(3, 3, 3, 3);

        marketOne = new MarketStatusOneViewHolder();
        marketOne.layout.setLayoutParams(marketParams);
        marketStatusLayout.addView(marketOne.layout);

        marketTwo = new MarketStatusTwoViewHolder();
        marketTwo.layout.setLayoutParams(marketParams);
        marketStatusLayout.addView(marketTwo.layout);
        // The second card shows distributor figures, and the third card below shows retailer
        // figures. previousData fills their values in that same pairing.
        marketTwo.activeText.setText(R.string.active_distributors);
        marketTwo.newText.setText(R.string.new_distributors);

        marketThree = new MarketStatusTwoViewHolder();
        marketThree.layout.setLayoutParams(marketParams);
        marketStatusLayout.addView(marketThree.layout);
        marketThree.activeText.setText(R.string.active_retailers);
        marketThree.newText.setText(R.string.new_retailers);
    }

    /**
     * Persists checkGreen as isAlarmOn and checkActive as checkButtonEnabled, so later failures
     * and restarts can restore the bar. checkGreen picks the "Start Your Day" or "Stop Your Day"
     * title. menu0, menu1 and menu2 enable Home, Reports and Task in that order.
     */
    private void setCheckUI(boolean checkGreen, boolean checkActive, boolean menu1, boolean menu0, boolean menu2) {
        Utils.getPreferences(context)
                .edit()
                .putBoolean("isAlarmOn", checkGreen)
                .putBoolean("checkButtonEnabled", checkActive)
                .apply();
        // These lookups rely on the bottom menu order: 0 home, 1 reports, 2 task, 3 check in/out.
        // The menu needs at least four items.
        MenuItem checkInOutMenu = bottomNav.getMenu().getItem(3);
        MenuItem reportsMenu = bottomNav.getMenu().getItem(1);
        MenuItem homeMenu = bottomNav.getMenu().getItem(0);
        MenuItem taskMenu = bottomNav.getMenu().getItem(2);

        if (!checkGreen) {
            checkInOutMenu.setTitle(Html.fromHtml("Start Your Day"));
        } else {
            checkInOutMenu.setTitle(Html.fromHtml("Stop Your Day"));
        }
        checkInOutMenu.setEnabled(checkActive);
        homeMenu.setEnabled(menu0);
        reportsMenu.setEnabled(menu1);
        taskMenu.setEnabled(menu2);
    }

    /**
     * Stores the range as displayRange and writes its first and last day onto the toolbar button
     * as "dd MMM yy" lines. Example: week 2 of March reads "08 Mar" over "14 Mar", each followed
     * by the year's last two digits.
     */
    private void setRangeButton(MyDate range) {
        displayRange = range;
        Pair<Date, Date> dateRange = range.getRange();
        // Keeps characters 2 and 3 of a four-digit year, which are its last two digits. Both lines
        // use the start date's year, which is right because a range never leaves its month.
        String year = DateFormat.format("yyyy", dateRange.first).toString().substring(2, 4);
        // Uses the device's default locale, so month abbreviations follow the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
        String firstDate = sdf.format(dateRange.first) + " " + year;
        String lastDate = sdf.format(dateRange.second) + " " + year;

        this.dateRange.setText(firstDate + "\n" + lastDate);
    }

    /**
     * Builds a week/month/year picker seeded from displayRange and a switch between weekly and
     * monthly mode. SET validates the choice and renders it, and RESET returns the pickers to
     * today.
     */
    private void showPickerDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_picker, null);

        final NumberPicker weekPicker = view.findViewById(R.id.week);
        final NumberPicker monthPicker = view.findViewById(R.id.month);
        final NumberPicker yearPicker = view.findViewById(R.id.year);
        final TextView errorDate = view.findViewById(R.id.error_date);

        // The week picker offers weeks 1 to 4. Week 5 is never chosen here; it comes from the
        // monthly switch.
        weekPicker.setMinValue(1);
        weekPicker.setMaxValue(4);
        weekPicker.setDisplayedValues(new String[]{"Week 1", "Week 2", "Week 3", "Week 4"});
        // A month display has no week of its own, so the week picker starts at 1.
        weekPicker.setValue(displayRange.week == 5 ? 1 : displayRange.week);
        weekPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(getResources().getStringArray(R.array.months));
        monthPicker.setValue(displayRange.month);
        monthPicker.setWrapSelectorWheel(false);

        // Years run from 2010 to the current year, so the year picker cannot pick a future year. A
        // future week or month is caught on SET.
        yearPicker.setMinValue(2010);
        yearPicker.setMaxValue(new MyDate(new Date()).year);
        yearPicker.setValue(displayRange.year);
        yearPicker.setWrapSelectorWheel(false);

        SwitchCompat selector = view.findViewById(R.id.selector);
        TextView selW = view.findViewById(R.id.select_weekly);
        TextView selM = view.findViewById(R.id.select_monthly);

        // Hides the week picker's parent row in monthly mode, bolds the active label, and records
        // the mode in isMonthlySelected.
        selector.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ((View) weekPicker.getParent()).setVisibility(View.GONE);
                selW.setTypeface(null, Typeface.NORMAL);
                selM.setTypeface(null, Typeface.BOLD);
                isMonthlySelected = true;
            } else {
                isMonthlySelected = false;
                selW.setTypeface(null, Typeface.BOLD);
                selM.setTypeface(null, Typeface.NORMAL);
                ((View) weekPicker.getParent()).setVisibility(View.VISIBLE);

            }
        });
        // setChecked notifies the listener only when the switch state actually changes. Repeating
        // the visibility and typeface here covers the case where the switch already held that
        // state.
        if (displayRange.week == 5) {
            selector.setChecked(true);
            ((View) weekPicker.getParent()).setVisibility(View.GONE);
            selW.setTypeface(null, Typeface.NORMAL);
            selM.setTypeface(null, Typeface.BOLD);
        } else {
            selector.setChecked(false);
            selW.setTypeface(null, Typeface.BOLD);
            selM.setTypeface(null, Typeface.NORMAL);
            ((View) weekPicker.getParent()).setVisibility(View.VISIBLE);
        }

        // autoDismiss(false) keeps the dialog open after either button. SET closes it only for a
        // valid period, and RESET never closes it.
        new MaterialDialog.Builder(context)
                .customView(view, false)
                .positiveText("SET")
                .negativeText("RESET")
                .autoDismiss(false)
                .onPositive((dialog, which) -> {
                    // The monthly switch turns the choice into week 5 of the chosen month and
                    // year.
                    int week = selector.isChecked() ? 5 : weekPicker.getValue();
                    MyDate date = new MyDate(week, monthPicker.getValue(), yearPicker.getValue());
                    // A positive compare means a period after today's. Example: in week 2, picking
                    // week 3 of the same month gives 1, and the error shows. Picking that month as
                    // a whole gives 0 and is accepted.
                    if (date.compare(new MyDate(new Date())) > 0) {
                        errorDate.setVisibility(View.VISIBLE);
                    } else {
                        errorDate.setVisibility(View.INVISIBLE);
                        onDateRangeSelected(date);
                        dialog.dismiss();
                    }
                })
                .onNegative((dialog, which) -> {
                    // Changes the displayRange object in place to today's period. reset always
                    // yields a week from 1 to 4, so the week picker receives that week, and the
                    // switch is left as it was.
                    displayRange.reset();
                    weekPicker.setValue(displayRange.week == 5 ? 1 : displayRange.week);
                    monthPicker.setValue(displayRange.month);
                    yearPicker.setValue(displayRange.year);
                })
                .show();
    }

    /**
     * The toolbar button shows the chosen period. When that period equals today's, the comparison
     * request asks for the period before it: week 3 fetches week 2, week 1 fetches week 4 of the
     * previous month, and a month fetches the previous month. Any other period is fetched as
     * chosen, and previousData receives the response.
     */
    private void onDateRangeSelected(MyDate date) {
        // cmp is taken from the selected period before it may be replaced by its predecessor
        // below.
        int cmp = date.compare(new MyDate(new Date()));
        setRangeButton(date);
        if (cmp == 0) {
            date = date.getMyPreviousDate();
        }
        progress.show();
        new ApiRequest<GraphDataResponse>(context)
                .put("method", "dashboard")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .put("report_type", date.week)
                .put("report_month", String.format(Locale.ENGLISH, "%02d", date.month))
                .put("report_year", date.year)
                .setResponse(GraphDataResponse.class)
                .setCallback(new ApiRequest.callback<GraphDataResponse>() {
                    @Override
                    public void onSuccess(GraphDataResponse response) {
                        if (response.status.equals("success") && isAttached()) {
                            previousData(response.dashboard_array);
                            progress.dismiss();
                        } else {
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                    }
                })
                .send();
    }

    /**
     * Builds one service card per service found in either dataset. The current side is always
     * today's week or month, and the other side is the fetched data. Task pies and market cards
     * are filled from the selected data. Cards are rebuilt from scratch on every call.
     */
    private void previousData(DashboardData dashboardData) {

        // The service row is looked up in the activity. Old cards are removed first so they are
        // not left beside the new ones.
        LinearLayout scrollService = context.findViewById(R.id.scroll_service);
        if (scrollService != null) {
            scrollService.removeAllViews();
        }

        serviceList = new LinkedHashMap<>();
        ServiceViewHolder holder;

        DashboardData thisWeek;
        DashboardData lastWeek;

        // The first series is the current period of the same kind as the displayed one. The
        // fetched period is the baseline.
        thisWeek = displayRange.week == 5 ? currentMonth : currentWeek;
        lastWeek = dashboardData;

        Calendar calendar = Calendar.getInstance();
        // start is the day of month where the displayed range begins: 1, 8, 15 or 22 for weeks 1
        // to 4, and 1 for a month. It becomes the x value of the first graph point.
        calendar.setTime(displayRange.getRange().first);
        int start = calendar.get(Calendar.DAY_OF_MONTH);

        // set current period data
        for (DashboardData.Service service : thisWeek.services) {
            // A service present only in the baseline still gets a card in the second loop, and
            // setData pads its missing series with a single zero point.
            if (!serviceList.containsKey(service.service_id)) {
                holder = new ServiceViewHolder();
                holder.serviceName.setText(service.service_name);
                serviceList.put(service.service_id, holder);
            } else {
                holder = serviceList.get(service.service_id);
            }
            // Labels follow isMonthlySelected. It can differ from displayRange.week when the
            // picker's switch was toggled without a new selection.
            if (isMonthlySelected) {
                holder.thisWeek.setText(R.string.this_month);
                holder.lastWeek.setText(R.string.last_month);
            } else {
                holder.thisWeek.setText(R.string.this_week);
                holder.lastWeek.setText(R.string.last_week);
            }
            holder.setCurrentData(start, service.graph);
            holder.currentActiveDistributors = service.active_distributor;
            holder.currentActiveRetailers = service.active_retailer;
        }

        // set previous week data
        for (DashboardData.Service service : lastWeek.services) {
            if (!serviceList.containsKey(service.service_id)) {
                holder = new ServiceViewHolder();
                holder.serviceName.setText(service.service_name);
                serviceList.put(service.service_id, holder);
            } else {
                holder = serviceList.get(service.service_id);
            }
            // Both series take the same start, so the baseline is drawn over the displayed range's
            // days. For week 3, both lines begin at x 15.
            holder.setPreviousData(start, service.graph);
            holder.previousActiveDistributors = service.active_distributor;
            holder.previousActiveRetailers = service.active_retailer;
        }

        // if selected week is the same as current week then show the current data, otherwise the selected one
        boolean sameWeek = displayRange.compare(new MyDate()) == 0;
        DashboardData selected;
        if (sameWeek) {
            selected = displayRange.week == 5 ? currentMonth : currentWeek;
        } else {
            selected = dashboardData;
        }

        // refresh views
        for (Map.Entry<String, ServiceViewHolder> entry : serviceList.entrySet()) {
            // setData runs after the card is attached, so the chart fills inside the visible
            // layout.
            scrollService.addView(entry.getValue().layout);
            entry.getValue().setData();
            if (sameWeek) {
                entry.getValue().lastWeek.setText(isMonthlySelected ? R.string.last_month : R.string.last_week);
            } else {
                entry.getValue().lastWeek.setText(R.string.selected_week);
            }
        }


        // Total document pickups, used only to decide whether the pie section is shown.
        int countAllPickup = 0;
        // Utils.getInt, as in the loop below, reads an empty count as 0 and a non-integer one as -1.
        for (DocumentPickUp documentPickUp : selected.document_pick_up) {
            countAllPickup = countAllPickup + Utils.getInt(documentPickUp.document_pickup_count);
        }

        // The pie title and row are hidden when every task figure and the pickup total are zero,
        // and shown again otherwise, since the same views are reused across renders.
        if (selected.total_distributor_lead == 0
                && selected.total_distributor_converted == 0
                && selected.total_distributor_visited == 0
                && selected.total_retailer_activated == 0
                && selected.total_retailer_visited == 0
                && countAllPickup == 0) {
            context.findViewById(R.id.pie_text).setVisibility(View.GONE);
            context.findViewById(R.id.pie_layout).setVisibility(View.GONE);
        } else {
            context.findViewById(R.id.pie_text).setVisibility(View.VISIBLE);
            context.findViewById(R.id.pie_layout).setVisibility(View.VISIBLE);
        }

        // set task data
        taskList.get(0).setData(new int[]{selected.total_distributor_lead, selected.total_distributor_converted, selected.total_distributor_visited}, new String[]{"Leads", "Converted", "Visited"});
        // Pie 0 shows distributor leads, conversions and visits, and pie 1 shows retailer
        // activations and visits. Pie 2, below, gets one slice per document service. An empty
        // document list makes setData return early, so pie 2 keeps its previous chart.
        taskList.get(1).setData(new int[]{selected.total_retailer_activated, selected.total_retailer_visited}, new String[]{"Activated", "Visited"});

        int[] amountofDocument = new int[selected.document_pick_up.size()];
        String[] nameOfDocument = new String[selected.document_pick_up.size()];
        for (int i = 0; i < selected.document_pick_up.size(); i++) {
            amountofDocument[i] = Utils.getInt(selected.document_pick_up.get(i).document_pickup_count);
            nameOfDocument[i] = selected.document_pick_up.get(i).service_name;
        }
        taskList.get(2).setData(amountofDocument, nameOfDocument);


        // set market one data
        marketOne.totalPrimary.setText(convertValue(currentWeek.current_primary));
        // Totals come from today's week whatever period is shown, while averages come from the
        // selected data.
        marketOne.averagePrimary.setText(convertValue(selected.average_primary));

        marketOne.totalSecondary.setText(convertValue(currentWeek.current_secondary));
        marketOne.averageSecondary.setText(convertValue(selected.average_secondary));
        marketOne.setData(selected.primary_graph, selected.secondary_graph);

        // set market two data
        marketTwo.activeValue.setText(currentWeek.current_active_distributor + "/" + selected.total_active_distributor);
        // Each value reads as a today's-week figure over the selected period's total, for example
        // "12/40".
        marketTwo.newValue.setText(currentWeek.current_distributor_converted + "/" + selected.total_distributor_converted);
        marketTwo.setData(selected.active_distributor_graph, selected.new_distributor_graph);

        // set market three data
        marketThree.activeValue.setText(currentWeek.current_active_retailer + "/" + selected.total_active_retailer);
        // Same "current/total" form for retailers, with the graphs taken from the selected data.
        marketThree.newValue.setText(currentWeek.current_retailer_activated + "/" + selected.total_retailer_activated);
        marketThree.setData(selected.active_retailer_graph, selected.new_retailer_graph);
    }


    /**
     * Shortens amounts with Indian units: K for thousands, L for lakhs and Cr for crores, each
     * with two decimals in the device locale. Examples: 1500 becomes "1.50 K", 250000 becomes
     * "2.50 L" and 35000000 becomes "3.50 Cr". Negative values stay in the first branch. A value
     * such as 999.999 rounds to "1000.00" without a unit.
     */
    private String convertValue(double value) {
        if (value < 1000) {
            return String.format(Locale.getDefault(), "%.2f", value);
        } else if (value < 100000) {
            return String.format(Locale.getDefault(), "%.2f", value / 1000) + " K";
        } else if (value < 10000000) {
            return String.format(Locale.getDefault(), "%.2f", value / 100000) + " L";
        } else {
            return String.format(Locale.getDefault(), "%.2f", value / 10000000) + " Cr";
        }
    }

    /**
     * Handles drawer selections only when this fragment is the registered listener; onViewCreated
     * registers MainActivity instead. Logout starts logout(). Every item closes the drawer and
     * returns true to mark it selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.nav_logout) {
            logout();
        }
        DrawerLayout drawer = context.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * When offline, it offers a retry. When online, it sends the logout with tracking data. On
     * success it starts clearing the database without waiting for it, removes the session keys and
     * sync flags, and opens LoginActivity in a fresh task. A 404 code ends the session, and any
     * other code shows the server's description with a retry.
     */
    private void logout() {
        progress.show();
        if (!Utils.isNetworkAvailable(context)) {
            progress.dismiss();
            snack = Snackbar.make(frameLayout, R.string.error_network, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", view -> logout());
            snack.show();
        } else {
            snack.dismiss();
            new ApiRequest<ApiResponse>(context)
                    .put("method", "logout")
                    .put("app_name", Utils.constant.APP_NAME)
                    .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                    .put("token", Utils.getPreferences(context).getString("token", ""))
                    .put("uuid", Utils.getUUID(context))
                    .put("login_id", Utils.getPreferences(context).getString("login_id", ""))
                    .setResponse(ApiResponse.class)
                    .setCallback(new ApiRequest.callback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            // The progress bar is dismissed before the status is examined, so
                            // every response path ends with it hidden.
                            progress.dismiss();
                            if (response.status.equals("success") && isAttached()) {
                                Log.d(TAG, "logout status success");
                                // Deleting all entries runs asynchronously. The login screen may
                                // open before the deletion finishes, and errors are ignored.
                                DatabaseManager.getInstance(context)
                                        .deleteAllEntries()
                                        .subscribe(new CompletableObserver() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                compositeDisposable.add(d);
                                            }

                                            @Override
                                            public void onComplete() {
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }
                                        });
                                // clear sharedPrefernces not needed ones
                                Utils.getPreferences(context).edit()
                                        .remove("token")
                                        .remove("login_id")
                                        .remove("distributorData")
                                        .remove("statusData")
                                        .apply();

                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("from", LoginActivity.LOGOUT);
                                // CLEAR_TASK with NEW_TASK drops the existing activity stack, so
                                // Back from the login screen cannot return to the dashboard.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (response.code.equals("404")) {
                                Utils.onSessionExpired(context);
                            } else {
                                snack = Snackbar.make(frameLayout, response.description, Snackbar.LENGTH_INDEFINITE)
                                        .setAction(R.string.retry, view -> logout());
                                snack.show();
                            }
                        }

                        @Override
                        public void onFailure() {
                            onLogoutFailed();
                        }
                    })
                    .sendWithTrackingData();
        }
    }

    /**
     * Hides the progress bar and offers an indefinite retry that runs logout() again from its
     * network check.
     */
    private void onLogoutFailed() {
        Log.d(TAG, "on logout failed");
        progress.dismiss();
        Snackbar.make(frameLayout, R.string.error_logout, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logout();
                    }
                }).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // MainActivity has inflated the same menu, unshown; cleared so Refresh shows once.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    /**
     * One pie card. The layout is inflated without a parent, so setGraphViews must set its layout
     * params before adding it.
     */
    class TaskSummaryViewHolder {
        LinearLayout layout;
        TextView title;
        PieChart pieChart;

        TaskSummaryViewHolder() {
            View view = getLayoutInflater().inflate(R.layout.item_task_summary, null);
            layout = (LinearLayout) view;
            title = view.findViewById(R.id.pie_title);
            pieChart = view.findViewById(R.id.pie_chart);
            setPieChart();
        }

        /**
         * Configures the pie without a hole, slice values or entry labels. A tap on a slice shows
         * a toast with its label and whole-number count.
         */
        private void setPieChart() {
            pieChart.setUsePercentValues(true);
            pieChart.getDescription().setEnabled(false);
            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setDrawHoleEnabled(false);
            pieChart.setDrawCenterText(false);

            pieChart.setExtraBottomOffset(20);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setTransparentCircleAlpha(110);
            pieChart.setRotationAngle(0);
            // enable rotation of the chart by touch
            pieChart.setRotationEnabled(true);
            pieChart.setHighlightPerTapEnabled(true);
            // Clears any highlighted slice left from an earlier configuration.
            pieChart.highlightValues(null);
            pieChart.setDrawEntryLabels(false);
            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    PieEntry pe = (PieEntry) e;
                    // The value is cast to int, so a count of 7 shows as "Leads: 7" rather than as
                    // a float or a percentage.
                    Toast.makeText(context, pe.getLabel() + ": " + (int) pe.getValue(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNothingSelected() {
                }
            });
            pieChart.invalidate();
        }

        /**
         * Returns without change when titles is empty. val and titles are paired by index and must
         * have the same length. Colors are random on every call, so the custom legend reuses the
         * same array so that each legend swatch matches its slice. Example: a value of 5 for
         * "Leads" gives the legend label "Leads (5)".
         */
        void setData(int[] val, String[] titles) {
            if (titles.length == 0) {
                return;
            }
            ArrayList<PieEntry> entries = new ArrayList<>();
            for (int i = 0; i < val.length; ++i) {
                entries.add(new PieEntry(val[i], titles[i]));
            }
            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setDrawValues(false);
            dataSet.setDrawIcons(false);
            dataSet.setValueTextSize(4f);
            dataSet.setSliceSpace(2f);
            dataSet.setIconsOffset(new MPPointF(0, 40));
            dataSet.setSelectionShift(5f);
            int[] randomColors = new RandomColor().randomColor(titles.length);
            dataSet.setColors(randomColors);

            PieData pieData = new PieData(dataSet);
            // The formatter prints the raw whole count instead of a percentage, although slice
            // values are not drawn while drawValues is off.
            pieData.setValueFormatter(new PercentFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return "" + (int) ((PieEntry) entry).getValue();
                }
            });
            pieData.setValueTextSize(11f);
            pieData.setValueTextColor(Color.BLACK);

            // Clearing before setData makes the new dataset replace the old one instead of merging
            // with it.
            pieChart.clear();
            pieChart.setData(pieData);

            pieChart.getLegend().setWordWrapEnabled(true);
            Legend legend = pieChart.getLegend();
            LegendEntry[] legendEntries = new LegendEntry[titles.length];
            for (int i = 0; i < legendEntries.length; ++i) {
                legendEntries[i] = new LegendEntry();
                legendEntries[i].formColor = randomColors[i];
                legendEntries[i].label = titles[i] + " (" + val[i] + ")";
            }

            legend.setCustom(legendEntries);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setFormToTextSpace(6f);
            legend.setDrawInside(true);

            // animateY redraws the pie with a 1.4 second vertical animation after the new data is
            // set.
            pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            pieChart.getData().notifyDataChanged();
            pieChart.notifyDataSetChanged();
            pieChart.invalidate();
        }
    }

    /**
     * Market card with one chart holding two lines, primary and secondary, with every axis and the
     * legend hidden. Its text totals are set by previousData.
     */
    class MarketStatusOneViewHolder {
        LinearLayout layout;
        TextView totalPrimary;
        TextView totalSecondary;
        TextView averagePrimary;
        TextView averageSecondary;
        LineChart mChart;

        /**
         * These entry lists are reused across renders. setData clears and refills them, and the
         * existing datasets are pointed at them again.
         */
        ArrayList<Entry> primaryValues;
        ArrayList<Entry> secondaryValues;

        MarketStatusOneViewHolder() {
            View view = getLayoutInflater().inflate(R.layout.item_market_status_one, null);
            layout = (LinearLayout) view;
            totalPrimary = view.findViewById(R.id.total_primary);
            totalSecondary = view.findViewById(R.id.total_secondary);
            averagePrimary = view.findViewById(R.id.average_primary);
            averageSecondary = view.findViewById(R.id.average_secondary);
            mChart = view.findViewById(R.id.line_chart);
            primaryValues = new ArrayList<>();
            secondaryValues = new ArrayList<>();
            setLineChart();
        }

        void setLineChart() {
            // no description text
            mChart.getDescription().setEnabled(false);

            // disable touch gestures
            mChart.setTouchEnabled(false);

            // enable scaling and dragging
            mChart.setDragDecelerationFrictionCoef(0.9f);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            mChart.setDrawGridBackground(false);
            mChart.setHighlightPerDragEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            mChart.setPinchZoom(true);

            // transparent background
            mChart.setBackgroundColor(Color.TRANSPARENT);

            mChart.getLegend().setEnabled(false);
            mChart.setClipToPadding(false);
            // A negative left offset combined with clipToPadding false lets the lines extend past
            // the chart's left edge.
            mChart.setExtraLeftOffset(-200);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(false);
            xAxis.setDrawAxisLine(true);
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setEnabled(false);

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(false);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setEnabled(false);

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawZeroLine(false);
            rightAxis.setEnabled(false);
        }

        /**
         * x runs from 1 for each point, so three points land at x 1, 2 and 3. The first call
         * creates both colored datasets. Later calls reuse datasets 0 and 1, which relies on the
         * first call having created both.
         */
        void setData(List<DashboardData.MarketStatusData> primaryData, List<DashboardData.MarketStatusData> secondaryData) {
            primaryValues.clear();
            for (int i = 0; i < primaryData.size(); ++i) {
                primaryValues.add(new Entry(i + 1, primaryData.get(i).value));
            }
            secondaryValues.clear();
            for (int i = 0; i < secondaryData.size(); ++i) {
                secondaryValues.add(new Entry(i + 1, secondaryData.get(i).value));
            }

            if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
                LineDataSet set2 = (LineDataSet) mChart.getData().getDataSetByIndex(1);
                set1.setValues(primaryValues);
                set2.setValues(secondaryValues);

                LineData data = new LineData(set1, set2);

                // set data
                mChart.setData(data);
                mChart.notifyDataSetChanged();
                mChart.invalidate();
                mChart.animateX(1400, Easing.EasingOption.EaseInOutQuad);
            } else {
                // The first call creates the styled datasets. Later calls only replace their
                // values, so these styles persist.
                int color = getResources().getColor(R.color.market_status_primary);

                LineDataSet set1 = new LineDataSet(primaryValues, "primary");
                set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
                set1.setColor(color);
                set1.setLineWidth(1.5f);
                set1.setDrawCircles(false);
                set1.setDrawCircleHole(false);
                set1.setDrawFilled(false);
                set1.setDrawValues(false);

                color = getResources().getColor(R.color.market_status_secondary);
                LineDataSet set2 = new LineDataSet(secondaryValues, "secondary");
                set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
                set2.setColor(color);
                set2.setLineWidth(1.5f);
                set2.setDrawCircles(false);

                set2.setDrawFilled(false);
                set2.setDrawValues(false);

                LineData data = new LineData(set1, set2);

                // set data
                mChart.setData(data);
                mChart.invalidate();
                mChart.notifyDataSetChanged();
                mChart.animateX(1400, Easing.EasingOption.EaseInOutQuad);
            }
        }
    }

    /**
     * Market card with two single-line charts, one for active counts and one for new counts. Both
     * charts use the primary color.
     */
    class MarketStatusTwoViewHolder {
        LinearLayout layout;
        TextView activeText;
        TextView activeValue;
        TextView newText;
        TextView newValue;
        LineChart mChartOne;
        LineChart mChartTwo;

        ArrayList<Entry> activeValues;
        ArrayList<Entry> newValues;

        MarketStatusTwoViewHolder() {
            View view = getLayoutInflater().inflate(R.layout.item_market_status_two, null);
            layout = (LinearLayout) view;
            activeText = view.findViewById(R.id.text_active);
            activeValue = view.findViewById(R.id.value_active);
            newText = view.findViewById(R.id.text_new);
            newValue = view.findViewById(R.id.value_new);
            mChartOne = view.findViewById(R.id.line_chart_one);
            mChartTwo = view.findViewById(R.id.line_chart_two);
            activeValues = new ArrayList<>();
            newValues = new ArrayList<>();
            setLineChart();
        }

        void setLineChart() {
            // no description text
            mChartOne.getDescription().setEnabled(false);

            // disable touch gestures
            mChartOne.setTouchEnabled(false);

            // enable scaling and dragging
            mChartOne.setDragDecelerationFrictionCoef(0.9f);
            mChartOne.setDragEnabled(true);
            mChartOne.setScaleEnabled(true);
            mChartOne.setDrawGridBackground(false);
            mChartOne.setHighlightPerDragEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            mChartOne.setPinchZoom(true);

            // transparent background
            mChartOne.setBackgroundColor(Color.TRANSPARENT);

            mChartOne.getLegend().setEnabled(false);

            XAxis xAxis = mChartOne.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(false);
            xAxis.setDrawAxisLine(true);
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setEnabled(false);

            YAxis leftAxis = mChartOne.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(false);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setEnabled(false);

            YAxis rightAxis = mChartOne.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawZeroLine(false);
            rightAxis.setEnabled(false);


            mChartTwo.getDescription().setEnabled(false);
            mChartTwo.setTouchEnabled(false);

            mChartTwo.setDragDecelerationFrictionCoef(0.9f);
            mChartTwo.setDragEnabled(true);
            mChartTwo.setScaleEnabled(true);
            mChartTwo.setDrawGridBackground(false);
            mChartTwo.setHighlightPerDragEnabled(true);

            mChartTwo.setPinchZoom(true);

            mChartTwo.setBackgroundColor(Color.TRANSPARENT);

            mChartTwo.getLegend().setEnabled(false);

            XAxis xAxisTwo = mChartTwo.getXAxis();
            xAxisTwo.setDrawGridLines(false);
            xAxisTwo.setDrawLabels(false);
            xAxisTwo.setDrawAxisLine(true);
            xAxisTwo.setAvoidFirstLastClipping(false);
            xAxisTwo.setEnabled(false);

            YAxis leftAxisTwo = mChartTwo.getAxisLeft();
            leftAxisTwo.setDrawGridLines(false);
            leftAxisTwo.setDrawLabels(false);
            leftAxisTwo.setDrawAxisLine(false);
            leftAxisTwo.setDrawZeroLine(false);
            leftAxisTwo.setEnabled(false);

            YAxis rightAxisTwo = mChartTwo.getAxisRight();
            rightAxisTwo.setDrawGridLines(false);
            rightAxisTwo.setDrawLabels(false);
            rightAxisTwo.setDrawAxisLine(false);
            rightAxisTwo.setDrawZeroLine(false);
            rightAxisTwo.setEnabled(false);

        }

        /**
         * The reuse branch is chosen from mChartOne alone and then reads mChartTwo's dataset. This
         * holds because the first call fills both charts together in the else branch.
         */
        void setData(List<DashboardData.MarketStatusData> primaryData, List<DashboardData.MarketStatusData> secondaryData) {
            activeValues.clear();
            for (int i = 0; i < primaryData.size(); ++i) {
                activeValues.add(new Entry(i + 1, primaryData.get(i).value));
            }
            newValues.clear();
            for (int i = 0; i < secondaryData.size(); ++i) {
                newValues.add(new Entry(i + 1, secondaryData.get(i).value));
            }

            // Before the first data load mChartOne has no data, so the else branch creates
            // datasets for both charts.
            if (mChartOne.getData() != null && mChartOne.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) mChartOne.getData().getDataSetByIndex(0);
                set1.setValues(activeValues);

                LineData data = new LineData(set1);

                // set data
                mChartOne.setData(data);
                mChartOne.notifyDataSetChanged();
                mChartOne.invalidate();
                mChartOne.animateX(1400, Easing.EasingOption.EaseInOutQuad);

                LineDataSet set2 = (LineDataSet) mChartTwo.getData().getDataSetByIndex(0);
                set2.setValues(newValues);

                LineData data1 = new LineData(set2);

                // set data
                mChartTwo.setData(data1);
                mChartTwo.notifyDataSetChanged();
                mChartTwo.invalidate();
                mChartTwo.animateX(1400, Easing.EasingOption.EaseInOutQuad);
            } else {
                int color = getResources().getColor(R.color.market_status_primary);

                LineDataSet set1 = new LineDataSet(activeValues, "active");
                set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
                set1.setColor(color);
                set1.setLineWidth(1.5f);
                set1.setDrawCircles(false);
                set1.setDrawCircleHole(false);
                set1.setDrawFilled(false);
                set1.setDrawValues(false);

                color = getResources().getColor(R.color.market_status_primary);
                LineDataSet set2 = new LineDataSet(newValues, "secondary");
                set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
                set2.setColor(color);
                set2.setLineWidth(1.5f);
                set2.setDrawCircles(false);
                set2.setDrawCircleHole(false);

                set2.setDrawFilled(false);
                set2.setDrawValues(false);

                LineData data = new LineData(set1);
                LineData data1 = new LineData(set2);

                // set data
                mChartOne.setData(data);
                mChartOne.invalidate();
                mChartOne.animateX(1400, Easing.EasingOption.EaseInOutQuad);

                mChartTwo.setData(data1);
                mChartTwo.invalidate();
                mChartTwo.notifyDataSetChanged();
                mChartTwo.animateX(1400, Easing.EasingOption.EaseInOutQuad);
            }
        }
    }

    /**
     * One service card. It is 4/5 of the screen width wide and 3/5 tall, so a 1080 px screen gives
     * 864 by 648 px, with a 13 dp right margin. When the fragment is detached, every view field
     * stays null.
     */
    class ServiceViewHolder {
        LinearLayout layout;
        TextView serviceName;
        TextView activeDist;
        TextView activeRet;
        TextView lastWeek;
        TextView thisWeek;
        LineChart mChart;

        ArrayList<Entry> currentValues = new ArrayList<>();
        ArrayList<Entry> previousValues = new ArrayList<>();
        /**
         * Active counts shown as "current/previous" on the card. previousData sets them from the
         * two datasets.
         */
        int previousActiveDistributors;
        int currentActiveDistributors;
        int previousActiveRetailers;
        int currentActiveRetailers;
        /**
         * x of the first point for both series, and also the x of the zero point that setData adds
         * to an empty series.
         */
        int start;

        ServiceViewHolder() {
            if (isAdded() && getActivity()!=null) {
                View view = getLayoutInflater().inflate(R.layout.item_service, null, false);
                layout = (LinearLayout) view;
                DisplayMetrics metrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        4 * metrics.widthPixels / 5, 3 * metrics.widthPixels / 5);
                params.setMargins(0, 0, Utils.dpToPx(context, 13), 0);
                layout.setLayoutParams(params);

                serviceName = view.findViewById(R.id.text_service);
                activeDist = view.findViewById(R.id.text_active_dist);
                activeRet = view.findViewById(R.id.text_active_ret);
                lastWeek = view.findViewById(R.id.text_last_week);
                thisWeek = view.findViewById(R.id.text_this_week);
                mChart = view.findViewById(R.id.line_chart);
                setLineChart();
            }
        }

        /**
         * The x axis labels are whole day numbers. The right axis draws the grid, and its labels
         * pass through convertValue, so 2500 shows as "2.50 K". The left axis draws no labels or
         * grid.
         */
        private void setLineChart() {
            // no description text
            mChart.getDescription().setEnabled(false);

            // enable touch gestures
            mChart.setTouchEnabled(true);

            // enable scaling and dragging
            mChart.setDragDecelerationFrictionCoef(0.9f);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            mChart.setDrawGridBackground(false);
            mChart.setHighlightPerDragEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            mChart.setPinchZoom(true);

            // white background
            mChart.setBackgroundColor(Color.WHITE);

            mChart.getLegend().setEnabled(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setTextSize(11f);
            xAxis.setTextColor(getResources().getColor(R.color.service_previous));
            xAxis.setDrawGridLines(true);
            xAxis.setGridLineWidth(.7f);
            xAxis.setGridColor(getResources().getColor(R.color.service_grid));
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawLabels(true);
            xAxis.setGranularityEnabled(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Casting to int drops fractions, so a zoomed axis still shows whole day
                    // numbers.
                    return "" + (int) value;
                }
            });

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            leftAxis.setGranularityEnabled(false);
            leftAxis.setDrawLabels(false);

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setTextColor(getResources().getColor(R.color.service_previous));
            rightAxis.setDrawGridLines(true);
            rightAxis.setGridLineWidth(.7f);
            rightAxis.setGridColor(getResources().getColor(R.color.service_grid));
            rightAxis.setDrawZeroLine(false);
            rightAxis.setGranularityEnabled(false);
            rightAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return convertValue(value);
                }
            });
        }

        /**
         * Points are placed at x = start + i, for example 15, 16, 17 for week 3. start is
         * overwritten by whichever of the two setters runs last, and both receive the same value.
         */
        void setPreviousData(int start, List<DashboardData.ServiceData> dataList) {
            this.start = start;
            previousValues.clear();
            for (int i = 0; i < dataList.size(); ++i) {
                previousValues.add(new Entry(start + i, dataList.get(i).amount));
            }
        }

        void setCurrentData(int start, List<DashboardData.ServiceData> dataList) {
            this.start = start;
            currentValues.clear();
            for (int i = 0; i < dataList.size(); ++i) {
                currentValues.add(new Entry(start + i, dataList.get(i).amount));
            }
        }

        /**
         * Pads an empty series with one zero point at start. It writes the colored
         * "current/previous" counts, then draws the previous and current lines on the right axis,
         * each with an average limit line. Since previousData creates new holders on each render,
         * each chart normally takes the else branch once.
         */
        private void setData() {

            // Padding keeps both datasets non-empty, so the averages below never divide by zero.
            if (currentValues.isEmpty()) {
                currentValues.add(new Entry(start, 0));
            }
            if (previousValues.isEmpty()) {
                previousValues.add(new Entry(start, 0));
            }
            int previousColor = getResources().getColor(R.color.service_previous);
            int currentColor = getResources().getColor(R.color.service_current);

            Spannable currentDistText = new SpannableString("" + currentActiveDistributors);
            currentDistText.setSpan(
                    new ForegroundColorSpan(currentColor),
                    0,
                    currentDistText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Spannable previousDistText = new SpannableString("" + previousActiveDistributors);
            previousDistText.setSpan(
                    new ForegroundColorSpan(previousColor),
                    0,
                    previousDistText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            activeDist.setText(currentDistText);
            // append keeps the colored span of the first number and adds the separator and the
            // second colored number after it.
            activeDist.append("/");
            activeDist.append(previousDistText);

            Spannable currentRetText = new SpannableString("" + currentActiveRetailers);
            currentRetText.setSpan(
                    new ForegroundColorSpan(currentColor),
                    0,
                    currentRetText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Spannable previousRetText = new SpannableString("" + previousActiveRetailers);
            previousRetText.setSpan(
                    new ForegroundColorSpan(previousColor),
                    0,
                    previousRetText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            activeRet.setText(currentRetText);
            activeRet.append("/");
            activeRet.append(previousRetText);

            // The reuse branch only swaps the values and leaves the limit lines computed from the
            // first data.
            if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
                LineDataSet set2 = (LineDataSet) mChart.getData().getDataSetByIndex(1);
                set1.setValues(previousValues);
                set2.setValues(currentValues);

                // set data
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
                mChart.invalidate();
                mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            } else {
                LineDataSet set1 = new LineDataSet(previousValues, "previous");
                set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
                set1.setColor(previousColor);
                set1.setCircleColor(previousColor);
                set1.setLineWidth(1f);
                set1.setCircleRadius(1f);
                set1.setFillAlpha(65);
                set1.setFillColor(previousColor);
                set1.setHighLightColor(Color.rgb(244, 117, 117));
                set1.setDrawCircleHole(false);
                set1.setDrawFilled(true);
                set1.setDrawValues(false);

                float sum = 0;
                for (Entry entry : previousValues) {
                    sum += entry.getY();
                }
                // Average of the y values. Example: previous amounts 100, 200 and 300 put the line
                // at 200.
                float avg = sum / previousValues.size();
                LimitLine limit = new LimitLine(avg, "");
                limit.setLineColor(previousColor);
                limit.setLineWidth(1.5f);
                mChart.getAxisRight().addLimitLine(limit);

                LineDataSet set2 = new LineDataSet(currentValues, "current");
                set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
                set2.setColor(currentColor);
                set2.setCircleColor(currentColor);
                set2.setLineWidth(1f);
                set2.setCircleRadius(2.5f);
                set2.setFillAlpha(65);
                set2.setFillColor(currentColor);
                set2.setHighLightColor(Color.rgb(244, 117, 117));
                set2.setDrawCircleHole(false);
                set2.setDrawFilled(true);
                set2.setValueTextColor(currentColor);
                set2.setValueFormatter(new IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return convertValue(value);
                    }
                });


                sum = 0;
                for (Entry entry : currentValues) {
                    sum += entry.getY();
                }
                // Same average for the current series, drawn as a line in the current color.
                avg = sum / currentValues.size();
                limit = new LimitLine(avg, "");
                limit.setLineColor(currentColor);
                limit.setLineWidth(1.5f);
                mChart.getAxisRight().addLimitLine(limit);

                LineData data = new LineData(set1, set2);
                data.setValueTextSize(9f);

                // set data
                mChart.setData(data);
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
                mChart.invalidate();
                mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            }
        }

    }

    /**
     * A period within a month, with a 1-based month. Weeks 1 to 4 cover days 1 to 7, 8 to 14, 15
     * to 21 and 22 to the month's end, and week 5 is the whole month. The constructors that take a
     * date never produce week 5.
     */
    class MyDate {
        public int week;
        public int month;
        public int year;

        public MyDate(int week, int month, int year) {
            this.week = week;
            this.month = month;
            this.year = year;
        }

        /**
         * Today's period, equivalent to MyDate(new Date()).
         */
        public MyDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            week = getWeek(calendar.get(Calendar.DAY_OF_MONTH));
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
        }

        public MyDate(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            week = getWeek(calendar.get(Calendar.DAY_OF_MONTH));
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
        }

        /**
         * Changes this object in place to today's week, month and year. The week is always 1 to 4.
         */
        public void reset() {
            Calendar calendar = Calendar.getInstance();
            week = getWeek(calendar.get(Calendar.DAY_OF_MONTH));
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
        }

        /**
         * Compares by year, then month, then week, returning -1, 0 or 1. Week 5 equals any week of
         * the same month. Example: week 2 against week 4 of the same month gives -1, and week 5
         * against week 2 of that month gives 0.
         */
        public int compare(MyDate date) {
            if (year != date.year) {
                return year <= date.year ? -1 : 1;
            }
            if (month != date.month) {
                return month <= date.month ? -1 : 1;
            }
            if (week != date.week && week != 5 && date.week != 5) {
                return week <= date.week ? -1 : 1;
            }
            return 0;
        }

        /**
         * Returns the first and last day of the period, using the time of day at the moment of the
         * call. Week 4 ends on the month's last day, week 5 returns getMonthRange, and any other
         * week value returns null. Example: week 3 gives days 15 and 21.
         */
        public Pair<Date, Date> getRange() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            Pair<Date, Date> monthRange = getMonthRange();
            Date start;
            Date end;
            switch (week) {
                case 1:
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    start = calendar.getTime();
                    calendar.set(Calendar.DAY_OF_MONTH, 7);
                    end = calendar.getTime();
                    break;
                case 2:
                    calendar.set(Calendar.DAY_OF_MONTH, 8);
                    start = calendar.getTime();
                    calendar.set(Calendar.DAY_OF_MONTH, 14);
                    end = calendar.getTime();
                    break;
                case 3:
                    calendar.set(Calendar.DAY_OF_MONTH, 15);
                    start = calendar.getTime();
                    calendar.set(Calendar.DAY_OF_MONTH, 21);
                    end = calendar.getTime();
                    break;
                case 4:
                    calendar.set(Calendar.DAY_OF_MONTH, 22);
                    start = calendar.getTime();
                    end = monthRange.second;
                    break;
                case 5:
                    return monthRange;
                default:
                    return null;
            }
            return Pair.create(start, end);
        }

        /**
         * Spans from the actual first to the actual last day of the month, so a 30-day month ends
         * on day 30.
         */
        public Pair<Date, Date> getMonthRange() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            Date start = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date end = calendar.getTime();
            return Pair.create(start, end);
        }

        /**
         * Steps back one period. Weeks 4, 3 and 2 go to the week before in the same month. Week 1
         * goes to week 4 of the previous month, and a whole month goes to the previous month.
         * Calendar.add handles the year change, so week 1 of January becomes week 4 of December of
         * the previous year. Any other week returns null.
         */
        public MyDate getMyPreviousDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            int week;
            switch (this.week) {
                case 5:
                    calendar.add(Calendar.MONTH, -1);
                    week = 5;
                    break;
                case 4:
                    week = 3;
                    break;
                case 3:
                    week = 2;
                    break;
                case 2:
                    week = 1;
                    break;
                case 1:
                    calendar.add(Calendar.MONTH, -1);
                    week = 4;
                    break;
                default:
                    return null;
            }
            return new MyDate(week, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        }

        /**
         * Days 22 and later, including 29 to 31, all fall in week 4. For example, day 30 returns
         * 4.
         */
        private int getWeek(int day) {
            if (day >= 1 && day <= 7) {
                return 1;
            } else if (day >= 8 && day <= 14) {
                return 2;
            } else if (day >= 15 && day <= 21) {
                return 3;
            }
            return 4;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any database insert or delete still running for this fragment before it is
        // destroyed.
        compositeDisposable.dispose();
        compositeDisposable.clear();
        super.onDestroy();
    }
}
