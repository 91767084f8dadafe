package com.pelvafen.app.ui.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A time picker dialog that keeps the title it is given; the plain dialog replaces its title
 * with the picked time whenever the time changes.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private String dialogTitle;

    public CustomTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay,
            int minute, boolean is24HourView) {
        super(context, theme, listener, hourOfDay, minute, is24HourView);
    }

    public void setDialogTitle(String title) {
        // Kept so onTimeChanged can restore it; while it is null, the plain title behaviour stays.
        dialogTitle = title;
        setTitle(title);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // The superclass runs first, since it sets the title to the time; the kept title is put
        // back after it.
        super.onTimeChanged(view, hourOfDay, minute);
        if (dialogTitle != null) {
            setTitle(dialogTitle);
        }
    }
}
