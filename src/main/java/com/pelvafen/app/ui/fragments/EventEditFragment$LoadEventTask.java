/*
 * Loads one event by currentEventId for the display screen. It copies the event's start and end
 * times into the fragment's Calendars and its club into parentClub, then refreshes the UI. The
 * result string is null on success or the APIError message.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.Calendar;

public class EventEditFragment$LoadEventTask extends AsyncTask<Void, Void, String> {
    final EventEditFragment fragment;

    public EventEditFragment$LoadEventTask(EventEditFragment eventEditFragment) {
        fragment = eventEditFragment;
    }

    protected void onPreExecute() {
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
    }

    protected String doInBackground(Void... params) {
        String msg = null;

        try {
            String token = APIServicesHelper.getAccessToken(fragment.parentActivity);

            // This runs off the UI thread but writes fragment fields directly; fillUIFields reads
            // them in onPostExecute, on the UI thread.
            fragment.currentEvent = APIServicesHelper.getEvent(fragment.parentActivity, fragment.currentEventId, token);
            if (fragment.currentEvent != null) {
                fragment.isStartDateSelected = true;
                fragment.selectedStartDate = Calendar.getInstance();
                fragment.selectedEndDate = Calendar.getInstance();
                // Server times are in seconds; for example, 1,500,000,000 s becomes
                // 1,500,000,000,000 ms.
                fragment.selectedStartDate.setTimeInMillis(fragment.currentEvent.starttime * 1000);
                fragment.selectedEndDate.setTimeInMillis(fragment.currentEvent.finishtime * 1000);
                // A null parent club keeps whatever club the fragment already held.
                if (fragment.currentEvent.getParentClub() != null) {
                    fragment.parentClub = fragment.currentEvent.getParentClub();
                }
            }
        } catch (APIError e) {
            Logger.logException(e);
            msg = e.getMessage();
        }

        return msg;
    }

    protected void onPostExecute(String result) {
        fragment.closeProgressDialog();

        if (result != null) {
            fragment.showToast(result);
        }

        // fillUIFields runs even after an error and uses whatever currentEvent already held.
        fragment.fillUIFields();
    }
}
