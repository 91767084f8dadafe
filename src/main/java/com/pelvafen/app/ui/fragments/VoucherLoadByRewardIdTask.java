/*
 * Fetches a voucher keyed by RewardFragment's parentEventId and stores it in the fragment's
 * parentReward, then asks the fragment to redraw. The token and the voucher are both fetched off
 * the main thread. On an APIError the message is returned and shown as a toast, and updateUI is
 * skipped.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * loads voucher from event_id
 */
public class VoucherLoadByRewardIdTask extends AsyncTask<Void, Void, String> {
    final RewardFragment fragment;

    public VoucherLoadByRewardIdTask(RewardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        if (!BaseFragment.isRefreshSilent)
            fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
    }

    @Override
    protected String doInBackground(Void... args) {
        String errMsg = null;
        try {
            String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
            // The lookup key is parentEventId; onResume starts this task only when no voucher
            // object is held, the reward id is not above zero and the event id is.
            fragment.parentReward = APIServicesHelper.getVoucherByReward(fragment.parentActivity,
                    fragment.parentEventId, token);

        } catch (APIError apiError) {
            Logger.logException(apiError);
            errMsg = apiError.getMessage();
        }
        return errMsg;
    }

    @Override
    protected void onPostExecute(String errMsg) {
        fragment.closeProgressDialog();
        if (errMsg != null) {
            fragment.showToast(errMsg);
        } else {
            fragment.updateUI();
        }
    }
}
