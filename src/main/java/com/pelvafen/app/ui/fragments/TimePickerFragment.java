/*
 * Shows a time picker dialog seeded from a Calendar passed in the fragment arguments, and hands
 * the chosen time to a listener set by the caller. getInstance stores the Calendar in the
 * arguments and the listener in a plain field. onCreateDialog later reads the hour and minute back
 * to build a 12-hour TimePickerDialog. Both show overloads swallow IllegalStateException, so a
 * show call that the fragment manager rejects is dropped without any error.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TimePicker;

import com.pelvafen.app.wahoos.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment   {
    Dialog dialog;
    private static final String SELECTED_DATE_KEY = "PARENT_EVENT_KEY";
    /**
     * Defaults to the current time. It is replaced in onCreateDialog whenever arguments exist.
     */
    private Calendar selectedDate = Calendar.getInstance();

    private TimePickerDialog.OnTimeSetListener onTimeSetListener;

    public static TimePickerFragment getInstance(Calendar dateTime, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(SELECTED_DATE_KEY, dateTime);
        fragment.setArguments(args);
        // The listener lives only in this instance field, not in the Bundle, so it is not carried
        // over when the system recreates the fragment from its arguments.
        fragment.setOnTimeSetListener(onTimeSetListener);

        return fragment;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            selectedDate = (Calendar) bundle.getSerializable(SELECTED_DATE_KEY);
        }
        int hour = selectedDate.get(Calendar.HOUR_OF_DAY);
        int minute = selectedDate.get(Calendar.MINUTE);

        // The final false selects 12-hour display. onTimeChanged is overridden to set the same
        // title again after each change of the picker.
        dialog = new TimePickerDialog(getActivity(), R.style.Theme_Dialog, onTimeSetListener, hour, minute, false) {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                super.onTimeChanged(view, hourOfDay, minute);
                dialog.setTitle("Set Time");
            }
        };
        dialog.setTitle("Set Time");
        return dialog;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 when the show is refused with IllegalStateException. Otherwise it takes the
        // value returned by the superclass.
        int result = -1;

        try {
            result = super.show(transaction, tag);
        }
        catch (IllegalStateException ex) {
            // do nothing.
        }

        return result;

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        }
        catch (IllegalStateException ex) {
            // do nothing.
        }
    }

    public TimePickerDialog.OnTimeSetListener getOnTimeSetListener() {
        return onTimeSetListener;
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }
}
