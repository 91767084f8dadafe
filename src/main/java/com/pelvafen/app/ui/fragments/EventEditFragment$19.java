/*
 * Date-set callback for the start picker: it writes year, month and day into the shared start
 * Calendar and keeps its time of day. It then shows the result in the start field and moves on to
 * the start time picker.
 */
package com.pelvafen.app.ui.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelvafen.app.utils.DateUtils;

import java.util.Calendar;

class EventEditFragment$19 implements DatePickerDialog.OnDateSetListener {
    final EventEditFragment fragment;

    EventEditFragment$19(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // monthOfYear is zero-based, as Calendar.MONTH is, so it is stored unchanged; for example,
        // 0 means January.
        fragment.selectedStartDate.set(Calendar.YEAR, year);
        fragment.selectedStartDate.set(Calendar.MONTH, monthOfYear);
        fragment.selectedStartDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        fragment.start_date_field.setText(DateUtils.mediumDateTimeFormat
                .format(fragment.selectedStartDate.getTime()));
        // The time picker opens only while the date view and its dialog are still on screen, so a
        // callback that arrives after the dialog has closed does not open a second dialog.
        if (view.isShown()
                && fragment.dateTimeDialog != null
                && fragment.dateTimeDialog.getDialog() != null
                && fragment.dateTimeDialog.getDialog().isShowing()) {
            fragment.dateTimeDialog.dismiss();
            fragment.showStartTimePickerDialog();
        }
    }
}
