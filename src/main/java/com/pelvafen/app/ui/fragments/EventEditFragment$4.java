/*
 * Submit handler for the create/edit form: it copies the form into currentEvent, hides the
 * keyboard, runs the checks, and starts EditEventTask only when every check passes.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class EventEditFragment$4 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$4(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View v) {
        fragment.saveEventFields();
        String startDate = this.fragment.start_date_field.getText().toString();

        fragment.hideKeyboard();

        if (fragment.isCreateEvent) {
            // Compares whole minutes, because starttime is in seconds and the clock is in
            // milliseconds. Example: starttime 600 gives 10, and a clock of 659000 ms also gives
            // 10, so a start within the current minute passes.
            if (fragment.currentEvent.starttime / 60 < System.currentTimeMillis() / 1000 / 60) {
                fragment.showToast("Please check the start and end dates for your event");
            } else if (fragment.currentEvent.name.trim().length() <= 0 || startDate.trim().length() <= 0) {
                fragment.showToast("Event Title and Date can't be empty");
            } else if (fragment.isStartEndDatesCorrect()) {
                fragment.editTask = new EventEditFragment$EditEventTask(fragment);
                fragment.editTask.execute();
            }
        }
    }
}
