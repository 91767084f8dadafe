/*
 * Dialog for choosing the pickup time, reading and writing the owning fragment's selectedTime. The
 * picker opens at selectedTime, and onTimeSet applies the chosen hour and minute and clamps the
 * result into the fragment's minTime to maxTime window with a toast. It then writes the formatted
 * time to the pickup label and the order. Both show overloads swallow an IllegalStateException
 * thrown while showing.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TimePicker;

import com.pelvafen.app.ui.view.CustomTimePickerDialog;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.Calendar;

/**
 * Pick time for order pickup
 *
 *
 */
class MenuOrderFragment$TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {

    /**
     * Owning fragment whose selectedTime, minTime, maxTime and pickup label this dialog reads and
     * updates.
     */
    final MenuOrderFragment fragment;
    MenuOrderFragment$TimePickerFragment( MenuOrderFragment fragment) {            this.fragment = fragment;    }

    private CustomTimePickerDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the selected time as the default values for the picker
        int hour = fragment.selectedTime.get(Calendar.HOUR_OF_DAY);
        // selectedTime must already be set; showTimePickerDialog sets it when it is null.
        int minute = fragment.selectedTime.get(Calendar.MINUTE);

        // Create a new instance of the time picker dialog and return it
        dialog = new CustomTimePickerDialog(
                fragment.parentActivity, R.style.Theme_Dialog, this, hour, minute,
                false);

        dialog.setDialogTitle("Set Time");
        return dialog;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        dialog.setDialogTitle("Set Time");
        // Only the hour, minute and seconds change; the day stays as in selectedTime, so a time
        // past midnight is compared with that same day.
        fragment.selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        fragment.selectedTime.set(Calendar.MINUTE, minute);
        fragment.selectedTime.set(Calendar.SECOND, 0);

        // Clamping replaces selectedTime with a clone, so later edits never alter minTime or
        // maxTime. Example: minTime at 12:20 and a pick of 12:05 give 12:20 plus a toast.
        if(fragment.minTime!=null && DateUtils.isBeforeMinute(fragment.selectedTime, fragment.minTime)){
            fragment.selectedTime = (Calendar)fragment.minTime.clone();
            String text = DateUtils.timeFormat
                    .format(fragment.selectedTime.getTime());
            // This is set back to true below whenever menuOrder is present, so a clamped time
            // still counts as selected.
            fragment.isTimeSelected = false;
            fragment.showToast("Can't select Pickup Time before " + text);
        }

        if(fragment.maxTime!=null){
            if(fragment.selectedTime.after(fragment.maxTime)){
                fragment.selectedTime = (Calendar)fragment.maxTime.clone();
                String text = DateUtils.timeFormat
                        .format(fragment.selectedTime.getTime());
                fragment.isTimeSelected = false;
                fragment.showToast("Can't select Pickup Time after " + text);
            }
        }


        // The label always shows the final time, whether it was picked or clamped.
        String text = DateUtils.timeFormat
                .format(fragment.selectedTime.getTime());
        fragment.pickup_time.setText(text);
        if (fragment.menuOrder != null) {
            fragment.menuOrder.setPickupTime(text);
            fragment.isTimeSelected = true;
            fragment.time_warning_label.setVisibility(View.GONE);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int rt = -1;
        try {
            // super.show can throw IllegalStateException once the activity state has been saved;
            // the caller then gets -1.
            rt = super.show(transaction, tag);;
        } catch (IllegalStateException illegalStateEx) {
            return rt;
        }
        return rt;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException illegalStateEx) {
            return;
        }
    }
}
