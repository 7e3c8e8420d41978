/*
 * Holds a reporting period as a day, a week code, a month (1-12) and a year, and turns it into
 * start and end dates, formatted labels, the preceding period and day-picker bounds. The week code
 * picks the kind of period, and getRange, compare and getMyPreviousDate each branch on it.
 * Instances pass between components as Parcelable, writing and reading the four ints in the same
 * order. The no-argument and Date constructors and reset derive the week code from the day of the
 * month, so they only yield codes 1-4.
 */
package in.pay1.rmapp.ui.fragments;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.NumberPicker;

import androidx.core.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MyDate implements Parcelable {
    public int day;
    // 1-4 = week of the month, 5 = whole month, 6 = single day
    public int week;
    public int month;
    public int year;

    public MyDate(int day, int week, int month, int year) {
        this.day = day;
        this.week = week;
        this.month = month;
        this.year = year;
    }

    /**
     * Takes today's date. The week is derived from the day of the month, so day 17 gives week 3.
     */
    public MyDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        this.day = calendar.get(Calendar.DATE);
        this.week = getWeek(calendar.get(Calendar.DATE));
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.year = calendar.get(Calendar.YEAR);
    }

    public MyDate(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        this.day = calendar.get(Calendar.DATE);
        this.week = getWeek(calendar.get(Calendar.DATE));
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.year = calendar.get(Calendar.YEAR);
    }

    public void reset(){
        Calendar calendar = Calendar.getInstance();

        this.day = calendar.get(Calendar.DATE);
        this.week = getWeek(calendar.get(Calendar.DATE));
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.year = calendar.get(Calendar.YEAR);
    }

    /**
     * Returns -1, 0 or 1, ordering by year, then month, then the period inside the month. Any tie
     * between unequal values falls to -1.
     */
    public int compare(MyDate myDate){
        if (this.year != myDate.year) {
            return (this.year <= myDate.year) ? -1 : 1;
        }

        if (this.month != myDate.month){
            return (this.month <= myDate.month) ? -1 : 1;
        }

        // Within the same month and year, a monthly code on either side, or equal codes, count as
        // equal. Two daily values therefore compare as 0 whatever their days.
        if (this.week == myDate.week || this.week == 5 || myDate.week == 5){
            return 0;
        }

        // A daily value compares by day against the other's day. Day 10 against day 12 gives -1.
        if ((this.week == 6 || myDate.week == 6) && this.month == myDate.month){
            return (this.day <= myDate.day) ? -1 : 1;
        }

        // Different week codes compare numerically, so week 3 against week 2 gives 1.
        return (this.week <= myDate.week) ? -1 : 1;
    }

    /**
     * Maps the week code to a start and end date in this month: codes 1-3 cover days 1-7, 8-14 and
     * 15-21, code 4 runs from day 22 to the month end, 5 is the whole month and 6 is the single
     * stored day. Any other code returns null. The time of day is taken from the current clock.
     */
    public Pair<Date, Date> getRange(){

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, this.year);
        calendar.set(Calendar.MONTH, this.month - 1);

        switch (week){
            case 1:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                Date start = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, 7);
                Date end = calendar.getTime();

                return Pair.create(start, end);

            case 2:
                calendar.set(Calendar.DAY_OF_MONTH, 8);
                start = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, 14);
                end = calendar.getTime();

                return Pair.create(start, end);

            case 3:
                calendar.set(Calendar.DAY_OF_MONTH, 15);
                start = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, 21);
                end = calendar.getTime();

                return Pair.create(start, end);
            case 4:
                calendar.set(Calendar.DAY_OF_MONTH, 22);
                start = calendar.getTime();
                // The end comes from the month's real length, so in a 30-day month week 4 covers
                // days 22 to 30.
                end = getMonthRange().second;

                return Pair.create(start, end);
            case 5:
                return getMonthRange();

            case 6:
                calendar.set(Calendar.DAY_OF_MONTH, day);
                start = calendar.getTime();
                end = calendar.getTime();

                return Pair.create(start, end);
        }

        return null;
    }

    /**
     * Formats the range start as "dd MMM yyyy" with English month names, so day 8 of March reads
     * "08 Mar" followed by the year.
     */
    public String getPreviousString(){
        Date date = this.getRange().first;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        return simpleDateFormat.format(date);
    }

    public String getAfterString(){

        Date date = this.getRange().second;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        return simpleDateFormat.format(date);
    }

    /**
     * Uses the calendar's actual minimum and maximum day for this month and year, so leap-year
     * Februaries end on day 29.
     */
    public Pair<Date,Date> getMonthRange(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, this.year);
        calendar.set(Calendar.MONTH, this.month-1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date startDate = calendar.getTime();

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endDate = calendar.getTime();
        return Pair.create(startDate, endDate);
    }

    /** The number of days of a month (1-12) of a year, e.g. 29 for February 2024. */
    public static int daysIn(int month, int year) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Keeps the day picker's upper bound at the length of the month that the month and year
     * pickers show.
     */
    public static void boundDays(NumberPicker day, NumberPicker month, NumberPicker year) {
        // The listener ignores its arguments and reads both pickers, so one instance serves the
        // month and year pickers. NumberPicker lowers its current value when the max drops below
        // it. This replaces any listener already set on those two pickers.
        NumberPicker.OnValueChangeListener monthDays = (picker, oldVal, newVal) ->
                day.setMaxValue(daysIn(month.getValue(), year.getValue()));
        month.setOnValueChangedListener(monthDays);
        year.setOnValueChangedListener(monthDays);
    }

    /**
     * Steps back one period of the same kind. Weeks 2-4 become weeks 1-3 in the same month, week 1
     * becomes week 4 of the previous month, monthly becomes the previous month, and daily becomes
     * the previous day. Any other code returns null. Stepping back from month 1 lands on month 12
     * of the previous year, and Calendar.add trims day 31 to the earlier month's last day.
     */
    public MyDate getMyPreviousDate(){

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE,day );
        calendar.set(Calendar.MONTH,month-1);
        calendar.set(Calendar.YEAR,year);
        int w;
        switch (week){
            case 1:
                w=4;
                calendar.add(Calendar.MONTH, -1);
                break;
            case 2:
                w=1;
                break;
            case 3:
                w=2;
                break;
            case 4:
                w=3;
                break;
            case 5:
                w=5;
                calendar.add(Calendar.MONTH, -1);
                break;
            case 6:
                w=6;
                calendar.add(Calendar.DATE, -1);
                break;
            default:
                return null;
        }

        return new MyDate(calendar.get(Calendar.DATE),
                w,
                calendar.get(Calendar.MONTH)+1,
                calendar.get(Calendar.YEAR));
    }

    /**
     * Days 1-7 map to 1, 8-14 to 2 and 15-21 to 3. Anything else, including 22-31, maps to 4, so
     * day 29 is week 4.
     */
    private int getWeek(int day){
        if (day >= 1 && day <= 7){
            return 1;
        } else if (day >= 8 && day <= 14){
            return 2;
        } else if (day >= 15 && day <= 21){
            return 3;
        }
        return 4;
    }


    //Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeInt(week);
        dest.writeInt(month);
        dest.writeInt(year);
    }

    /**
     * Reads the four ints in the exact order writeToParcel wrote them. Reordering either side
     * would swap the fields.
     */
    protected MyDate(Parcel in) {
        day = in.readInt();
        week = in.readInt();
        month = in.readInt();
        year = in.readInt();
    }

    public static final Creator<MyDate> CREATOR = new Creator<MyDate>() {
        @Override
        public MyDate createFromParcel(Parcel in) {
            return new MyDate(in);
        }

        @Override
        public MyDate[] newArray(int size) {
            return new MyDate[size];
        }
    };
}
