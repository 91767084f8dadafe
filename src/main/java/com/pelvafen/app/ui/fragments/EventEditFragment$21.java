/*
 * Time-set callback for the start picker: it sets hour and minute on the start Calendar and clears
 * the seconds. It then shows the full date and time and marks the start as chosen.
 */
package com.pelvafen.app.ui.fragments;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.pelvafen.app.utils.DateUtils;

import java.util.Calendar;

class EventEditFragment$21 implements TimePickerDialog.OnTimeSetListener {
    final EventEditFragment fragment;

    EventEditFragment$21(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        fragment.selectedStartDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        fragment.selectedStartDate.set(Calendar.MINUTE, minute);
        // Clearing the seconds keeps the stored start on a whole minute; for example, 10:30:47
        // becomes 10:30:00. Milliseconds are not cleared.
        fragment.selectedStartDate.set(Calendar.SECOND, 0);

        String startDate = DateUtils.mediumDateTimeFormat.format(fragment.selectedStartDate.getTime());
        fragment.start_date_field.setText(startDate);
        // fillUIFields writes the start Calendar into the start field only when this flag is set.
        fragment.isStartDateSelected = true;

        if (fragment.dateTimeDialog != null && fragment.dateTimeDialog.getDialog() != null && fragment.dateTimeDialog.getDialog().isShowing()) {
            fragment.dateTimeDialog.dismiss();
        }
    }
}
