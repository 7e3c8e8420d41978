/*
 * Shows a report of the retailers visited for a chosen day, week or month, and lets the user pick
 * another period. onCreateView reads the period passed in the arguments, copies it into
 * displayRange and loads it through apiCall. apiCall sends the request and, on success, fills the
 * RecyclerView or shows the empty view. Tapping the date text opens a picker dialog. SET builds a
 * new period from the pickers, refuses one later than today, stores it and reloads. The week field
 * doubles as the report type throughout: 1 to 4 are weeks, 5 is monthly and 6 is daily.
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
import in.pay1.rmapp.adapters.RetailerSummaryAdapter;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.DailyTaskRetailerVisitedResponse;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RetailerVisitedFragment extends Fragment implements View.OnClickListener
{

    /**
     * Backing list handed to RetailerSummaryAdapter; it is cleared and refilled on each successful
     * load.
     */
    private ArrayList<DailyTaskRetailerVisitedResponse.retailerVisitedDetails> RetailerVisited;
    private RecyclerView recyclerView;
    private FragmentActivity context;
    /**
     * argumentRange is the period passed in the arguments and is left untouched; displayRange is
     * the copy that the dialog reads, edits and reloads from.
     */
    private MyDate displayRange,argumentRange;
    private TextView datePickerTxt,fromDateTxt,toDateTxt,emptyView;
    private Pay1ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_retailer_visited, container, false);
        context =  getActivity();
        // The arguments must hold a MyDate under "DATE"; without it this line throws a
        // NullPointerException.
        argumentRange = getArguments().getParcelable("DATE");
        // A separate object, so later changes to displayRange, such as the week reset in
        // showPickerDialog, never reach the argument.
        displayRange = new MyDate(argumentRange.day, argumentRange.week, argumentRange.month,argumentRange.year);
        progress = new Pay1ProgressBar(context);
        RetailerVisited = new ArrayList<>();
        recyclerView =  view.findViewById(R.id.recyclerRetailerSummaryVisited);
        datePickerTxt =  view.findViewById(R.id.datePickerText);
        datePickerTxt.setOnClickListener(this);
        fromDateTxt =  view.findViewById(R.id.fromDateText);
        toDateTxt =  view.findViewById(R.id.toDateText);
        emptyView =  view.findViewById(R.id.emptyView);
        // The first load uses the passed-in period.
        apiCall(displayRange);
        return view;
    }


    private void apiCall(final MyDate date)
    {
        // Every path out of the request dismisses this again, both onSuccess and onFailure.
        progress.show();
        // report_type: 1-4 = week, 5 = monthly, 6 = daily
        new ApiRequest<DailyTaskRetailerVisitedResponse>(context)
                .put("method","getTaskReportDetail")
                .put("app_name",Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id",""))
                .put("report_type",date.week)
                .put("report_month",String.format(Locale.ENGLISH, "%02d",date.month))
                .put("report_year",date.year)
                .put("report_date",date.week==6 ? date.day :0)
                .put("type","ret_visited")
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .setResponse(DailyTaskRetailerVisitedResponse.class)
                .setCallback(new ApiRequest.callback<DailyTaskRetailerVisitedResponse>() {
                    // Runs on the UI thread, since it touches views directly.
                    @Override
                    public void onSuccess(DailyTaskRetailerVisitedResponse response) {
                        progress.dismiss();
                        // On a null list the labels and list keep their last contents; any other
                        // status shows an error.
                        if(response.status.equals("success") && response.RetailerVisiteddetail != null)
                        {
                            // The labels come from the period that was requested, captured in
                            // date, not from displayRange.
                            fromDateTxt.setText(date.getPreviousString());
                            toDateTxt.setText(date.getAfterString());
                            if(response.RetailerVisiteddetail.isEmpty()){
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                // The toast appears only while the fragment is visible to the
                                // user, so a page that is loading offscreen stays silent.
                                if(getUserVisibleHint())    Toast.makeText(context,"No data available",Toast.LENGTH_SHORT).show();
                            }
                            else{
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            // Replacing the contents keeps the same list object that the new
                            // adapter receives.
                            RetailerVisited.clear();
                            RetailerVisited.addAll(response.RetailerVisiteddetail);
                            // A fresh adapter and layout manager are set on every successful load.
                            recyclerView.setAdapter(new RetailerSummaryAdapter(RetailerVisited,context));
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                        else if(!response.status.equals("success"))
                            Toast.makeText(context,"Error loading report",Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                        Toast.makeText(context,"Error loading report",Toast.LENGTH_SHORT).show();
                    }
                })
                .send();

    }

    /**
     * The date text is the only view registered with this listener.
     */
    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.datePickerText){
            showPickerDialog();
        }
    }



    private void showPickerDialog()
    {
        // Passing null as the parent is fine because MaterialDialog supplies the container.
        @SuppressLint("InflateParams") View dialogForm = getLayoutInflater().inflate(R.layout.dialog_picker, null);

        FrameLayout pickerFL = dialogForm.findViewById(R.id.datePickerFrameLayout);
        pickerFL.setVisibility(View.VISIBLE);
        NumberPicker weekPicker = dialogForm.findViewById(R.id.week);
        NumberPicker monthPicker = dialogForm.findViewById(R.id.month);
        NumberPicker dayPicker = dialogForm.findViewById(R.id.day);
        NumberPicker yearPicker = dialogForm.findViewById(R.id.year);
        // The week and day pickers are shown and hidden through their parent containers. The radio
        // group listener switches them the same way.
        View weekContainer = (View) weekPicker.getParent();
        weekContainer.setVisibility(View.GONE);
        // The switch is hidden, so the period type comes only from the radio group.
        dialogForm.findViewById(R.id.datepickerSwitch).setVisibility(View.GONE);

        TextView errorTV = dialogForm.findViewById(R.id.error_date);
        RadioButton monthlyRB =dialogForm.findViewById(R.id.monthlyRB3);
        RadioButton dailyRB =dialogForm.findViewById(R.id.dailyRB1);
        RadioGroup reportTypeRG = dialogForm.findViewById(R.id.dialogpickerRG1);

        dayPicker.setMinValue(1);
        // The upper bound is the length of the shown month; the month and year pickers update it.
        dayPicker.setMaxValue(MyDate.daysIn(displayRange.month, displayRange.year));
        dayPicker.setValue(displayRange.day);
        dayPicker.setWrapSelectorWheel(false);

        // Values 1 to 4 match the weekly report types sent as report_type.
        weekPicker.setMinValue(1);
        weekPicker.setMaxValue(4);
        weekPicker.setDisplayedValues( new String[]{"Week 1", "Week 2","Week 3","Week 4"} );
        // monthly (5) and daily (6) have no week; start the week picker at week 1
        if(displayRange.week==5 || displayRange.week==6) displayRange.week = 1;
        weekPicker.setValue(displayRange.week);
        weekPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(getResources().getStringArray(R.array.months));
        monthPicker.setValue(displayRange.month);
        monthPicker.setWrapSelectorWheel(false);

        // Years run from 2010 up to the current year.
        yearPicker.setMinValue(2010);
        yearPicker.setMaxValue(new MyDate(new Date()).year);
        yearPicker.setValue(displayRange.year);
        yearPicker.setWrapSelectorWheel(false);
        // Turning the month or the year bounds the days by that month's length.
        MyDate.boundDays(dayPicker, monthPicker, yearPicker);


        reportTypeRG.setVisibility(View.VISIBLE);

        // Only the shown containers change; every picker keeps its value whatever is checked.
        reportTypeRG.setOnCheckedChangeListener((group, checkedId) ->
        {
            View view;
            switch (checkedId){
                case R.id.dailyRB1:
                    view = (View) dayPicker.getParent();
                    view.setVisibility(View.VISIBLE);
                    view =(View) weekPicker.getParent();
                    view.setVisibility(View.GONE);
                    break;

                case R.id.weeklyRB2:
                    view = (View) dayPicker.getParent();
                    view.setVisibility(View.GONE);
                    view = (View) weekPicker.getParent();
                    view.setVisibility(View.VISIBLE);
                    break;

                case R.id.monthlyRB3:
                    view = (View) weekPicker.getParent();
                    view.setVisibility(View.GONE);
                    view = (View) dayPicker.getParent();
                    view.setVisibility(View.GONE);
                    break;
            }
        });


        // With autoDismiss off, SET closes the dialog only on a valid date and RESET never closes
        // it.
        new MaterialDialog.Builder(context)
                .customView(dialogForm,false)
                .positiveText("SET")
                .negativeText("RESET")
                .autoDismiss(false)
                .onPositive((dialog, which) ->
                {
                    // Monthly gives 5 and daily gives 6; otherwise the week picker value is used,
                    // for example 3 for Week 3.
                    int type = monthlyRB.isChecked()?5:
                            dailyRB.isChecked()?6:weekPicker.getValue();

                    // The day picker value goes into every period, but apiCall sends it only when
                    // the type is 6.
                    MyDate date = new MyDate(dayPicker.getValue(),type,monthPicker.getValue(),yearPicker.getValue());
                    // A period after today, as measured by compare, shows the error and keeps the
                    // dialog open.
                    if (date.compare(new MyDate(new Date()))>0)
                    {
                        errorTV.setVisibility(View.VISIBLE);
                    }
                    else{errorTV.setVisibility(View.INVISIBLE);
                    // A copy, so the date held by the new request's callback stays fixed even if
                    // displayRange changes later.
                    displayRange = new MyDate(date.day, date.week, date.month, date.year);
                    apiCall(date);
                    dialog.dismiss();}
                })
                .onNegative((dialog, which) ->
                {
                    // Only the pickers are reset; no request is sent and the report keeps its
                    // current period until SET.
                    displayRange.reset();
                    // The day bound is the length of the month that Calendar reports for now, not
                    // of the month in the picker.
                    dayPicker.setMaxValue(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
                    dayPicker.setValue(displayRange.day);
                    // A monthly week value of 5 is shown as week 1, because the picker only goes
                    // up to 4.
                    weekPicker.setValue(displayRange.week != 5 ? displayRange.week : 1);
                    monthPicker.setValue(displayRange.month);
                    yearPicker.setValue(displayRange.year);
                })
                .show();


    }
}
