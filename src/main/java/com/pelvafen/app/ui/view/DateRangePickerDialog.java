package com.pelvafen.app.ui.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker dialog whose date cannot be set before minDate or after maxDate. A null bound
 * leaves that side open.
 */
public class DateRangePickerDialog extends DatePickerDialog {

    public DateRangePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth, Calendar minDate, Calendar maxDate) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        DatePicker picker = getDatePicker();
        if (maxDate != null) {
            // Each bound is passed as its Calendar's instant in epoch milliseconds, so the time of
            // day it holds is carried along too.
            picker.setMaxDate(maxDate.getTimeInMillis());
        }
        if (minDate != null) {
            picker.setMinDate(minDate.getTimeInMillis());
        }
    }
}
