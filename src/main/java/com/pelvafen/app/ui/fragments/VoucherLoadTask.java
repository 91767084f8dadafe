/*
 * Fetches the voucher for RewardFragment's parentRewardId off the main thread, stores it in
 * parentReward and then calls updateUI. An APIError's message becomes the task result and is shown
 * as a toast instead.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * loads voucher from reward id
 */
public class VoucherLoadTask extends AsyncTask<Void, Void, String> {
    final RewardFragment fragment;

    public VoucherLoadTask(RewardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // Reads BaseFragment's static flag, which RewardsBrowseFragment sets in its onResume; this
        // task never sets it.
        if (!BaseFragment.isRefreshSilent)
            fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
    }

    @Override
    protected String doInBackground(Void... args) {
        String errMsg = null;
        try {
            String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
            fragment.parentReward = APIServicesHelper.getRewardVoucher(fragment.parentActivity, fragment.parentRewardId, token);
        } catch (APIError apiError) {
            Logger.logException(apiError);
            errMsg = apiError.getMessage();
        }
        return errMsg;
    }

    @Override
    protected void onPostExecute(String errMsg) {
        fragment.closeProgressDialog();
        if(errMsg != null) {
            fragment.showToast(errMsg);
        }
        else {
            // If the API returned no voucher, updateUI draws nothing because it checks
            // parentReward for null.
            fragment.updateUI();
        }
    }
}
