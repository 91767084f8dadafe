/*
 * Date-set callback for the end picker: it writes year, month and day into the shared end Calendar
 * and keeps its time of day. It then shows the result in the end field and moves on to the end
 * time picker.
 */
package com.pelvafen.app.ui.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelvafen.app.utils.DateUtils;

import java.util.Calendar;

class EventEditFragment$20 implements DatePickerDialog.OnDateSetListener {
    final EventEditFragment fragment;

    EventEditFragment$20(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // monthOfYear is zero-based, as Calendar.MONTH is, so it is stored unchanged; for example,
        // 11 means December.
        fragment.selectedEndDate.set(Calendar.YEAR, year);
        fragment.selectedEndDate.set(Calendar.MONTH, monthOfYear);
        fragment.selectedEndDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        fragment.end_date_field.setText(DateUtils.mediumDateTimeFormat
                .format(fragment.selectedEndDate.getTime()));
        // The end time picker opens only while the date view and its dialog are still showing, so
        // a late callback does not open a stray dialog.
        if (view.isShown()
                && fragment.dateTimeDialog != null
                && fragment.dateTimeDialog.getDialog() != null
                && fragment.dateTimeDialog.getDialog().isShowing()) {
            fragment.dateTimeDialog.dismiss();
            fragment.showEndTimePickerDialog();
        }
    }
}
