/*
 * Shows Android date and time picker dialogs through DialogFragments and returns the picked values
 * to a listener as strings formatted with SimpleDateFormat patterns supplied by the caller. Each
 * show method stores the listener and patterns in static fields, puts millisecond bounds or start
 * values into the fragment's argument Bundle, and shows the fragment on the activity's support
 * fragment manager. When the user confirms, the fragments read those static fields, so the
 * listener and patterns from the most recent show call are the ones used. In combined mode
 * onDateSet only keeps the picked date parts, and onTimeSet merges them with the time into one
 * string.
 */
package com.norvirex.heroeseleven.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * All state is static, so every DateTimePicker instance and both fragments share one listener, one
 * set of patterns and one set of picked date parts.
 */
public class DateTimePicker {

    // set when the picker is used for both date and time
    static boolean isShowDateTimePicker = false;

    // isShowYearFirst is used to control DateTimePicker year first
    static boolean isShowYearFirst = false;

    //will store the simple date format used to format the picked date
    static String simpleDateFormat;

    //will hold the simple date time format for the picked date and time
    static String simpleDateTimeFormat;

    //will hold the simple time format for the picked time
    static String simpleTimeFormat;

    /**
     * Each show method casts this to AppCompatActivity, so any other Activity throws
     * ClassCastException there.
     */
    static Activity myActivity;
    static DateTimePickerListener dateTimePickerListener;

    //global variables to store the digial date/time parts
    static int selectedYear;
    static int selectedMonth;
    static int selectedDay;


    /**
     * Because isShowYearFirst is static, constructing any picker resets it to false for all of
     * them; call setShowYearFirst after construction.
     */
    public DateTimePicker(Activity activity) {
        myActivity = activity;
        setShowYearFirst(false);
    }

    public boolean isShowYearFirst() {
        return isShowYearFirst;
    }

    /**
     * @param value is used to control the default view of DateTimePicker
     */
    public void setShowYearFirst(boolean value) {
        isShowYearFirst = value;
    }

    /**
     * @param dateTimePickerListener DatePicker object implementing DateTimePickerListener to handle the close callback
     */
    public void showDatePicker(DateTimePickerListener dateTimePickerListener, String simpleDateFormat, long minDate, long maxDate, long initDate) {
        // Replaces any listener from an earlier call, so a dialog still open from that call now
        // reports to this listener.
        DateTimePicker.dateTimePickerListener = dateTimePickerListener;
        DateTimePicker.simpleDateFormat = simpleDateFormat;
        // With the flag cleared, onDateSet formats and reports at once instead of storing the
        // parts.
        isShowDateTimePicker = false;
        AppCompatActivity activity = (AppCompatActivity) myActivity;
        DialogFragment newFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(AppConstants.EXTRA_MIN_DATE, minDate);
        bundle.putLong(AppConstants.EXTRA_MAX_DATE, maxDate);
        bundle.putLong(AppConstants.EXTRA_INIT_DATE, initDate);
        newFragment.setArguments(bundle);
        newFragment.show(activity.getSupportFragmentManager(), "Date Picker");
    }

    public void showTimePicker(DateTimePickerListener dateTimePickerListener, String simpleTimeFormat, long initTime) {
        DateTimePicker.dateTimePickerListener = dateTimePickerListener;
        DateTimePicker.simpleTimeFormat = simpleTimeFormat;
        // With the combined flag cleared, onTimeSet formats with the time pattern alone and calls
        // onTimePicked.
        isShowDateTimePicker = false;
        AppCompatActivity activity = (AppCompatActivity) myActivity;
        DialogFragment newFragment = new TimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(AppConstants.EXTRA_INIT_TIME, initTime);
        newFragment.setArguments(bundle);
        newFragment.show(activity.getSupportFragmentManager(), "Time Picker");
    }

