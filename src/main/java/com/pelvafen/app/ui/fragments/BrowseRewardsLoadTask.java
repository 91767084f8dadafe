/*
 * Loads the reward groups for the browse screen in the background and hands them to
 * RewardsBrowseFragment. The token is fetched first, then the groups are written straight into the
 * fragment's rewardGroups field, so later resumes skip reloading. An APIError's message becomes
 * the task result and is shown as a toast instead of refreshing the list.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class BrowseRewardsLoadTask extends AsyncTask<Void, Void, String> {
	final RewardsBrowseFragment fragment;
	
	public BrowseRewardsLoadTask(RewardsBrowseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    protected void onPreExecute() {
		if (!BaseFragment.isRefreshSilent)
			fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
    }
	
	@Override
	  protected String doInBackground(Void... args) {

	    // Stays null on success; a non-null value is the only thing onPostExecute uses to tell
	    // failure from success.
	    String errMsg = null;
	    try {
	    	String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
	    	
	    	fragment.rewardGroups = APIServicesHelper.getBrowseRewards(fragment.parentActivity, token);
	    	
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
        	fragment.updateUI();
        }
        
	}
}
