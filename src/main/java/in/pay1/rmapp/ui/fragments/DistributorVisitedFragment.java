/*
 * Shows the distributors visited over a chosen period and lets the user change that period.
 * onCreateView copies the MyDate argument into displayRange and calls apiCall. apiCall posts a
 * getTaskReportDetail request of type dist_visited and, on success, fills the date labels, the
 * empty view and the RecyclerView. Tapping the date text opens showPickerDialog. Its SET button
 * checks the picked period against today, stores it in displayRange and calls apiCall again, while
 * RESET rewinds displayRange and the pickers to today. displayRange is the state shared by the
 * load, the picker and the reset.
 */
package in.pay1.rmapp.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.DistributorVisitedAdapter;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.DailyTaskVisitedResponse;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DistributorVisitedFragment extends Fragment implements View.OnClickListener {
    private FragmentActivity context;
    private RecyclerView recyclerView;
    private TextView datePickerTxt;
    private TextView fromDateTxt;
    private TextView toDateTxt;
    private TextView emptyView;
    /**
     * Period the fragment shows. SET replaces it, RESET rewinds it in place, and showPickerDialog
     * may rewrite its week to 1.
     */
    private MyDate displayRange;
    private Pay1ProgressBar progress;
    /**
     * One list instance, handed to each new adapter. It is cleared and refilled on every
     * successful response.
     */
    private ArrayList<DailyTaskVisitedResponse.visitedDetails>visitedTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_distributor_visited, container,false);
        context = getActivity();
        // The fragment must be created with arguments, because getArguments() is used without a
        // null check. A copy, since all tabs share the argument and the picker changes the fields.
        MyDate date = getArguments().getParcelable("DATE");
        displayRange = new MyDate(date.day, date.week, date.month, date.year);
        progress = new Pay1ProgressBar(context);
        visitedTask = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recyclerDistributorSummaryVisited);

        datePickerTxt = view.findViewById(R.id.datePickerText);
        datePickerTxt.setOnClickListener(this);

        fromDateTxt = view.findViewById(R.id.fromDateText);
        toDateTxt = view.findViewById(R.id.toDateText);
        emptyView= view.findViewById(R.id.emptyView);

        // The first load uses the copied argument, so the report opens on the period the fragment
        // was created with.
        apiCall(displayRange);

        return view;
    }

    /**
     * Sends the week code as report_type and the month zero-padded, so month 3 goes out as "03".
     * The day is sent as report_date only for code 6, and 0 otherwise. The user id and token come
     * from preferences, with "" when absent. The passed date, not displayRange, later feeds the
     * range labels.
     */
    private void apiCall(final MyDate date){
        progress.show();

        // report type: 1-4 = week of the month, 5 = monthly, 6 = daily
        new ApiRequest<DailyTaskVisitedResponse>(context)
                .put("method", "getTaskReportDetail")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id",  Utils.getPreferences(context).getString("rm_user_id",""))
                .put("report_type", date.week)
                .put("report_month", String.format(Locale.ENGLISH,"%02d",date.month))
                .put("report_year", date.year)
                .put("report_date", date.week == 6 ? date.day : 0)
                .put("type", "dist_visited")
                .put("token", Utils.getPreferences(context).getString("token",""))
                .setResponse(DailyTaskVisitedResponse.class)
                .setCallback(new ApiRequest.callback<DailyTaskVisitedResponse>() {
                    @Override
                    public void onSuccess(final DailyTaskVisitedResponse response) {
                        // The progress bar is dismissed first on both the success and the failure
                        // path, so it never stays up after a reply.
                        progress.dismiss();
                        // Any status other than "success" shows the same error toast as a network
                        // failure and leaves the current list untouched.
                        if (response.status.equals("success")) {

                            // A null detail list changes nothing: the labels, the empty view and
                            // the old rows stay as they were.
                            if (response.Visiteddetail != null){
                                // The labels come from the requested period's range. For example,
                                // week 2 of month 3 shows "08 Mar …" to "14 Mar …", and week 4
                                // runs from the 22nd to the month's last day.
                                fromDateTxt.setText(date.getPreviousString());
                                toDateTxt.setText(date.getAfterString());
                                if (response.Visiteddetail.isEmpty()){
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    // The empty-list toast appears only while getUserVisibleHint()
                                    // is true. The empty view is still switched on either way.
                                    if (getUserVisibleHint()){
                                        Toast.makeText(context, "No data available", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                visitedTask.clear();
                                visitedTask.addAll(response.Visiteddetail);
                                // A new adapter and layout manager are set on every successful
                                // load instead of notifying the old adapter.
                                recyclerView.setAdapter(new DistributorVisitedAdapter(visitedTask, context));
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            }
                        } else {
                            Toast.makeText(context, "Error loading report", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                        Toast.makeText(context, "Error loading report", Toast.LENGTH_SHORT).show();
                    }
                })
                .send();
    }

    @Override
    public void onClick(View view) {
        // Only the date text is registered with this listener, so any other id is ignored.
        switch (view.getId()){
            case R.id.datePickerText:
                showPickerDialog();
                break;
        }
    }

    /**
     * Builds a fresh dialog from a newly inflated layout on every tap, so picker state does not
     * carry over between dialogs except through displayRange.
     */
    private void showPickerDialog(){

        View contentView = getLayoutInflater().inflate(R.layout.dialog_picker, null);



        FrameLayout frameLayout = contentView.findViewById(R.id.datePickerFrameLayout);
        frameLayout.setVisibility(View.VISIBLE);

        final NumberPicker weekPicker = contentView.findViewById(R.id.week);
        final NumberPicker monthPicker = contentView.findViewById(R.id.month);
        final NumberPicker dayPicker = contentView.findViewById(R.id.day);
        final NumberPicker yearPicker = contentView.findViewById(R.id.year);

        ((View)weekPicker.getParent()).setVisibility(View.GONE);

        contentView.findViewById(R.id.datepickerSwitch).setVisibility(View.GONE);

        final TextView errorDate = contentView.findViewById(R.id.error_date);

        final RadioButton monthRb = contentView.findViewById(R.id.monthlyRB3);
        final RadioButton dayRb = contentView.findViewById(R.id.dailyRB1);
        RadioGroup radioGroupNew = contentView.findViewById(R.id.dialogpickerRG1);

        dayPicker.setMinValue(1);
        // The upper bound is the length of the shown month; the month and year pickers update it.
        dayPicker.setMaxValue(MyDate.daysIn(displayRange.month, displayRange.year));
        dayPicker.setValue(displayRange.day);
        dayPicker.setWrapSelectorWheel(false);

        weekPicker.setMinValue(1);
        weekPicker.setMaxValue(4);
        weekPicker.setDisplayedValues(new String[]{"Week 1", "Week 2", "Week 3", "Week 4"});
        // monthly (5) and daily (6) ranges have no week, so fall back to the first week
        if (displayRange.week == 5 || displayRange.week == 6){
            // This writes into displayRange itself. The stored period keeps week 1 until SET
            // replaces it or RESET recomputes it.
            displayRange.week = 1;

        }
        weekPicker.setValue(displayRange.week);
        weekPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(getResources().getStringArray(R.array.months));
        monthPicker.setValue(displayRange.month);
        monthPicker.setWrapSelectorWheel(false);

        // Years run from 2010 to the current year, so a future year can never be picked.
        yearPicker.setMinValue(2010);
        yearPicker.setMaxValue(new MyDate(new Date()).year);
        yearPicker.setValue(displayRange.year);
        yearPicker.setWrapSelectorWheel(false);
        // Turning the month or the year bounds the days by that month's length.
        MyDate.boundDays(dayPicker, monthPicker, yearPicker);

        radioGroupNew.setVisibility(View.VISIBLE);

        // Only the week and day containers are toggled. The month and year pickers stay visible
        // for every period kind.
        radioGroupNew.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.monthlyRB3:
                    ((View)weekPicker.getParent()).setVisibility(View.GONE);
                    ((View)dayPicker.getParent()).setVisibility(View.GONE);
                    break;
                case R.id.weeklyRB2:
                    ((View)dayPicker.getParent()).setVisibility(View.GONE);
                    ((View)weekPicker.getParent()).setVisibility(View.VISIBLE);
                    break;
                case R.id.dailyRB1:
                    ((View)dayPicker.getParent()).setVisibility(View.VISIBLE);
                    ((View)weekPicker.getParent()).setVisibility(View.GONE);
                    break;
            }
        });

        new MaterialDialog.Builder(context)
                .customView(contentView,false)
                .positiveText("SET")
                .negativeText("RESET")
                .autoDismiss(false)
                .onPositive((dialog, which) -> {

                    // Monthly gives code 5 and daily gives 6. Otherwise the week picker's 1-4
                    // value is the code, so weekly with "Week 3" yields 3.
                    int type = (monthRb.isChecked()) ? 5 :
                            (dayRb.isChecked()) ? 6 : weekPicker.getValue();

                    // The day picker's value is stored even for weekly or monthly codes. apiCall
                    // sends it only when the code is 6.
                    MyDate date = new MyDate(dayPicker.getValue(),
                            type,
                            monthPicker.getValue(),
                            yearPicker.getValue());

                    // Compares against today. For example, daily day 10 versus today day 12 in the
                    // same month and year gives -1 and is accepted, while week 3 versus a today in
                    // week 2 gives 1 and shows the error.
                    if (date.compare(new MyDate(new Date())) > 0){
                        errorDate.setVisibility(View.VISIBLE);
                    } else {
                        errorDate.setVisibility(View.INVISIBLE);
                        // A copy is stored, so later in-place edits to displayRange by reset or
                        // the week rewrite do not touch the date passed to apiCall.
                        displayRange = new MyDate(date.day, date.week, date.month, date.year);
                        apiCall(date);

                        dialog.dismiss();
                    }

                })
                .onNegative((dialog, which) -> {
                    // Only displayRange and the pickers are rewound to today. No request is sent
                    // until SET is pressed.
                    displayRange.reset();
                    // After reset the range is in the current month, so the day bound becomes that
                    // month's length.
                    dayPicker.setMaxValue(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
                    dayPicker.setValue(displayRange.day);
                    weekPicker.setValue((displayRange.week == 5) ? 1 : displayRange.week);
                    monthPicker.setValue(displayRange.month);
                    yearPicker.setValue(displayRange.year);
                })
                .show();
    }
}
