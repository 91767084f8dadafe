/*
 * Posts the order to the server without any payment, off the UI thread. On success it clears the
 * saved cart items for the store and closes the fragment; on failure it shows the error as a
 * toast. The order id returned by the post is not kept.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * Async...send order to server
 *
 */
public class MenuOrderFragment$PostOrderTask extends AsyncTask<Void, Void, String> {
    final MenuOrderFragment fragment;
    public MenuOrderFragment$PostOrderTask
            (MenuOrderFragment fragment){         this.fragment = fragment;    }
    @Override
    protected void onPreExecute() {
        // The progress dialog shown here is closed in onPostExecute on both paths.
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.sending));
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String err = null;
        try {
            String accessToken = APIServicesHelper
                    .getAccessToken(fragment.parentActivity);
            APIServicesHelper.postOrder(fragment.parentActivity, fragment.menuOrder,
                    accessToken);
        } catch (Exception e) {
            Logger.logException(e);
            err = e.getMessage();
        }
        return err;
    }

    protected void onPostExecute(String err) {
        fragment.closeProgressDialog();
        if (err != null) {
            fragment.showToast(err);
        } else {
            // The cart is cleared only after the post succeeded.
            AppPrefs.saveMenuOrderItems(fragment.parentActivity, null, fragment.menuOrder.getStoreId());
            fragment.closeFragment();
        }
    }
}
