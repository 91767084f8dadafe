/*
 * Time-set callback for the end picker: it sets hour and minute on the end Calendar, clears the
 * seconds, shows the result and marks the end as chosen.
 */
package com.pelvafen.app.ui.fragments;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.pelvafen.app.utils.DateUtils;

import java.util.Calendar;

class EventEditFragment$22 implements TimePickerDialog.OnTimeSetListener {
    final EventEditFragment fragment;

    EventEditFragment$22(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        fragment.selectedEndDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        fragment.selectedEndDate.set(Calendar.MINUTE, minute);
        fragment.selectedEndDate.set(Calendar.SECOND, 0);

        String endDate = DateUtils.mediumDateTimeFormat.format(fragment.selectedEndDate.getTime());
        fragment.end_date_field.setText(endDate);

        fragment.isEndDateSelected = true;
        // The range check runs only when the picker dialog is still showing. It shows the warning
        // icon and a toast when the end is not strictly after the start, and its boolean result is
        // not used here.
        if (fragment.dateTimeDialog != null && fragment.dateTimeDialog.getDialog() != null && fragment.dateTimeDialog.getDialog().isShowing()) {
            fragment.dateTimeDialog.dismiss();

            fragment.isStartEndDatesCorrect();
        }
    }
}
