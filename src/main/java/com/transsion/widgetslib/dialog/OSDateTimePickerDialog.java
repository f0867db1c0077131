/*
 * Wraps a PromptDialog around an inflated OSDateTimePicker and keeps the selected moment in
 * mCalendar. Constructors and setters only configure the builder or store values. create()
 * inflates the picker, seeds it from mCalendar and mFormat, builds the dialog and sets its title.
 * Each picker change replaces mCalendar through dateOnchangeListener, which then notifies
 * OnChangeListener and reformats the title while the dialog is showing. The positive button
 * installed by setOnDateTimeSetListener reads the same mCalendar, so it reports the last picked
 * value. setYearDuration and setFormat must be called before create(), and the update methods do
 * nothing until create() has run.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.format.DateUtils;
import android.view.View;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import java.util.Calendar;

/**
 * dialog containing OSDateTimePicker view
 */
public class OSDateTimePickerDialog {
    private Context mContext;
    private PromptDialog mDialog;
    private PromptDialog.Builder mBuilder;
    private OnChangeListener mOnChangeListener;
    private OnDateTimeSetListener mOnDateTimeSetListener;
    private OSDateTimePicker mDateTimePicker;
    /**
     * Selected date and time. It stays null until a date or time constructor runs or create()
     * fills it with the current moment, and it is replaced by the picker's calendar on each
     * change.
     */
    private Calendar mCalendar;
    /**
     * Year range for the picker. If both bounds are left at 0, no range is passed and the picker
     * keeps its own.
     */
    private int mStartYear;
    private int mEndYear;
    /**
     * getTitle recognises only the exact strings "yyyy-MM-dd" and "HH:mm" and treats any other
     * value as date plus time.
     */
    private String mFormat = "yyyy-MM-dd HH:mm";

    public OSDateTimePickerDialog(Context context) {
        this(context, false);
    }

