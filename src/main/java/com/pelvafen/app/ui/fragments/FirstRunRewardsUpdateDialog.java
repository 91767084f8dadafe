/*
 * Shows a rewards notice with two buttons: close removes this fragment, while the rewards button
 * removes it and then opens the rewards browser through ScreenNavigator.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.R;

public class FirstRunRewardsUpdateDialog extends BaseFragment {

    private Button close_btn;
    private Button my_rewards_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.first_run_reward_update_dialog, container, false);

        close_btn = (Button) findById(v, R.id.close_btn);
        close_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stepBackFragment();
            }
        });

        my_rewards_btn = (Button) findById(v, R.id.my_rewards_btn);
        my_rewards_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stepBackFragment();
                ScreenNavigator.showBrowseRewards(parentActivity);
            }
        });

        // Stores false for the first-reward-help preference each time this view is created.
        AppPrefs.setFirstRewardHelpShown(parentActivity, false);

        return v;
    }
}
