/*
 * Click handler for the end date panel: makes sure the fragment has an end Calendar, defaulting to
 * now, and then opens the end date picker.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import java.util.Calendar;

class EventEditFragment$3 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$3(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View v) {
        if (fragment.selectedEndDate == null) {
            fragment.selectedEndDate = Calendar.getInstance();
        }
        fragment.showEndDatePickerDialog();
    }
}
