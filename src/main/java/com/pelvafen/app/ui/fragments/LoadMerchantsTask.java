package com.pelvafen.app.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.pelvafen.app.adapters.DrinkAdapter;
import com.pelvafen.app.adapters.LocationListAdapter;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Merchant;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * An asynchronous task which permits handling server response in background
 * task. This task is dedicated to loading the merchants list.
 */
final class LoadMerchantsTask extends AsyncTask<Void, Void, String> {

    /** The fragment for interaction. */
    final DrinksMenuFragment fragment;

    /**
     * Shares the fragment's fields with LoadDrinksTask. The merchant list is fetched once and then
     * reused.
     */
    LoadMerchantsTask(DrinksMenuFragment f) {
        fragment = f;
    }

    @Override
    protected void onPreExecute() {
        fragment.showProgressDialog(
                fragment.getStringFromActivityContext(R.string.loading));
    }

    /**
     * Loads the clubs if needed, and the drinks of the selected merchant.
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(Void... args) {
        String errDesc = null;
        String token;

        try {
            token = APIServicesHelper.getAccessToken(fragment.parentActivity);
            // The clubs are fetched only when none are cached, so reopening the bar list usually
            // needs one call, for the token.
            if (fragment.merchantList == null || fragment.merchantList.size() == 0) {
                fragment.merchantList = APIServicesHelper.getClubs(
                        fragment.parentActivity, token);
            }

            // Drinks are loaded here only when a bar was already chosen, for example on resume.
            if (fragment.selectedMerchant != null) {
                fragment.drinksList = APIServicesHelper.getDrinksForMerchant(
                        fragment.parentActivity, (int) fragment.selectedMerchant.id, token);
            }

        } catch (APIError e) {
            Logger.logException(e);
            errDesc = e.getMessage();
        }

        return errDesc;
    }

    /**
     * Shows any error, then either the merchant list or the drinks of the
     * selected merchant.
     */
    @Override
    protected void onPostExecute(String errDesc) {

        // dismiss progress dialog
        fragment.closeProgressDialog();

        // process errors
        if (errDesc != null) {
            fragment.showToast(errDesc);
        }

        // process request
        if (fragment.selectedMerchant == null) {

            // Let the user pick a merchant: the bar of one of the stores the app holds, picked
            // by a tap on its row (rows do not open the store's club here)
            fragment.locationAdapter = new LocationListAdapter(fragment.parentActivity,
                    ((App) fragment.parentActivity.getApplication()).getLocations());
            fragment.locationAdapter.setClickable(false);

            fragment.list.setAdapter(fragment.locationAdapter);
            fragment.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index,
                        long id) {

                    // get selected merchant: a store's bar has the store's id
                    Location location = (Location) fragment.locationAdapter.getItem(index);
                    fragment.selectedMerchant = new Merchant();
                    fragment.selectedMerchant.id = location.id;
                    fragment.selectedMerchant.barname = location.name;

                    // Posting defers the button update and drink load until after the click
                    // handling returns. The merchant is already set, so LoadDrinksTask takes its
                    // merchant branch.
                    fragment.parentActivity.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            fragment.rightButton.setText(fragment.selectedMerchant.barname);
                            new LoadDrinksTask(fragment).execute();
                        }
                    });

                }
            });

        } else if (fragment.drinksList != null) {
            // With a bar chosen but no drinks loaded, the list keeps its current adapter.
            fragment.priceAdapter = new DrinkAdapter(fragment.parentActivity,
                    fragment.drinksList, fragment.selectedMerchant);

            fragment.list.setDivider(new ColorDrawable(Color.GRAY));
            fragment.list.setDividerHeight(1);
            fragment.list.setAdapter(fragment.priceAdapter);
            fragment.priceAdapter.setSelectedPosition(fragment.selectedDrink);
        }
    }
}
