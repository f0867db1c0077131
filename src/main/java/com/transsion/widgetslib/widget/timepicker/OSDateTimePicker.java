/*
 * Lays out five NumberPicker wheels side by side and mirrors them to and from one Calendar.
 * Setters such as init, updateDate, updateTime and setYearDuration change the Calendar and then
 * call show, which pushes its fields onto the wheels. A turn of any wheel goes through
 * onWheelChanged, which rebuilds the Calendar from all the wheels, calls show to refresh the day
 * range and hands a copy to the listener. The month wheel runs 1 to 12 while Calendar counts
 * months from 0, so show adds 1 and onWheelChanged subtracts 1.
 */
package com.transsion.widgetslib.widget.timepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Wheels for a date and a time, as the format asks: year, month and day where it holds "yyyy",
 * "MM" and "dd", hour and minute where it holds "HH" and "mm". The chosen moment is a Calendar,
 * reported on every turn of a wheel.
 */
public class OSDateTimePicker extends LinearLayout {

    public interface OnDateTimeChangeListener {
        void onChange(OSDateTimePicker view, Calendar calendar);
    }

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private Calendar mCalendar = Calendar.getInstance();
    private int mStartYear = 1900;
    private int mEndYear = 2100;
    private OnDateTimeChangeListener mListener;

    public OSDateTimePicker(Context context) {
        this(context, null);
    }

    public OSDateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSDateTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mYear = addWheel();
        mMonth = addWheel();
        mDay = addWheel();
        mHour = addWheel();
        mMinute = addWheel();
        mMonth.setMinValue(1);
        mMonth.setMaxValue(12);
        mHour.setMinValue(0);
        mHour.setMaxValue(23);
        mMinute.setMinValue(0);
        mMinute.setMaxValue(59);
        // Hour and minute read as two digits, so 7 shows as "07".
        NumberPicker.Formatter twoDigits = value -> String.format("%02d", value);
        mHour.setFormatter(twoDigits);
        mMinute.setFormatter(twoDigits);
        // The year wheel gets its range before show sets its value.
        applyYearRange();
        show();
    }

    private NumberPicker addWheel() {
        NumberPicker picker = new NumberPicker(getContext());
        // Keeps the wheel's inner views from taking focus.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
        // Width 0 with weight 1 splits the row evenly among the visible wheels; a GONE wheel takes
        // no share.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** Shows the moment of the calendar, with the wheels the format names. */
    public void init(Calendar calendar, String format) {
        // Copied, so later changes here don't reach the caller's Calendar.
        mCalendar = (Calendar) calendar.clone();
        String f = format == null ? "" : format;
        // The checks are case-sensitive: "MM" shows the month wheel and "mm" the minute wheel; a
        // null format hides every wheel.
        mYear.setVisibility(f.contains("yyyy") ? VISIBLE : GONE);
        mMonth.setVisibility(f.contains("MM") ? VISIBLE : GONE);
        mDay.setVisibility(f.contains("dd") ? VISIBLE : GONE);
        mHour.setVisibility(f.contains("HH") ? VISIBLE : GONE);
        mMinute.setVisibility(f.contains("mm") ? VISIBLE : GONE);
        applyYearRange();
        show();
    }

    public void setYearDuration(int startYear, int endYear) {
        // Reversed bounds are swapped, so (2030, 2000) gives the range 2000 to 2030.
        mStartYear = Math.min(startYear, endYear);
        mEndYear = Math.max(startYear, endYear);
        applyYearRange();
        show();
    }

    public void setOnDateChangeListener(OnDateTimeChangeListener listener) {
        mListener = listener;
    }

    /** White text, for a dark background. */
    public void setBlackMode() {
        for (NumberPicker picker : new NumberPicker[]{mYear, mMonth, mDay, mHour, mMinute}) {
            picker.setTextColor(Color.WHITE);
        }
    }

    /** month counts from 0, as in Calendar. */
    public void updateDate(int year, int month, int day) {
        // Day 1 is set first, so a day past the month's end can't roll into the next month; e.g.
        // day 31 in February 2023 becomes 28.
        mCalendar.set(year, month, 1);
        mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        show();
    }

    public void updateTime(int hour, int minute) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        show();
    }

    public void updateDateTime(int year, int month, int day, int hour, int minute) {
        // The time is set first because updateDate ends with show, which then puts both the date
        // and the time on the wheels.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        updateDate(year, month, day);
    }

    public Calendar getCalendar() {
        // A copy, so changing it leaves the picker's moment as it is.
        return (Calendar) mCalendar.clone();
    }

    private void applyYearRange() {
        mYear.setMinValue(mStartYear);
        mYear.setMaxValue(mEndYear);
        int year = mCalendar.get(Calendar.YEAR);
        // A year outside the range moves to the nearer bound, e.g. 1995 with the range 2000 to
        // 2010 becomes 2000.
        if (year < mStartYear || year > mEndYear) {
            mCalendar.set(Calendar.YEAR, year < mStartYear ? mStartYear : mEndYear);
        }
    }

    private void show() {
        mYear.setValue(mCalendar.get(Calendar.YEAR));
        mMonth.setValue(mCalendar.get(Calendar.MONTH) + 1);
        // The day wheel's bounds follow the month (28 to 31 days) and are set before its value, so
        // the value fits them.
        mDay.setMinValue(1);
        mDay.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDay.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
        mHour.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
        mMinute.setValue(mCalendar.get(Calendar.MINUTE));
    }

    private void onWheelChanged() {
        int day = mDay.getValue();
        // Same steps as updateDate, with the day taken from the wheel: turning January 31, 2024 to
        // February gives February 29.
        mCalendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        mCalendar.set(Calendar.HOUR_OF_DAY, mHour.getValue());
        mCalendar.set(Calendar.MINUTE, mMinute.getValue());
        // show resets the day wheel's bounds and, where the day was clamped, its value.
        show();
        if (mListener != null) {
            mListener.onChange(this, getCalendar());
        }
    }
}
