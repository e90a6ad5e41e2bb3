/*
 * Wraps the platform date picker so callers get a plain Date instead of year, month and day.
 * Construction goes through fromDate, which turns the starting Date into the picker's initial
 * fields.
 */
package com.valritix.kiwi.android.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker for a birthday: it starts on the given date, or today, and goes no later than
 * today.
 */
public class KiwiBirthdayDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(Date date);
    }

    private KiwiBirthdayDialog(Context context, final OnDateSetListener listener, Calendar initial) {
        super(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                final Calendar chosen = Calendar.getInstance();
                // clear() drops the current time of day, so the Date is midnight local time of the
                // chosen day rather than carrying the hour the dialog was opened.
                chosen.clear();
                // Picker months are zero-based like Calendar's, so they pass straight through: 5
                // March 1990 arrives as (1990, 2, 5).
                chosen.set(year, month, dayOfMonth);
                listener.onDateSet(chosen.getTime());
            }
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        // The cap is the moment of construction; a dialog left open past midnight still stops at
        // that day.
        getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    public static KiwiBirthdayDialog fromDate(Context context, OnDateSetListener listener) {
        return fromDate(context, listener, new Date());
    }

    public static KiwiBirthdayDialog fromDate(Context context, OnDateSetListener listener, Date initial) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(initial);
        return new KiwiBirthdayDialog(context, listener, calendar);
    }
}