    public void showDateTimePicker(DateTimePickerListener dateTimePickerListener, String simpleDateFormat, String simpleTimeFormat, long minDate, long maxDate, long initDate) {
        DateTimePicker.dateTimePickerListener = dateTimePickerListener;
        DateTimePicker.simpleDateFormat = simpleDateFormat;
        DateTimePicker.simpleTimeFormat = simpleTimeFormat;
        // Set so onDateSet stores the date instead of reporting it; onDateTimePicked is called
        // only from onTimeSet while this flag is true.
        isShowDateTimePicker = true;

        AppCompatActivity activity = (AppCompatActivity) myActivity;
        DialogFragment newFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(AppConstants.EXTRA_MIN_DATE, minDate);
        bundle.putLong(AppConstants.EXTRA_MAX_DATE, maxDate);
        bundle.putLong(AppConstants.EXTRA_INIT_DATE, initDate);
        newFragment.setArguments(bundle);
        newFragment.show(activity.getSupportFragmentManager(), "Date Picker");
    }


    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Missing keys default to 0, and any value of 0 or below counts as unset: no bound is
            // applied and the dialog opens on the current date. For example, minDate 0 leaves the
            // picker unbounded below, so the epoch itself can never serve as a bound.
            long minDate = getArguments().getLong(AppConstants.EXTRA_MIN_DATE, 0);
            long maxDate = getArguments().getLong(AppConstants.EXTRA_MAX_DATE, 0);
            long initDate = getArguments().getLong(AppConstants.EXTRA_INIT_DATE, 0);

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            if (initDate > 0) {
                c.setTimeInMillis(initDate);
            }
            // Calendar.MONTH is 0-based (January is 0), which is what DatePickerDialog expects, so
            // neither this method nor onDateSet adjusts it.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            if (minDate > 0) {
                datePickerDialog.getDatePicker().setMinDate(minDate);
            }
            if (maxDate > 0) {
                datePickerDialog.getDatePicker().setMaxDate(maxDate);
            }
            if (isShowYearFirst) {
                // Clicks the first touchable view of the DatePicker; get(0) throws
                // IndexOutOfBoundsException if the picker exposes none.
                datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
            }

            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            simpleDateTimeFormat = simpleDateFormat;
            String formattedDate;
            // The Calendar starts at the current instant and only year, month and day are changed,
            // so a pattern with time fields would print the current time of day.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, day);

            // In combined mode nothing is reported here, and the parts wait for onTimeSet;
            // otherwise a null or empty pattern means no callback at all.
            if (isShowDateTimePicker) {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
            } else if (!Utils.isEmptyString(simpleDateFormat)) {
                // SimpleDateFormat uses the default locale, so month and day names follow the
                // device language.
                SimpleDateFormat dateFormat = new SimpleDateFormat(simpleDateFormat);
                formattedDate = dateFormat.format(c.getTime());
                if (dateTimePickerListener != null)
                    dateTimePickerListener.onDatePicked(formattedDate);
            }
        }
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            long initTime = getArguments().getLong(AppConstants.EXTRA_INIT_TIME, 0);
            if (initTime > 0) {
                c.setTimeInMillis(initTime);
            }
            // Starts at the current hour and minute unless initTime is above 0; the dialog uses
            // the 12-hour view (false), but onTimeSet still receives the hour as 0 to 23.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, false);
        }

        /**
         * Neither branch checks dateTimePickerListener for null, so a show call must have set it
         * first.
         */
        public void onTimeSet(TimePicker view, int hour, int min) {
            String formattedDate;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, min);
            if (isShowDateTimePicker) {
                // Joins the two patterns with one space, e.g. "dd/MM/yyyy" and "hh:mm a" give
                // "dd/MM/yyyy hh:mm a".
                simpleDateTimeFormat = String.format("%s %s", simpleDateFormat, simpleTimeFormat);
                // Overwrites year, month, day, hour and minute with the stored date and the picked
                // time; seconds and milliseconds keep the current instant's values, which matters
                // only if the pattern prints them.
                c.set(selectedYear, selectedMonth, selectedDay, hour, min);
                SimpleDateFormat dateFormat = new SimpleDateFormat(simpleDateTimeFormat);
                formattedDate = dateFormat.format(c.getTime());
                dateTimePickerListener.onDateTimePicked(formattedDate);
            } else {
                // For example, hour 14 and min 5 with pattern "hh:mm a" give "02:05 PM" in an
                // English locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat(simpleTimeFormat);
                formattedDate = dateFormat.format(c.getTime());
                dateTimePickerListener.onTimePicked(formattedDate);
            }
        }
    }

    /**
     * onDatePicked comes from date-only mode, onTimePicked from time-only mode, and
     * onDateTimePicked from onTimeSet in combined mode; each receives the formatted string.
     */
    public interface DateTimePickerListener {
        void onDatePicked(String formattedDate);

        void onDateTimePicked(String formattedDate);

        void onTimePicked(String formattedDate);
    }
}
