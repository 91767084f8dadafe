/*
 * Starts PayPal checkout under a loading dialog. It fetches an access token, then asks the API for
 * a checkout token for the drink and the count of target users, and stores that token in webToken.
 * On success the PayPal page opens with that token; on an API error the message is shown as a
 * toast.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

final class getCheckoutTokenTask  extends AsyncTask<Void, Void, String> {
    getCheckoutTokenTask(PaypalFragment paypalFragment) {
        fragment = paypalFragment;
    }

    final PaypalFragment fragment;

    @Override
    protected void onPreExecute() {
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;

        try {
            String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
            fragment.webToken = APIServicesHelper.setCheckout(fragment.parentActivity,
                    fragment.drink, fragment.targetUsers.size(), token);
        }
        catch (APIError e) {
            Logger.logException(e);
            result = e.getMessage();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result ) {
        fragment.closeProgressDialog();
        // On failure webToken is left as it was, so while it is still null the next onResume runs
        // this task again.
        if(result != null) {
            fragment.showToast(result);
        }
        else {
            fragment.openPayPalWebFrame();
        }
    }
}
