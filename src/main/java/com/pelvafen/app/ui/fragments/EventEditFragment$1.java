/*
 * Click handler for the start date panel: makes sure the fragment has a start Calendar, defaulting
 * to now, and then opens the start date picker.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import java.util.Calendar;

class EventEditFragment$1 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$1(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View v) {
        if (this.fragment.selectedStartDate == null) {
            this.fragment.selectedStartDate = Calendar.getInstance();
        }
        this.fragment.showStartDatePickerDialog();
    }
}
