/*
 * Completes a PayPal purchase in the background using the payer token and payer id taken from the
 * redirect URL. It fetches an access token, asks the API for checkout details and gets back a
 * voucher id. On success the drawer switches to Transactions and the receipt for that voucher is
 * shown. On an API error the message is shown as a toast and the fragment steps back. The progress
 * dialog is shown and closed only when isShowProgress is set.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.List;

final class GetTransactionDetailsTask extends AsyncTask<Void, Void, String> {
    
    GetTransactionDetailsTask(
            PaypalFragment paypalFragment,
            String pToken,
            String pId,
            List users,
            double amt,
            boolean isShowProgress
            ) {
        fragment      = paypalFragment;
        payerToken    = pToken;
        payerId       = pId;
        targetUsers   = users;
        amount        = amt;
        this.isShowProgress = isShowProgress;
    }

    final PaypalFragment fragment;

    /** Paypal token */
    private String payerToken;
    /** PayPal payer id */
    private String payerId;
    /** current target user(s) */
    private List<User> targetUsers;
    /** transaction amount */
    private double amount       = -1;
    /** voucher id of the completed transaction */
    private int voucherId    = -1;
    /** if progress active -> visible/hide */
    private boolean isShowProgress = false;

    @Override
    protected void onPreExecute() {
        if(isShowProgress) {
            fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.processing));
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            String accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
            // voucherId is written here on the worker thread and read later in onPostExecute; it
            // stays -1 if the call throws.
            voucherId = APIServicesHelper.getCheckoutDetails(fragment.parentActivity, payerId, payerToken,
                    targetUsers, amount, accessToken);
        }
        catch (APIError e) {
            Logger.logException(e);
            // A non-null result marks failure, and null means the checkout succeeded.
            result = e.getMessage();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
       if(isShowProgress) {
           fragment.closeProgressDialog();
       }

       if(result != null) {
           fragment.showToast(result);
           // The step back runs only while the fragment is still attached.
           if (fragment.isAdded()) fragment.stepBackFragment();
       }
       else {
           fragment.parentActivity.getDrawer().onMenuSelected("Transactions");
           ScreenNavigator.showReceiptById(fragment.parentActivity, voucherId);
       }
    }

}
