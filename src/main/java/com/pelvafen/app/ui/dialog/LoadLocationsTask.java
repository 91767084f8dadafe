/*
 * Loads the location list for a LocationSelectDialog off the UI thread and writes it straight into
 * the dialog's package-private fields. onPreExecute swaps the list for the progress bar.
 * doInBackground fetches with an access token and returns null or the API error message.
 * onLocationsLoaded then rebuilds the adapter, restores the list, routes item taps to the dialog's
 * listener and focuses the search field.
 */
package com.pelvafen.app.ui.dialog;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.pelvafen.app.adapters.LocationListAdapter;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

final class LoadLocationsTask extends AsyncTask<Void, Void, String> {

    final LocationSelectDialog dialog;

    LoadLocationsTask (LocationSelectDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        dialog.progressBar.setVisibility(View.VISIBLE);
        dialog.locationsList.setVisibility(View.GONE);
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchLocations(params);
    }

    @Override
    protected void onPostExecute(String s) {
        onLocationsLoaded(s);
    }

    protected String fetchLocations(Void... params) {

        try {

            String auth = APIServicesHelper.getAccessToken(dialog.activity);
            // Assigned only on success; after an APIError the field keeps whatever it held before.
            dialog.locations = APIServicesHelper.getLocations(dialog.activity, auth);
            return null;

        } catch (APIError apiError) {
            Logger.logException(apiError);
            return apiError.getMessage();
        }
    }

    protected void onLocationsLoaded(String errorMessage) {

        // Runs whether or not the fetch failed, so the adapter is built from whatever
        // dialog.locations currently holds.
        dialog.adapter = new LocationListAdapter(dialog.activity, dialog.locations);
        dialog.progressBar.setVisibility(View.GONE);
        dialog.locationsList.setVisibility(View.VISIBLE);
        dialog.locationsList.setAdapter(dialog.adapter);
        dialog.adapter.setClickable(false);

        dialog.locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (dialog.listener != null) {
                    // The item comes from the adapter at the clicked position rather than from the
                    // raw list.
                    dialog.listener.onLocationSelected(((Location) dialog.adapter.getItem(position)));
                }
                dialog.dismiss();
                return;
            }
        });

        dialog.searchField.requestFocus();  // Focus on editText so keyboard pops up
    }
}
