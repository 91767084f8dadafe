/*
 * Claims a points reward for one reward id, then refetches the current user so the fragment's
 * point balance reflects the spend. Both calls share one access token and run in doInBackground,
 * and the claimed voucher is kept in a field for onPostExecute. On success the reward screen is
 * closed and the claimed voucher is shown, while an APIError yields a toast instead.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * claims a reward using points and reloads the current user.
 */
public class ClaimRewardTask extends AsyncTask<Void, Void, String> {
    /**
     * Holds the fragment directly. Its screen is closed and left only while it is still added.
     */
    final RewardFragment fragment;
    /**
     * Sent to the API as given; RewardFragment passes the voucher id narrowed to int.
     */
    int rewardId;
    Voucher claimedReward;

    public ClaimRewardTask(RewardFragment fragment, int rewardId) {
        this.fragment = fragment;
        this.rewardId = rewardId;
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
            claimedReward = APIServicesHelper.claimReward(fragment.parentActivity, token, rewardId);
            // requery user to update points
            User currentUser = APIServicesHelper.getCurrentUser(fragment.parentActivity, token);
            // A null user leaves the fragment's cached user unchanged, and the claim still counts
            // as a success.
            if (currentUser != null) {
                fragment.setCurrentUser(currentUser);
            }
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
        else if (claimedReward != null && fragment.isAdded()) {
            fragment.closeFragment();
            ScreenNavigator.showClaimReward(fragment.parentActivity, claimedReward);
        }
    }
}
