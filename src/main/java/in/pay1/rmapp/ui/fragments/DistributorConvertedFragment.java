/*
 * Shows the "converted" task report for one period as a list, starting from the period passed in
 * the "DATE" argument. apiCall sends that period to getTaskReportDetail. On a successful reply
 * with a list, it updates the from/to labels, switches between the list and an empty view, and
 * rebinds the adapter. Tapping the date text opens a picker dialog seeded from displayRange, where
 * the user picks a daily, weekly or monthly period. SET rejects a date after today; otherwise it
 * stores the date as displayRange and fetches again. The week field of MyDate carries the period
 * kind: 1 to 4 is a week of the month, 5 is monthly and 6 is daily.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.DistributorConvertedAdapter;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.DailyTaskConvertedResponse;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DistributorConvertedFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity context;
    private RecyclerView recyclerView;
    private TextView fromDateTxt, toDateTxt, emptyView;
    /**
     * Rows of the latest report; cleared and refilled on each successful load and shared with the
     * adapter.
     */
    private ArrayList<DailyTaskConvertedResponse.convertedDetail> ConvertTask;
    private Pay1ProgressBar progress;
    private TextView datePickerTxt;
    /**
     * argumentRange is kept as received; displayRange is the period the dialog opens on and is
     * replaced after each accepted SET.
     */
    private MyDate displayRange, argumentRange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_distributor_converted, container, false);

        context = getActivity();
        ConvertTask = new ArrayList<>();

        argumentRange = getArguments().getParcelable("DATE");
        // Working copy of the argument. The picker's week rewrite and reset() change displayRange,
        // never argumentRange.
        displayRange = new MyDate(argumentRange.day, argumentRange.week, argumentRange.month, argumentRange.year);

        progress = new Pay1ProgressBar(this.context);
        recyclerView = view.findViewById(R.id.recyclerDistributorSummaryConverted);
        datePickerTxt = view.findViewById(R.id.datePickerText);
        datePickerTxt.setOnClickListener(this);

        fromDateTxt = view.findViewById(R.id.fromDateText);
        toDateTxt = view.findViewById(R.id.toDateText);
        emptyView = view.findViewById(R.id.emptyView);

        // The first load uses the argument's period before any dialog has been shown.
        apiCall(displayRange);
        return view;
    }

    /**
     * For week 2 of month 3 the request carries report_type 2, report_month "03" and report_date
     * 0; a daily request for day 14 carries report_type 6 and report_date 14.
     */
    private void apiCall(MyDate date) {
        progress.show();
        new ApiRequest<DailyTaskConvertedResponse>(context)
                .put("method", "getTaskReportDetail")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("report_type", date.week)
                .put("report_month", String.format(Locale.ENGLISH, "%02d", date.month))
                .put("report_year", date.year)
                // the day is only sent for daily reports (week == 6)
                .put("report_date", date.week == 6 ? date.day : 0)
                .put("type", "converted")
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .setResponse(DailyTaskConvertedResponse.class)
                .setCallback(new ApiRequest.callback<DailyTaskConvertedResponse>() {
                    @Override
                    public void onSuccess(DailyTaskConvertedResponse response) {
                        progress.dismiss();
                        // A null list leaves the screen unchanged; a non-success status shows an
                        // error.
                        if (response.status.equals("success") && response.Converteddetail != null) {
                            // The start and end labels come from the requested period's
                            // getPreviousString and getAfterString.
                            fromDateTxt.setText(date.getPreviousString());
                            toDateTxt.setText(date.getAfterString());
                            if (response.Converteddetail.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                // The toast appears only while this fragment is marked visible to
                                // the user, so a tab loading off screen shows just the empty view.
                                if (getUserVisibleHint())
                                    Toast.makeText(context, "No data available", Toast.LENGTH_SHORT).show();
                            } else {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            ConvertTask.clear();
                            ConvertTask.addAll(response.Converteddetail);
                            // A new adapter is built on each load over the same list, so the rows
                            // match the latest reply.
                            recyclerView.setAdapter(new DistributorConvertedAdapter(ConvertTask, context));
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else if (!response.status.equals("success")) {
                            Toast.makeText(context, "Error loading report", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                        // A network failure leaves the previous list, labels and empty view as
                        // they were.
                        Toast.makeText(context, "Error loading report", Toast.LENGTH_SHORT).show();
                    }
                })
                .send();
    }

    @Override
    public void onClick(View view) {
        // Only the date text registers this listener, so any other id is ignored.
        switch (view.getId()) {
            case R.id.datePickerText:
                showPickerDialog();
                break;
        }

    }

    /**
     * The dialog is inflated anew on every tap and seeded from displayRange, so it opens on the
     * last accepted period.
     */
    private void showPickerDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_picker, null);
        FrameLayout datePickerFrameLayout = v.findViewById(R.id.datePickerFrameLayout);
        datePickerFrameLayout.setVisibility(View.VISIBLE);

        NumberPicker weekPicker = v.findViewById(R.id.week);
        NumberPicker monthPicker = v.findViewById(R.id.month);
        NumberPicker dayPicker = v.findViewById(R.id.day);
        NumberPicker yearPicker = v.findViewById(R.id.year);


        TextView errDate = v.findViewById(R.id.error_date);
        RadioButton monthlyView = v.findViewById(R.id.monthlyRB3);
        RadioButton dailyView = v.findViewById(R.id.dailyRB1);
        RadioGroup dateChooser = v.findViewById(R.id.dialogpickerRG1);

        // Visibility is switched on the pickers' parent containers rather than on the pickers, so
        // anything else in those containers hides with them.
        View dayPickerParent = (View) dayPicker.getParent();
        View weekPickerParent = (View) weekPicker.getParent();
        // The week picker starts hidden; the radio group shows it only when weekly is chosen.
        weekPickerParent.setVisibility(View.GONE);

        View switcher = v.findViewById(R.id.datepickerSwitch);
        switcher.setVisibility(View.GONE);

        dayPicker.setMinValue(1);
        // The upper bound is the length of the shown month; the month and year pickers update it.
        dayPicker.setMaxValue(MyDate.daysIn(displayRange.month, displayRange.year));
        dayPicker.setValue(displayRange.day);
        dayPicker.setWrapSelectorWheel(false);
        weekPicker.setMinValue(1);
        weekPicker.setMaxValue(4);
        weekPicker.setDisplayedValues(new String[]{"Week 1", "Week 2", "Week 3", "Week 4"});
        // The week picker holds only 1 to 4, so a monthly (5) or daily (6) displayRange is set to
        // week 1 before seeding it; this changes displayRange itself even if SET is never pressed.
        if (displayRange.week == 5 || displayRange.week == 6) {
            displayRange.week = 1;
        }
        weekPicker.setValue(displayRange.week);
        weekPicker.setWrapSelectorWheel(false);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(getResources().getStringArray(R.array.months));
        monthPicker.setValue(displayRange.month);
        monthPicker.setWrapSelectorWheel(false);
        // Years run from 2010 through the current year.
        yearPicker.setMinValue(2010);
        yearPicker.setMaxValue((new MyDate(new Date()).year));
        yearPicker.setValue(displayRange.year);
        yearPicker.setWrapSelectorWheel(false);
        // Turning the month or the year bounds the days by that month's length.
        MyDate.boundDays(dayPicker, monthPicker, yearPicker);


        dateChooser.setVisibility(View.VISIBLE);
        dateChooser.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.dailyRB1:
                    dayPickerParent.setVisibility(View.VISIBLE);
                    weekPickerParent.setVisibility(View.GONE);
                    break;
                case R.id.weeklyRB2:
                    dayPickerParent.setVisibility(View.GONE);
                    weekPickerParent.setVisibility(View.VISIBLE);
                    break;
                case R.id.monthlyRB3:
                    weekPickerParent.setVisibility(View.GONE);
                    dayPickerParent.setVisibility(View.GONE);
                    break;
            }
        });

        // autoDismiss(false) keeps the dialog open after either button, so SET can show the date
        // error in place and RESET only refills the pickers; the dialog closes only through the
        // dismiss call after a valid SET.
        new MaterialDialog.Builder(context)
                .customView(v, false)
                .positiveText("SET")
                .negativeText("RESET")
                .autoDismiss(false)
                .onPositive((dialog, which) -> {
                    // 5 = monthly, 6 = daily, otherwise the selected week number
                    int week = 0;
                    if (monthlyView.isChecked()) {
                        week = 5;
                    } else if (dailyView.isChecked()) {
                        week = 6;
                    } else {
                        // Any state with neither monthly nor daily checked, whether weekly or
                        // none, uses the week picker's value.
                        week = weekPicker.getValue();
                    }
                    // The day value is kept for every kind of period, but apiCall sends it only
                    // when week is 6.
                    MyDate date = new MyDate(dayPicker.getValue(), week, monthPicker.getValue(), yearPicker.getValue());
                    // A positive compare against today's MyDate shows the error line and keeps the
                    // dialog open with no request sent.
                    if (date.compare(new MyDate(new Date())) > 0) {
                        errDate.setVisibility(View.VISIBLE);
                    } else {
                        errDate.setVisibility(View.INVISIBLE);
                        // A separate copy is stored, so later edits to displayRange, such as the
                        // week rewrite on the next opening, never touch the date being requested.
                        displayRange = new MyDate(date.day, date.week, date.month, date.year);
                        apiCall(date);
                        dialog.dismiss();
                    }
                })
                .onNegative((dialog, which) -> {
                    // The pickers are refilled from displayRange after the reset; nothing is
                    // fetched until SET is pressed.
                    displayRange.reset();
                    // Here the day bound is the length of the current calendar month, not of the
                    // month shown in the month picker.
                    dayPicker.setMaxValue(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
                    dayPicker.setValue(displayRange.day);
                    // Week code 5 is shown as week 1, since the picker has no value for it.
                    weekPicker.setValue(displayRange.week == 5 ? 1 : displayRange.week);
                    monthPicker.setValue(displayRange.month);
                    yearPicker.setValue(displayRange.year);
                })
                .show();
    }
}
