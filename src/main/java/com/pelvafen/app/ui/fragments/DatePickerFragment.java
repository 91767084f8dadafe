/*
 * Wraps a DatePickerDialog in a support DialogFragment that opens on a given Calendar date and
 * reports the pick to a caller-supplied listener. getInstance puts the date into the arguments and
 * keeps the listener in a field, and onCreateDialog reads the date back to build the dialog. Both
 * show overloads catch an IllegalStateException from the fragment manager instead of letting it
 * propagate.
 */
package com.pelvafen.app.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvafen.app.wahoos.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    private static final String SELECTED_DATE_KEY = "PARENT_EVENT_KEY";

    /**
     * Defaults to the current time and is used only when the fragment has no arguments.
     */
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * Passed straight to the dialog; it is not stored in the arguments.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = null;

    public static DatePickerFragment getInstance(Calendar dt, DatePickerDialog.OnDateSetListener onDateSetListener) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(SELECTED_DATE_KEY, dt);
        fragment.setArguments(args);
        fragment.setOnDateSetListener(onDateSetListener);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedDate = (Calendar) bundle.getSerializable(SELECTED_DATE_KEY);
        }
        int year = selectedDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no offset is applied.
        int month = selectedDate.get(Calendar.MONTH);
        int day = selectedDate.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), R.style.Theme_Dialog, onDateSetListener, year, month, day);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 when super.show throws and the dialog is not shown.
        int result = -1;
        try {
            result = super.show(transaction, tag);
        } catch (IllegalStateException e) {
        }
        return result;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    public DatePickerDialog.OnDateSetListener getOnDateSetListener() {
        return onDateSetListener;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }
}
