package com.pelvafen.app.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;

import com.pelvafen.app.adapters.DrinkAdapter;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * An asynchronous task which permits handling server response in background
 * task. This task is dedicated to loading the drinks list.
 */
final class LoadDrinksTask extends AsyncTask<Void, Void, String> {

    /** The fragment for interaction. */
    final DrinksMenuFragment fragment;

   /**
    * Runs against the fragment's shared state. The mode and merchant are read when doInBackground
    * starts, not when the task is created.
    */
   LoadDrinksTask(DrinksMenuFragment f) {
        fragment = f;
    }

    /**
     * Shows the loading dialog.
     */
    @Override
    protected void onPreExecute() {
        fragment.showProgressDialog(
                fragment.getStringFromActivityContext(R.string.loading));
    }

    /**
     * Loads all drinks, or the drinks of the selected merchant.
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(Void... args) {
        String errDesc = null;


        String token;
        try {
            token = APIServicesHelper.getAccessToken(fragment.parentActivity);

            // In bar mode with no merchant chosen, nothing is fetched and any earlier drinksList
            // stays in place.
            if (fragment.selectedMode == 0) {
                fragment.drinksList = APIServicesHelper
                        .getDrinks(fragment.parentActivity, token);
            } else {
                if (fragment.selectedMerchant != null) {
                    fragment.drinksList = APIServicesHelper.getDrinksForMerchant(
                            fragment.parentActivity, (int) fragment.selectedMerchant.id, token);
                }
            }

        } catch (APIError e) {
            Logger.logException(e);
            errDesc = e.getMessage();
            fragment.drinksList = null;
        }

        return errDesc;
    }

    /**
     * Shows any error and displays the loaded drinks.
     */
    @Override
    protected void onPostExecute(String errDesc) {

        // dismiss progress dialog
        fragment.closeProgressDialog();

        // process errors
        if (errDesc != null) {
            fragment.showToast(errDesc);
            fragment.priceAdapter = null;
            fragment.list.setAdapter(null);
        }

        // After an error the drinks list is cleared, so no earlier list is shown with the error
        // toast.
        if (fragment.drinksList != null) {
            fragment.priceAdapter = new DrinkAdapter(fragment.parentActivity,
                    fragment.drinksList, fragment.selectedMerchant);

            fragment.list.setDivider(new ColorDrawable(Color.GRAY));
            fragment.list.setDividerHeight(1);
            fragment.list.setAdapter(fragment.priceAdapter);
            // Reapplies the kept position. For example, 3 highlights the fourth drink, including
            // in a list from a different bar.
            fragment.priceAdapter.setSelectedPosition(fragment.selectedDrink);
        }
    }
}