    public OSDateTimePickerDialog(Context context, boolean isFullScreen) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(context, isFullScreen);
    }

    public OSDateTimePickerDialog(Context context, int year, int month, int day, int hour, int minute) {
        this(context, false, year, month, day, hour, minute);
    }

    public OSDateTimePickerDialog(Context context, boolean isFullScreen, int year, int month, int day, int hour, int minute) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(context, isFullScreen);
        // Starts from the current moment, so fields not set below (seconds, milliseconds) keep
        // their current values. Month is 0-based as Calendar expects, so 0 is January.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
    }

    public OSDateTimePickerDialog(Context context,int year, int month, int day) {
        this(context, false, year, month, day);
    }

    public OSDateTimePickerDialog(Context context, boolean isFullScreen, int year, int month, int day) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(context, isFullScreen);
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
    }

    public OSDateTimePickerDialog(Context context,int hour, int minute) {
        this(context, false, hour, minute);
    }

    public OSDateTimePickerDialog(Context context, boolean isFullScreen, int hour, int minute) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(context, isFullScreen);
        // Only hour and minute are set, so the date stays today.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
    }

    public OSDateTimePickerDialog setNegativeButton(int textId, DialogInterface.OnClickListener l) {
        return setNegativeButton(mContext.getText(textId), l);
    }

    public OSDateTimePickerDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
        mBuilder.setNegativeButton(text, l);
        return this;
    }

    public OSDateTimePickerDialog setPositiveButton(int textId, DialogInterface.OnClickListener l) {
        return setPositiveButton(mContext.getText(textId), l);
    }

    public OSDateTimePickerDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
        mBuilder.setPositiveButton(text, l);
        return this;
    }

    public OSDateTimePickerDialog setTitle(int textId) {
        mBuilder.setTopTitle(textId);
        return this;
    }

    public OSDateTimePickerDialog setTitle(CharSequence title) {
        mBuilder.setTopTitle(title);
        return this;
    }

    public OSDateTimePickerDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public OSDateTimePickerDialog setCanceledOnTouchOutside(boolean cancel) {
        mBuilder.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public OSDateTimePickerDialog setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        mBuilder.setOnCancelListener(cancelListener);
        return this;
    }

    public OSDateTimePickerDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mBuilder.setOnDismissListener(dismissListener);
        return this;
    }

    public OSDateTimePickerDialog setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
        return this;
    }
    /**
     * Calls the builder's setPositiveButton itself, using the library's positive string and a
     * handler that reads mCalendar's fields at click time. amPm is Calendar.AM_PM, which is 0 for
     * AM and 1 for PM.
     */
    public OSDateTimePickerDialog setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        mOnDateTimeSetListener = listener;
        mBuilder.setPositiveButton(R.string.os_preference_dialog_positive_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnDateTimeSetListener != null) {
                    mOnDateTimeSetListener.onDateTimeSet(mDateTimePicker, mCalendar, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
                            mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.AM_PM));
                }
            }
        });
        return this;
    }

    /**
     * Chooses DateUtils flags from mFormat and formats mCalendar's millis in the device locale.
     * "yyyy-MM-dd" gives the date with year and weekday, "HH:mm" gives the time only, and any
     * other format gives both.
     */
    private String getTitle(){
        int flag;
        if ("yyyy-MM-dd".equals(mFormat)) {
            flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
        } else if ("HH:mm".equals(mFormat)){
            flag = DateUtils.FORMAT_SHOW_TIME;
        } else {
            flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(mContext, mCalendar.getTimeInMillis(), flag);
    }

    /**
     * Runs only while the dialog is showing, so picker changes reported before show() or after
     * dismissal reach neither the listener nor the title.
     */
    private void onChanged() {
        if (mOnChangeListener != null && isShowing()) {
            mOnChangeListener.onChange(mDateTimePicker, mCalendar,
                    mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH),
                    mCalendar.get(Calendar.HOUR_OF_DAY),
                    mCalendar.get(Calendar.MINUTE),
                    mCalendar.get(Calendar.AM_PM));
        }
        if (isShowing()) {
            updateTitle();
        }
    }

    /**
     * Runs from create(). A null mCalendar, as left by the two-argument constructors, defaults to
     * now. The year range is applied before init(), which receives mCalendar and mFormat.
     */
    private void setPickerView() {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        View pickerView = View.inflate(mContext, R.layout.os_picker_date_time_layout, null);
        mDateTimePicker = pickerView.findViewById(R.id.datePicker);
        // If either bound is nonzero, both are passed; e.g. setYearDuration(2000, 0) still hands 0
        // to the picker as the end year.
        if (mStartYear != 0 || mEndYear != 0) {
            mDateTimePicker.setYearDuration(mStartYear, mEndYear);
        }
        mDateTimePicker.init(mCalendar, mFormat);
        mDateTimePicker.setOnDateChangeListener(dateOnchangeListener);
        mBuilder.setView(pickerView);
    }

    /**
     * Stores the calendar reference the picker passes rather than copying its fields, then runs
     * the shared change handling.
     */
    OSDateTimePicker.OnDateTimeChangeListener dateOnchangeListener = new OSDateTimePicker.OnDateTimeChangeListener() {
        @Override
        public void onChange(OSDateTimePicker view, Calendar calendar) {
            mCalendar = calendar;
            onChanged();
        }
    };

    private void updateTitle() {
        if (mDialog != null) {
            mDialog.setTitle(getTitle());
        }
    }

    /**
     * setPickerView must run before mBuilder.create() so the builder holds the picker view.
     * updateTitle comes after mDialog is assigned because it does nothing while mDialog is null.
     * Each call inflates a new picker and replaces mDialog.
     */
    public PromptDialog create() {
        setPickerView();
        mDialog = mBuilder.create();
        mDialog.setTitleSingleLine();
        updateTitle();
        return mDialog;
    }

    /**
     * Does nothing before create() or when the dialog is not showing.
     */
    public void disMiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public OSDateTimePicker getDateTimePicker() {
        return mDateTimePicker;
    }

    /**
     * Returns false before create().
     */
    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mDialog != null) {
            mDialog.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Needs create() first, since it uses mDateTimePicker and mDialog without null checks.
     */
    public void setBlackMode() {
        mDateTimePicker.setBlackMode();
        mDialog.setBlackMode();
    }

    /**
     * Ignored before create(); the amount is not stored for later.
     */
    public void setDimAmount(float amount) {
        if (mDialog != null) {
            mDialog.setDimAmount(amount);
        }
    }

    /**
     * Stored only; setPickerView reads it, so it takes effect on the next create().
     */
    public void setYearDuration(int startYear, int endYear) {
        mStartYear = startYear;
        mEndYear = endYear;
    }

    /**
     * Read at create() by picker init and afterwards by getTitle for every title refresh.
     */
    public void setFormat(String format) {
        mFormat = format;
    }

    /**
     * Forwards to the picker and does nothing before create().
     */
    public void updateDateTime(int year, int month, int day, int hour, int minute) {
        if (mDateTimePicker != null) {
            mDateTimePicker.updateDateTime(year, month, day, hour, minute);
        }
    }

    public void updateDate(int year, int month, int day) {
        if (mDateTimePicker != null) {
            mDateTimePicker.updateDate(year, month, day);
        }
    }

    public void updateTime(int hour, int minute) {
        if (mDateTimePicker != null) {
            mDateTimePicker.updateTime(hour, minute);
        }
    }

    /**
     * Arguments are read from mCalendar right after the picker's change; monthOfYear is 0-based.
     */
    public interface OnChangeListener{
        void onChange(OSDateTimePicker view, Calendar calendar, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int amPm);
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(OSDateTimePicker view, Calendar calendar, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int amPm);
    }
}
