/*
 * Shows an attendance report for a chosen day, week or month, split into all days, full days, half
 * days and leave. The view is built and the first request is sent with the default range; a picker
 * dialog sends later requests through apiCall, which also stores the range that the dialog next
 * opens on. Each response refills four lists that share the same log entries, and tapping a
 * summary tile points the recycler at one list and highlights that tile. The lists are created
 * once and only cleared and refilled, so any adapter made later shows the latest data.
 */
package in.pay1.rmapp.ui.fragments;

import android.graphics.Color;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.AttendanceDetailsAdapter;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.AttendanceLog;
import in.pay1.rmapp.network.response.AttendanceLogResponse;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportsAttendanceTabFragment extends Fragment implements View.OnClickListener {

    private TextView datePickerTxt;
    private TextView allcount;
    private TextView fullcount;
    private TextView halfcount;
    private TextView leavecount;
    private TextView fromDateTxt;
    private TextView toDateTxt;
    private TextView alltxt;
    private TextView fulltxt;
    private TextView halftxt;
    private TextView leavetxt;

    private LinearLayout allday;
    private LinearLayout fullday;
    private LinearLayout halfday;
    private LinearLayout leave;
    private RecyclerView recyclerView;
    /**
     * Every log entry of the last successful response, in server order; the full, half and leave
     * lists below hold subsets of the same objects.
     */
    private ArrayList<AttendanceLog> attendanceDetails;
    private ArrayList<AttendanceLog> fullAttendance;
    private ArrayList<AttendanceLog> halfAttendance;
    private ArrayList<AttendanceLog> onLeave;
    /**
     * Markers that stand in for a real clock time; a check-in matching one keeps the entry out of
     * the full and half lists, and a check-out matching one makes the entry a half day.
     */
    private ArrayList<String> checkHalfDay;


    /**
     * Range of the last request, whether or not it succeeded; it seeds every picker value when the
     * dialog opens, and its week field doubles as the report type.
     */
    private MyDate displayRange;
    private FragmentActivity context;
    private Pay1ProgressBar progress;

    public ReportsAttendanceTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The lists and markers must exist before apiCall runs below, because its callback clears
        // and fills them.
        View v = inflater.inflate(R.layout.fragment_reports_attendance_tab, container, false);
        context = getActivity();
        attendanceDetails = new ArrayList<>();
        fullAttendance = new ArrayList<>();
        halfAttendance = new ArrayList<>();
        onLeave = new ArrayList<>();
        checkHalfDay = new ArrayList<>();
        checkHalfDay.add("Absent");
        checkHalfDay.add("-");
        checkHalfDay.add("23:59:00");
        checkHalfDay.add("Sunday");
        checkHalfDay.add("Holiday");

        displayRange = new MyDate();
        progress = new Pay1ProgressBar(context);

        datePickerTxt = (TextView) v.findViewById(R.id.datePickerText);
        datePickerTxt.setOnClickListener(this);

        allcount=(TextView)v.findViewById(R.id.alldaycount);
        alltxt=(TextView)v.findViewById(R.id.alldaytext);
        fullcount=(TextView)v.findViewById(R.id.fulldaycount);
        fulltxt=(TextView)v.findViewById(R.id.fulldaytext);
        halfcount=(TextView)v.findViewById(R.id.halfdaycount);
        halftxt=(TextView)v.findViewById(R.id.halfdaytext);
        leavecount=(TextView)v.findViewById(R.id.leavecount);
        leavetxt=(TextView)v.findViewById(R.id.leavetext);

        fromDateTxt=(TextView)v.findViewById(R.id.fromDateText);
        toDateTxt=(TextView)v.findViewById(R.id.toDateText);
        recyclerView=v.findViewById(R.id.recyclerAttendanceDetails);
        allday=v.findViewById(R.id.attendanceAllDays);
        allday.setOnClickListener(this);
        fullday=v.findViewById(R.id.attendanceFullDays);
        fullday.setOnClickListener(this);
        halfday=v.findViewById(R.id.attendanceHalfDays);
        halfday.setOnClickListener(this);
        leave=v.findViewById(R.id.attendanceOnLeave);
        leave.setOnClickListener(this);

        // Loads the report for the default range as soon as the view exists.
        apiCall(displayRange);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Each tile case hands its own list to a new adapter and gives that tile the shap2
        // background and white text, while the other three tiles get shap1 and the theme text
        // colour.
        switch(v.getId()) {
            case R.id.attendanceAllDays:
                recyclerView.setAdapter(new AttendanceDetailsAdapter(attendanceDetails));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                allday.setBackground(getResources().getDrawable(R.drawable.shap2));
                fullday.setBackground(getResources().getDrawable(R.drawable.shap1));
                halfday.setBackground(getResources().getDrawable(R.drawable.shap1));
                leave.setBackground(getResources().getDrawable(R.drawable.shap1));
                alltxt.setTextColor(Color.WHITE);
                allcount.setTextColor(Color.WHITE);
                fulltxt.setTextColor(getResources().getColor(R.color.textColor));
                fullcount.setTextColor(getResources().getColor(R.color.textColor));
                halftxt.setTextColor(getResources().getColor(R.color.textColor));
                halfcount.setTextColor(getResources().getColor(R.color.textColor));
                leavetxt.setTextColor(getResources().getColor(R.color.textColor));
                leavecount.setTextColor(getResources().getColor(R.color.textColor));
                break;
            case R.id.attendanceFullDays:
                recyclerView.setAdapter(new AttendanceDetailsAdapter(fullAttendance));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                fullday.setBackground(getResources().getDrawable(R.drawable.shap2));
                allday.setBackground(getResources().getDrawable(R.drawable.shap1));
                halfday.setBackground(getResources().getDrawable(R.drawable.shap1));
                leave.setBackground(getResources().getDrawable(R.drawable.shap1));
                alltxt.setTextColor(getResources().getColor(R.color.textColor));
                allcount.setTextColor(getResources().getColor(R.color.textColor));
                fulltxt.setTextColor(Color.WHITE);
                fullcount.setTextColor(Color.WHITE);
                halftxt.setTextColor(getResources().getColor(R.color.textColor));
                halfcount.setTextColor(getResources().getColor(R.color.textColor));
                leavetxt.setTextColor(getResources().getColor(R.color.textColor));
                leavecount.setTextColor(getResources().getColor(R.color.textColor));
                break;
            case R.id.attendanceHalfDays:
                recyclerView.setAdapter(new AttendanceDetailsAdapter(halfAttendance));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                fullday.setBackground(getResources().getDrawable(R.drawable.shap1));
                allday.setBackground(getResources().getDrawable(R.drawable.shap1));
                halfday.setBackground(getResources().getDrawable(R.drawable.shap2));
                leave.setBackground(getResources().getDrawable(R.drawable.shap1));
                alltxt.setTextColor(getResources().getColor(R.color.textColor));
                allcount.setTextColor(getResources().getColor(R.color.textColor));
                fulltxt.setTextColor(getResources().getColor(R.color.textColor));
                fullcount.setTextColor(getResources().getColor(R.color.textColor));
                halftxt.setTextColor(Color.WHITE);
                halfcount.setTextColor(Color.WHITE);
                leavetxt.setTextColor(getResources().getColor(R.color.textColor));
                leavecount.setTextColor(getResources().getColor(R.color.textColor));
                break;
            case R.id.attendanceOnLeave:
                recyclerView.setAdapter(new AttendanceDetailsAdapter(onLeave));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                fullday.setBackground(getResources().getDrawable(R.drawable.shap1));
                allday.setBackground(getResources().getDrawable(R.drawable.shap1));
                halfday.setBackground(getResources().getDrawable(R.drawable.shap1));
                leave.setBackground(getResources().getDrawable(R.drawable.shap2));
                alltxt.setTextColor(getResources().getColor(R.color.textColor));
                allcount.setTextColor(getResources().getColor(R.color.textColor));
                fulltxt.setTextColor(getResources().getColor(R.color.textColor));
                fullcount.setTextColor(getResources().getColor(R.color.textColor));
                halftxt.setTextColor(getResources().getColor(R.color.textColor));
                halfcount.setTextColor(getResources().getColor(R.color.textColor));
                leavetxt.setTextColor(Color.WHITE);
                leavecount.setTextColor(Color.WHITE);
                break;
            case R.id.datePickerText:
                showPickerDialog();
                break;
            default:
                break;
        }
    }

    private void showPickerDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_picker, null);
        ((FrameLayout) view.findViewById(R.id.datePickerFrameLayout)).setVisibility(View.VISIBLE);
        NumberPicker week = view.findViewById(R.id.week);
        NumberPicker month = view.findViewById(R.id.month);
        NumberPicker day = view.findViewById(R.id.day);
        NumberPicker year = view.findViewById(R.id.year);
        ((View) week.getParent()).setVisibility(View.GONE);

        // Hides the dialog's switch control, which this report does not use.
        view.findViewById(R.id.datepickerSwitch).setVisibility(View.GONE);
        TextView errorDateTxt = view.findViewById(R.id.error_date);

        RadioButton rb_monthly = view.findViewById(R.id.monthlyRB3);
        RadioButton rb_daily = view.findViewById(R.id.dailyRB1);
        RadioGroup rg_check = view.findViewById(R.id.dialogpickerRG1);

        day.setMinValue(1);
        // The upper bound is the length of the shown month; the month and year pickers update it.
        day.setMaxValue(MyDate.daysIn(displayRange.month, displayRange.year));
        day.setValue(displayRange.day);
        day.setWrapSelectorWheel(false);

        week.setMinValue(1);
        week.setMaxValue(4);
        week.setDisplayedValues(new String[]{"Week 1", "Week 2", "Week 3", "Week 4"});
        // The week picker only offers weeks 1 to 4, so a stored type of 5 (monthly) opens it on
        // Week 1.
        week.setValue(displayRange.week != 5 ? displayRange.week : 1);
        week.setWrapSelectorWheel(false);

        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(getResources().getStringArray(R.array.months));
        month.setValue(displayRange.month);
        month.setWrapSelectorWheel(false);

        // Years run from 2010 up to the current year, so no later year can be picked.
        year.setMinValue(2010);
        year.setMaxValue(new MyDate(new Date()).year);
        year.setValue(displayRange.year);
        year.setWrapSelectorWheel(false);
        // Turning the month or the year bounds the days by that month's length.
        MyDate.boundDays(day, month, year);

        rg_check.setVisibility(View.VISIBLE);
        // Daily shows only the day row, weekly only the week row and monthly hides both; the
        // hidden pickers keep their values but are not read for those types.
        rg_check.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.dailyRB1:
                    ((View) day.getParent()).setVisibility(View.VISIBLE);
                    ((View) week.getParent()).setVisibility(View.GONE);
                    break;
                case R.id.monthlyRB3:
                    ((View) week.getParent()).setVisibility(View.GONE);
                    ((View) day.getParent()).setVisibility(View.GONE);
                    break;
                case R.id.weeklyRB2:
                    ((View) day.getParent()).setVisibility(View.GONE);
                    ((View) week.getParent()).setVisibility(View.VISIBLE);
                    break;
            }
        });

        // autoDismiss is off so that SET can keep the dialog open when the range fails validation,
        // and RESET only rewinds the pickers without closing it.
        new MaterialDialog.Builder(context)
                .customView(view, false)
                .positiveText("SET")
                .negativeText("RESET")
                .autoDismiss(false)
                .onPositive((dialog, which) -> {
                    // 5 = monthly, 6 = daily, otherwise the selected week number
                    int type = rb_monthly.isChecked() ? 5 : rb_daily.isChecked() ? 6 : week.getValue();
                    MyDate requestRange = new MyDate(day.getValue(), type, month.getValue(), year.getValue());
                    // A range that starts after today shows the error and leaves the dialog open;
                    // otherwise the error is hidden, the request goes out and the dialog closes.
                    if (requestRange.compare(new MyDate(new Date())) > 0) {
                        errorDateTxt.setVisibility(View.VISIBLE);
                    } else {
                        errorDateTxt.setVisibility(View.INVISIBLE);
                        apiCall(requestRange);
                        dialog.dismiss();
                    }
                })
                .onNegative((dialog, which) -> {
                    // Resets the shared range object itself and then copies its values back into
                    // the pickers, so this is the range the next SET starts from.
                    displayRange.reset();
                    // The day limit goes back to the length of the current calendar month instead
                    // of being derived from the reset month and year.
                    day.setMaxValue(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
                    day.setValue(displayRange.day);
                    week.setValue(displayRange.week != 5 ? displayRange.week : 1);
                    month.setValue(displayRange.month);
                    year.setValue(displayRange.year);
                })
                .show();
    }

    /**
     * The type stored in requestRange.week is sent as report_type, with 5 for monthly, 6 for daily
     * and 1 to 4 for a week. The month is sent zero-padded, so 3 becomes "03". report_date carries
     * the day only when the type is 6, and 0 otherwise.
     */
    public void apiCall(MyDate requestRange) {
        progress.show();
        // Copies the request into a new object, so the stored range does not share an instance
        // with the one the dialog built.
        displayRange = new MyDate(requestRange.day, requestRange.week, requestRange.month, requestRange.year);
        new ApiRequest<AttendanceLogResponse>(context)
                .put("method", "attendanceLog")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("report_type", requestRange.week)
                .put("report_month", String.format(Locale.ENGLISH, "%02d", requestRange.month))
                .put("report_year", requestRange.year)
                .put("report_date", requestRange.week == 6 ? requestRange.day : 0)
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .setResponse(AttendanceLogResponse.class)
                .setCallback(new ApiRequest.callback<AttendanceLogResponse>() {
                    @Override
                    public void onSuccess(AttendanceLogResponse resp) {
                        // The loader is dismissed before the status check, so it closes on both
                        // success and error statuses.
                        progress.dismiss();
                        // Any status other than "success" leaves every field and list unchanged
                        // and shows an error.
                        if (resp.status.equals("success")) {
                            fromDateTxt.setText(resp.getFrom_date());
                            toDateTxt.setText(resp.getTo_date());
                            allcount.setText(String.valueOf(resp.overview.getAll_days()));
                            fullcount.setText(String.valueOf(resp.overview.getFull_day_count()));
                            halfcount.setText(String.valueOf(resp.overview.getHalf_day_count()));
                            leavecount.setText(String.valueOf(resp.overview.getLeaves()));

                            // The lists are emptied first and refilled from the log when it is
                            // present, so a null log keeps no rows of the previous range.
                            attendanceDetails.clear();
                            halfAttendance.clear();
                            fullAttendance.clear();
                            onLeave.clear();
                            if(resp.attendance_log!=null) {
                                for (AttendanceLog log : resp.attendance_log) {
                                    attendanceDetails.add(log);
                                    // Entries whose check-in is a marker never count as full or
                                    // half days; among those, only "Absent" goes to leave, while
                                    // "-", "23:59:00", "Sunday" and "Holiday" appear only in the
                                    // all-days list.
                                    if (!checkHalfDay.contains(log.getCheck_in_time())) {
                                        // Hours are compared as strings, in character order:
                                        // "07:30" sorts after "0" and before "09", so it is a half
                                        // day, while "09:15" sorts after "09" and counts as a full
                                        // day. A check-out marker such as "-" also makes the entry
                                        // a half day, whatever the hours.
                                        if ((log.getNo_of_hour().compareTo("0") > 0 && log.getNo_of_hour().compareTo("09") < 0) || (checkHalfDay.contains(log.getCheck_out_time())))
                                            halfAttendance.add(log);
                                        else
                                            fullAttendance.add(log);
                                    } else if (log.getCheck_in_time().equals("Absent"))
                                        onLeave.add(log);
                                }
                            }
                            // After every successful load the recycler shows the all-days list,
                            // whichever tile was selected before.
                            recyclerView.setAdapter(new AttendanceDetailsAdapter(attendanceDetails));
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else {
                            Toast.makeText(context, "Error loading report", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed request also closes the loader, and the counts and lists keep
                        // the previous range's data.
                        progress.dismiss();
                        Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                    }
                }).send();
    }
}
