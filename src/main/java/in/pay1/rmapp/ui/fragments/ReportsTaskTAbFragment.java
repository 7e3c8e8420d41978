/*
 * Shows a task report for one period. onCreateView binds the views, creates the period in
 * displayRange and requests the dailyTaskReport method. The callback then fills the distributor
 * and retailer counters, the document pickup list with its total, and the other-comments list. The
 * date text opens a picker dialog; its SET button builds a new MyDate, rejects periods after
 * today, and otherwise replaces displayRange and repeats the request. Tapping a counter tile
 * starts a distributor or retailer summary activity with displayRange under "DATE" and a summary
 * type extra. The week field of MyDate carries the period kind: 1 to 4 a week, 5 a month, 6 a
 * single day.
 */
package in.pay1.rmapp.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.DocumentPickupAdapter;
import in.pay1.rmapp.adapters.TaskCommentsAdapter;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.DailyTaskReportResponse;
import in.pay1.rmapp.network.response.DocumentPickUp;
import in.pay1.rmapp.network.response.OtherComments;
import in.pay1.rmapp.ui.activities.DistributorSummaryActivity;
import in.pay1.rmapp.ui.activities.RetailerSummaryActivity;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportsTaskTAbFragment extends Fragment implements View.OnClickListener{
    TextView datePickerTxt,fromDateTxt,toDateTxt, distributorLeads,distributorConverted,distributorVisited;
    TextView retailerActivated,retailerVisited,totalDocCount;
    RecyclerView recyclerView,commentsRecyclerView;
    LinearLayout OtherTask,docPickupLayout,leadlayout,convertedlayout,visitedlayout,
            retailerActivationlayout,retailerVisitedlayout;
    /**
     * Period currently reported; week holds the kind as the picker encodes it (1 to 4 a week of
     * the month, 5 the whole month, 6 one day). Every request and every summary intent reads it;
     * SET replaces it with a new object while RESET changes it in place.
     */
    private MyDate displayRange;
    FragmentActivity context;
    private Pay1ProgressBar progress;
    /**
     * Backing lists handed to the comments and pickup adapters; each successful response clears
     * and refills them rather than creating new lists.
     */
    ArrayList<OtherComments> taskComment;
    ArrayList<DocumentPickUp> doc;
    /**
     * Views and displayRange must exist before apiCall, which shows the progress bar at once and
     * later writes into the text views. The activity is stored as context for the request, the
     * progress bar, the toasts and the intents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reports_task_tab, container, false);
        context = getActivity();
        initializations(rootView);
        apiCall(displayRange);
        return rootView;
    }

    /**
     * Creates the starting period, the empty backing lists and the progress bar, and looks up
     * every view the callback fills. It also registers this fragment as click listener on the date
     * text and the five counter tiles, so onClick can dispatch by view id.
     */
    private void initializations(View rootView) {
        displayRange = new MyDate();
        taskComment = new ArrayList<>();
        doc = new ArrayList<>();

        progress = new Pay1ProgressBar(context);

        datePickerTxt = (TextView)rootView.findViewById(R.id.datePickerText);
        datePickerTxt.setOnClickListener(this);
        fromDateTxt = (TextView)rootView.findViewById(R.id.fromDateText);
        toDateTxt = (TextView)rootView.findViewById(R.id.toDateText);
        OtherTask = (LinearLayout)rootView.findViewById(R.id.ReportTaskOtherTask);
        docPickupLayout = (LinearLayout)rootView.findViewById(R.id.docPickUpLayout);
        distributorLeads = (TextView)rootView.findViewById(R.id.distributorLead);
        distributorConverted = (TextView)rootView.findViewById(R.id.distributorConverted);
        distributorVisited = (TextView)rootView.findViewById(R.id.distributorVisited);
        retailerActivated = (TextView)rootView.findViewById(R.id.retailerActivated);
        retailerVisited = (TextView)rootView.findViewById(R.id.retailerVisited);
        totalDocCount = (TextView)rootView.findViewById(R.id.reportTotalDocCount);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerDocumentPickup);
        commentsRecyclerView = (RecyclerView)rootView.findViewById(R.id.recycleTaskComments);

        leadlayout = (LinearLayout)rootView.findViewById(R.id.distributorleadlayout);
        leadlayout.setOnClickListener(this);
        visitedlayout = (LinearLayout)rootView.findViewById(R.id.distributorvisitedlayout);
        visitedlayout.setOnClickListener(this);
        convertedlayout = (LinearLayout)rootView.findViewById(R.id.distributorconvertedlayout);
        convertedlayout.setOnClickListener(this);
        retailerActivationlayout = (LinearLayout)rootView.findViewById(R.id.retailerActivationLayout);
        retailerActivationlayout.setOnClickListener(this);
        retailerVisitedlayout = (LinearLayout)rootView.findViewById(R.id.retailerVisitedLayout);
        retailerVisitedlayout.setOnClickListener(this);

    }

    /**
     * Posts the report request for the given period and handles the answer in the callback.
     * report_type is the period kind from week, and report_date is the day only for a daily report
     * (week 6), else 0. report_month is padded to two digits, so month 3 is sent as "03". The user
     * id and token come from saved preferences, with an empty string as the default.
     */
    private void apiCall(final MyDate date) {
        progress.show();

        new ApiRequest<DailyTaskReportResponse>(context)
                .put("method", "dailyTaskReport")
                .put("app_name",Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id",""))
                .put("report_type", date.week)
                .put("report_month", String.format(Locale.ENGLISH,"%02d",date.month))
                .put("report_year", date.year)
                .put("report_date", date.week==6 ? date.day:0)
                .put("token",Utils.getPreferences(context).getString("token",""))
                .setResponse(DailyTaskReportResponse.class)
                .setCallback(new ApiRequest.callback<DailyTaskReportResponse>() {
                    @Override
                    public void onSuccess(DailyTaskReportResponse response) {
                        // The progress bar is dismissed before the status check, so it closes for
                        // every answer. A status other than "success" leaves all views as they
                        // were and shows no message.
                        progress.dismiss();
                        if (response.status.equals("success")) {
                            fromDateTxt.setText(response.daily_task.from_date);
                            toDateTxt.setText(response.daily_task.to_date);
                            distributorLeads.setText(String.valueOf(response.daily_task.getDistributor_lead()));
                            distributorConverted.setText(String.valueOf(response.daily_task.getDistributor_converted()));
                            distributorVisited.setText(String.valueOf(response.daily_task.getDistributor_visited()));
                            retailerActivated.setText(String.valueOf(response.daily_task.getNew_retailer()));
                            retailerVisited.setText(String.valueOf(response.daily_task.getRetailer_visited()));
                            // The document total is the sum of the per-row counts parsed from
                            // strings; rows with "2" and "3" give 5. A null list leaves doc as it
                            // was and keeps the total at 0. A count text that is not a whole
                            // number makes parseInt throw.
                            int count = 0;

                            if(response.daily_task.document_pick_up != null) {
                                doc.clear();
                                for (DocumentPickUp item : response.daily_task.document_pick_up) {
                                    doc.add(item);
                                    count += Integer.parseInt(item.getDocument_pickup_count());

                                }
                            }
                            // The pickup section is shown only when the summed count is positive,
                            // so a list whose rows all count "0" is hidden just like an empty one.
                            if (count>0){
                                docPickupLayout.setVisibility(View.VISIBLE);
                                totalDocCount.setText(String.valueOf(count));
                                recyclerView.setAdapter(new DocumentPickupAdapter(doc));

                            }else {
                                docPickupLayout.setVisibility(View.GONE);
                            }
                            // A null comment list leaves the comments section in whatever
                            // visibility it already had; only an empty list hides it.
                            if (response.daily_task.other_comments != null) {
                                if(response.daily_task.other_comments.isEmpty()){
                                    OtherTask.setVisibility(View.GONE);
                                }else {
                                    OtherTask.setVisibility(View.VISIBLE);
                                    taskComment.clear();
                                    taskComment.addAll(response.daily_task.other_comments);
                                    // A new adapter over the same refilled list is set on every
                                    // answer instead of notifying the previous adapter.
                                    commentsRecyclerView.setAdapter(new TaskCommentsAdapter(taskComment));
                                }
                            }


                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed request only closes the progress bar and shows a toast; the
                        // counters and lists keep the previous period's values.
                        progress.dismiss();
                        Toast.makeText(context, " DailyTaskReport Api Failed", Toast.LENGTH_SHORT).show();

                    }
                }).send();

    }

    /**
     * Dispatches by view id: the date text opens the picker, and each counter tile opens its
     * summary activity. Each tile passes the current displayRange under "DATE" plus the summary
     * type constant for its list. The distributor lead, visited and converted tiles go to
     * DistributorSummaryActivity; the retailer activated and visited tiles go to
     * RetailerSummaryActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.datePickerText:
                showPickerDialog();
                break;
            case R.id.distributorleadlayout:

                Intent intent = new Intent(context, DistributorSummaryActivity.class);
                intent.putExtra("DATE", displayRange);
                intent.putExtra(DistributorSummaryActivity.EXTRA_SUMMARY_TYPE, DistributorSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_LEADS);
                startActivity(intent);
                break;
            case R.id.distributorvisitedlayout:
                Intent intent1 = new Intent(context, DistributorSummaryActivity.class);
                intent1.putExtra("DATE", displayRange);
                intent1.putExtra(DistributorSummaryActivity.EXTRA_SUMMARY_TYPE, DistributorSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_VISITED);
                startActivity(intent1);
                break;
            case R.id.distributorconvertedlayout:
                Intent intent2 = new Intent(context, DistributorSummaryActivity.class);
                intent2.putExtra("DATE", displayRange);
                intent2.putExtra(DistributorSummaryActivity.EXTRA_SUMMARY_TYPE, DistributorSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_CONVERTED);
                startActivity(intent2);
                break;

            case R.id.retailerActivationLayout:
                Intent intent3 = new Intent(context, RetailerSummaryActivity.class);
                intent3.putExtra("DATE", displayRange);
                intent3.putExtra(RetailerSummaryActivity.EXTRA_SUMMARY_TYPE, RetailerSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_ACTIVATED);
                startActivity(intent3);
                break;
            case R.id.retailerVisitedLayout:
                Intent intent4 = new Intent(context, RetailerSummaryActivity.class);
                intent4.putExtra("DATE", displayRange);
                intent4.putExtra(RetailerSummaryActivity.EXTRA_SUMMARY_TYPE, RetailerSummaryActivity.EXTRA_VALUE_SUMMARY_TYPE_VISITED);
                startActivity(intent4);
                break;
            default:
                break;

        }

    }
    /**
     * Builds the period dialog from dialog_picker. The day, week, month and year pickers start
     * from displayRange, and the radio buttons choose daily, weekly or monthly and show only the
     * pickers that kind needs. SET validates and applies the choice, and RESET puts displayRange
     * back through reset(). autoDismiss is off, so neither button closes the dialog unless SET
     * reaches its dismiss call.
     */
    private void showPickerDialog() {
        // custom dialog
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_picker,null);
        FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.datePickerFrameLayout);
        frameLayout.setVisibility(View.VISIBLE);
        final NumberPicker weekPicker = (NumberPicker)view.findViewById(R.id.week);
        final NumberPicker monthPicker = (NumberPicker)view.findViewById(R.id.month);
        final NumberPicker dayPicker = (NumberPicker)view.findViewById(R.id.day);
        final NumberPicker yearPicker = (NumberPicker)view.findViewById(R.id.year);
        ((View)weekPicker.getParent()).setVisibility(View.GONE);
        view.findViewById(R.id.datepickerSwitch).setVisibility(View.GONE);
        TextView errorText = view.findViewById(R.id.error_date);
        RadioButton monthlyRadioButton = (RadioButton)view.findViewById(R.id.monthlyRB3);
        RadioButton dailyRadioButton = (RadioButton)view.findViewById(R.id.dailyRB1);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.dialogpickerRG1);

        //day picker
        dayPicker.setMinValue(1);
        // The upper bound is the length of the shown month; the month and year pickers update it.
        dayPicker.setMaxValue(MyDate.daysIn(displayRange.month, displayRange.year));
        dayPicker.setValue(displayRange.day);
        dayPicker.setWrapSelectorWheel(false);

        // week picker
        weekPicker.setMinValue(1);
        weekPicker.setMaxValue(4);
        weekPicker.setDisplayedValues(new String[]{"Week 1","Week 2","Week 3","Week 4"});
        // A monthly period (5) has no week, so the week picker starts at Week 1; any other week
        // value is passed to the picker unchanged.
        weekPicker.setValue(displayRange.week==5 ? 1: displayRange.week);
        weekPicker.setWrapSelectorWheel(false);

        // month picker
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(getResources().getStringArray(R.array.months));
        monthPicker.setValue(displayRange.month);
        monthPicker.setWrapSelectorWheel(false);

        // year picker
        yearPicker.setMinValue(2010);
        // Years run from 2010 up to the current year, so no later year can be chosen.
        yearPicker.setMaxValue(new MyDate(new Date()).year);
        yearPicker.setValue(displayRange.year);
        yearPicker.setWrapSelectorWheel(false);
        // Turning the month or the year bounds the days by that month's length.
        MyDate.boundDays(dayPicker, monthPicker, yearPicker);

        radioGroup.setVisibility(View.VISIBLE);
        // Only visibility changes here; the period kind is read back from the checked radio button
        // when SET is pressed.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.weeklyRB2:
                    ((View) dayPicker.getParent()).setVisibility(View.GONE);
                    ((View) weekPicker.getParent()).setVisibility(View.VISIBLE);
                    break;
                case R.id.dailyRB1:
                    ((View) dayPicker.getParent()).setVisibility(View.VISIBLE);
                    ((View) weekPicker.getParent()).setVisibility(View.GONE);
                    break;
                case R.id.monthlyRB3:
                    ((View) weekPicker.getParent()).setVisibility(View.GONE);
                    ((View) dayPicker.getParent()).setVisibility(View.GONE);
                    break;
            }
        });

        // The radio button matching displayRange is checked after the listener is attached, so
        // checking it also shows the right pickers; a week outside 1 to 6 checks none.
        if((displayRange.week>= 1)&&(displayRange.week <=4))//weekly
            ((RadioButton)radioGroup.findViewById(R.id.weeklyRB2)).setChecked(true);
        else if(displayRange.week==6)//day
            ((RadioButton)radioGroup.findViewById(R.id.dailyRB1)).setChecked(true);
        else if(displayRange.week==5)//month
            ((RadioButton)radioGroup.findViewById(R.id.monthlyRB3)).setChecked(true);


        new MaterialDialog.Builder(context)
                .customView(view,false)
                .positiveText("SET")
                .negativeText("RESET")
                .autoDismiss(false)
                .onPositive((dialog, which) ->{

                    // Period kind from the radios: monthly gives 5, daily 6, otherwise the week
                    // picker's 1 to 4. Day, month and year are always read from the pickers, so a
                    // weekly pick of Week 2 still carries the day picker's value.
                    int newWeek = monthlyRadioButton.isChecked() ? 5:(dailyRadioButton.isChecked() ? 6:weekPicker.getValue());

                    MyDate combinedPickerDate = new MyDate(dayPicker.getValue(),newWeek,monthPicker.getValue(),yearPicker.getValue());
                    // A period later than today shows the error and keeps the dialog open without
                    // sending a request; displayRange, which the tiles pass on, keeps the shown
                    // period.
                    if(combinedPickerDate.compare(new MyDate(new Date())) > 0) {
                        errorText.setVisibility(View.VISIBLE);
                    }else {
                        errorText.setVisibility(View.INVISIBLE);
                        // The stored period becomes the new object before the request; the counter
                        // tiles pass it on from their next tap.
                        displayRange = combinedPickerDate;
                        apiCall(displayRange);
                        dialog.dismiss();
                    }
                })
                .onNegative((materialDialog, dialogAction) -> {
                    // Resets displayRange in place and moves the pickers to its values without
                    // sending a request, so the shown numbers stay those of the earlier period
                    // until SET. The day bound comes from the current calendar month, not from
                    // displayRange, and the checked radio button is left unchanged.
                    displayRange.reset();

                    dayPicker.setMaxValue(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
                    dayPicker.setValue(displayRange.day);
                    weekPicker.setValue(displayRange.week==5 ? 1:displayRange.week);
                    monthPicker.setValue(displayRange.month);
                    yearPicker.setValue(displayRange.year);
                }).show();

    }

}
