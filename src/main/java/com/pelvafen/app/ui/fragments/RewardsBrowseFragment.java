/*
 * Lists reward groups with the user's available points and opens a reward screen when an item is
 * tapped. onResume starts BrowseRewardsLoadTask only while rewardGroups is null, and the task
 * fills that field and calls updateUI, which rebuilds the adapter with this fragment as its item
 * listener. The static isRefreshSilent flag set here is read by the load tasks to skip the
 * progress dialog.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.RewardGroupsAdapter;
import com.pelvafen.app.adapters.RewardItemListener;
import com.pelvafen.app.model.RewardGroup;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;

public class RewardsBrowseFragment extends BaseFragment implements RewardItemListener {
	/**
	 * Null means not yet loaded; BrowseRewardsLoadTask writes it on its background thread.
	 */
	ArrayList<RewardGroup> rewardGroups = null;
    private ListView list;
    private int currentListPos = 0;
    private TextView total_reward_pts;
    private RewardGroupsAdapter browseRewardsAdapter;
    /**
     * Taken from the App once in onCreateView; updateUI reuses that same object rather than
     * fetching it again.
     */
    private User currentUser;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	parentActivity.resetHeaderButtons();
    	parentActivity.showMenuButton();
    	View view = inflater.inflate(R.layout.rewards_browse, container, false);
    	initTitlePanel(view,"Browse Rewards");

        parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
        parentActivity.getBackButtonLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stepBackFragment();
            }
        });

    	total_reward_pts = (TextView) findById(view, R.id.total_reward_pts);

    	currentUser = ((App)parentActivity.getApplication()).getCurrentUser();
		// A negative balance leaves the label's layout text in place.
		if (currentUser != null && currentUser.available_points >= 0) {
			total_reward_pts.setText("" + currentUser.available_points);
		}
    	list = (ListView) findById(view, R.id.main_panel_list);
    	return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	// Set before any task starts; it is false whenever rewardGroups is null, so the first load
    	// shows the progress dialog.
    	isRefreshSilent = (rewardGroups != null && rewardGroups.size() > 0);
        if (rewardGroups == null) {
            new BrowseRewardsLoadTask(this).execute();
        }
        else {
        	updateUI();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	final void updateUI() {
		if (currentUser != null && currentUser.available_points >= 0) {
			total_reward_pts.setText("" + currentUser.available_points);
		}
		// A new adapter is built on each call, so returning to the screen redraws the list from
		// the cached groups.
		browseRewardsAdapter = new RewardGroupsAdapter(parentActivity, rewardGroups);
		browseRewardsAdapter.setItemListener(this);
		list.setAdapter(browseRewardsAdapter);
	}
	
	@Override
	public void OnRewardItemClicked(Voucher reward) {
		ScreenNavigator.showReward((FragmentActivity)parentActivity, reward);
	}
}
