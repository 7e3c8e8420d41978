/*
 * Lists the retailers activated in a period. onCreateView copies the MyDate passed under "DATE"
 * into displayRange and requests getTaskReportDetail with type ret_activated. The callback fills
 * the recycler view or shows the empty view. The date text opens a period dialog built like the
 * task report tab's; its SET rejects periods after today and otherwise stores a copy in
 * displayRange and requests the chosen period. Period kinds follow the week field: 1 to 4 a week,
 * 5 a month, 6 a day.
 */
package in.pay1.rmapp.ui.fragments;

import android.annotation.SuppressLint;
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
import in.pay1.rmapp.adapters.RetailerSummaryActivationAdapter;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.DailyTaskActivatoinResponse;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RetailerActivationFragment extends Fragment implements View.OnClickListener{
    /**
     * Period shown by this tab; SET replaces it with a fresh copy, while RESET and the week preset
     * in the picker change it in place.
     */
    private MyDate displayRange;
    private FragmentActivity context;
    private TextView datePickerTxt,fromDateTxt,toDateTxt,emptyView;
    private Pay1ProgressBar progress;
    private RecyclerView recyclerView;
    /**
     * Backing list for the activation adapter, cleared and refilled on each successful response
     * that carries a list.
     */
    private ArrayList<DailyTaskActivatoinResponse.ActivationResponse>ActivationTask;
    /**
     * The context, progress bar and views are set before apiCall, which uses them at once and
     * again in its callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_retailer_activation, container, false);

        //initializations
        context = getActivity();
       // The fragment must be created with a MyDate under "DATE". Without arguments,
       // getArguments() returns null and this line throws. A copy, since both tabs share the
       // argument and the picker changes the fields.
       MyDate date = getArguments().getParcelable("DATE");
       displayRange = new MyDate(date.day, date.week, date.month, date.year);
        this.ActivationTask = new ArrayList<>(); //for adapter data
        progress = new Pay1ProgressBar(context);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerRetailerSummaryActivated);
        datePickerTxt = (TextView)rootView.findViewById(R.id.datePickerText);
        datePickerTxt.setOnClickListener(this);
        fromDateTxt = (TextView)rootView.findViewById(R.id.fromDateText);
        toDateTxt = (TextView)rootView.findViewById(R.id.toDateText);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        apiCall(displayRange);
        return rootView;
    }
    /**
     * Requests getTaskReportDetail for the given period with type ret_activated, using the same
     * period encoding as the daily report. report_type comes from week, report_month is padded to
     * two digits (3 becomes "03"), and report_date is the day only for week 6, else 0.
     */
    private void apiCall(final MyDate date) {
        progress.show();
        new ApiRequest<DailyTaskActivatoinResponse>(context)
                .put("method", "getTaskReportDetail")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id",""))
                .put("report_type", date.week)
                .put("report_month", String.format(Locale.ENGLISH,"%02d", date.month))
                .put("report_year", date.year)
                .put("report_date", date.week ==6 ? date.day:0)
                .put("type", "ret_activated")
                .put("token", Utils.getPreferences(context).getString("token",""))
                .setResponse(DailyTaskActivatoinResponse.class)
                .setCallback(new ApiRequest.callback<DailyTaskActivatoinResponse>() {
                    @Override
                    public void onSuccess(DailyTaskActivatoinResponse response) {
                        // The progress bar is closed for every answer. A success whose
                        // Activationdetail is null changes nothing, not even the range labels.
                        progress.dismiss();
                        if (response.status.equals("success")) {
                            if (response.Activationdetail != null) {
                                // The range labels come from the requested date.
                                fromDateTxt.setText(date.getPreviousString());
                                toDateTxt.setText(date.getAfterString());
                                if (response.Activationdetail.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    // The no-data toast appears only while the fragment is marked
                                    // visible to the user, so a tab loaded out of sight stays
                                    // silent; its empty view is still shown.
                                    if (getUserVisibleHint())
                                        Toast.makeText(context, "No data available", Toast.LENGTH_SHORT).show();
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                // Runs for empty and non-empty lists alike, so an empty answer
                                // also clears the rows of an earlier period. A new adapter and
                                // layout manager are set on every such answer.
                                ActivationTask.clear();
                                ActivationTask.addAll(response.Activationdetail);
                                recyclerView.setAdapter(new RetailerSummaryActivationAdapter(ActivationTask,context));
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            }
                        } else {
                            // A non-success status and a failed request both show the same toast
                            // and leave the previous rows in place.
                            Toast.makeText(context, "Error loading report", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure() {
                        progress.dismiss();
                        Toast.makeText(context, "Error loading report", Toast.LENGTH_SHORT).show();
                    }
                }).send();

    }
    /**
     * Only the date text is handled; its case is the last one, so no break is needed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.datePickerText:
                showPickerDialog();
        }
    }
    /**
     * Builds the same period dialog as the task report tab. The differences are the week preset,
     * which writes into displayRange, the lack of a radio preset, and SET, which stores a copy and
     * requests the picked object.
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
        TextView errorText = (TextView)view.findViewById(R.id.error_date);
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
        // Monthly and daily periods have no week, so week 1 is written into displayRange itself
        // before the picker reads it. The stored kind then reads as weekly even if SET is never
        // pressed.
        if(displayRange.week ==5 || displayRange.week ==6)
            displayRange.week =1;
        weekPicker.setValue(displayRange.week);
        weekPicker.setWrapSelectorWheel(false);

        // month picker
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(getResources().getStringArray(R.array.months));

        monthPicker.setValue(displayRange.month);
        monthPicker.setWrapSelectorWheel(false);

        // year picker
        yearPicker.setMinValue(2010);
        yearPicker.setMaxValue(new MyDate(new Date()).year);

        yearPicker.setValue(displayRange.year);
        yearPicker.setWrapSelectorWheel(false);
        // Turning the month or the year bounds the days by that month's length.
        MyDate.boundDays(dayPicker, monthPicker, yearPicker);

        // No radio button is checked from displayRange in this tab, so the dialog opens with
        // whatever checked state the layout gives.
        radioGroup.setVisibility(View.VISIBLE);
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



        new MaterialDialog.Builder(context)
                .customView(view,false)
                .positiveText("SET")
                .negativeText("RESET")
                .autoDismiss(false)
                .onPositive((dialog, which) ->{
                    // Monthly gives kind 5, daily 6, otherwise the week picker's 1 to 4. For
                    // example, daily with day 14 and month 6 builds MyDate(14, 6, 6, year).
                    int newWeek = monthlyRadioButton.isChecked() ? 5:(dailyRadioButton.isChecked() ? 6:weekPicker.getValue());

                    MyDate combinedPickerDate = new MyDate(dayPicker.getValue(),newWeek,monthPicker.getValue(),yearPicker.getValue());
                    if(combinedPickerDate.compare(new MyDate(new Date())) > 0) {
                        errorText.setVisibility(View.VISIBLE);
                    }else {
                        errorText.setVisibility(View.INVISIBLE);
                        // displayRange gets its own copy while the request gets
                        // combinedPickerDate, so the date the callback uses for its labels and the
                        // stored period are separate objects.
                        displayRange = new MyDate(combinedPickerDate.day, combinedPickerDate.week, combinedPickerDate.month, combinedPickerDate.year);
                        apiCall(combinedPickerDate);
                        dialog.dismiss();
                    }

                })
                .onNegative((materialDialog, dialogAction) -> {
                    // RESET changes displayRange in place and moves the pickers without sending a
                    // request or changing the radios. The day bound is taken from the current
                    // calendar month's length.
                    displayRange.reset();
                    dayPicker.setMaxValue(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
                    dayPicker.setValue(displayRange.day);
                    weekPicker.setValue(displayRange.week==5? 1:displayRange.week);
                    monthPicker.setValue(displayRange.month);
                    yearPicker.setValue(displayRange.year);

                })
                .show();

    }
}
