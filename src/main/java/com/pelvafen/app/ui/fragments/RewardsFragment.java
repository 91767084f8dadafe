/*
 * Lists the current user's reward vouchers, loaded from the server and then filtered in memory by
 * a two-button toggle between active and redeemed. The loaded list is kept in vouchers. updateUI
 * wraps it in a new adapter and reapplies the current filter, while showRedeemed only refilters
 * the existing adapter and sets the empty text. onResume loads when nothing is cached or
 * isForceUpdate is set, and otherwise just redraws.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.RewardVoucherAdapter;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

/**
 * The user's reward vouchers, with a toggle between active and redeemed ones. A tap opens the
 * voucher.
 */
public class RewardsFragment extends BaseFragment {

	private ListView list;
	private TextView emptyText;
	private RewardVoucherAdapter adapter;
	/**
	 * Null until the first load finishes; onResume treats null as not loaded yet.
	 */
	ArrayList<Voucher> vouchers = null;
	/**
	 * Kept in the fragment so the chosen filter survives view re-creation.
	 */
	boolean isShowRedeemed = false;

	public RewardsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity.resetHeaderButtons();
		parentActivity.showMenuButton();

		View view = inflater.inflate(R.layout.my_rewards, container, false);
		initTitlePanel(view, "My Rewards");
		initTogglePanel(view, "Active", getStringFromActivityContext(R.string.redeemed));

		list = findById(view, R.id.my_rewards_list);
		emptyText = findById(view, R.id.my_rewards_empty_text);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ScreenNavigator.showVoucher(parentActivity, (Voucher) adapter.getItem(position));
			}
		});

		// Both buttons are checked from the saved flag before their listeners are attached, so
		// restoring them does not fire a filter.
		leftButton.setChecked(!isShowRedeemed);
		rightButton.setChecked(isShowRedeemed);
		leftButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked button acts; the event for the button being unchecked is
				// ignored.
				if (isChecked) {
					showRedeemed(false);
				}
			}
		});
		rightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showRedeemed(true);
				}
			}
		});

		((View) findById(view, R.id.my_rewards_browse_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigator.showBrowseRewards(parentActivity);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A redeemed voucher sets isForceUpdate, so the list is reloaded on return.
		if (vouchers == null || isForceUpdate) {
			new LoadVouchersTask().execute();
		} else {
			updateUI();
		}
	}

	/**
	 * Before the first load the adapter is null, so only the flag is stored; updateUI applies it
	 * later.
	 */
	final void showRedeemed(boolean redeemed) {
		isShowRedeemed = redeemed;
		if (adapter != null) {
			adapter.filterByRedeemed(isShowRedeemed);
			emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	final void updateUI() {
		// A new adapter is built on each call, so a reload replaces the whole list.
		adapter = new RewardVoucherAdapter(parentActivity, vouchers);
		list.setAdapter(adapter);
		showRedeemed(isShowRedeemed);
	}

	public class LoadVouchersTask extends AsyncTask<Void, Void, APIError> {

		private ArrayList<Voucher> loaded;

		@Override
		protected void onPreExecute() {
			showProgressDialog(getStringFromActivityContext(R.string.loading));
		}

		@Override
		protected APIError doInBackground(Void... params) {
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				loaded = APIServicesHelper.getRewards(parentActivity, token);
			} catch (APIError e) {
				Logger.logException(e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIError error) {
			closeProgressDialog();
			if (!isAdded()) {
				return;
			}
			if (error != null) {
				showError(error);
			}
			// After an error an empty list is set, so vouchers is no longer null. The next resume
			// then only redraws, unless isForceUpdate is set.
			vouchers = loaded != null ? loaded : new ArrayList<Voucher>();
			updateUI();
		}
	}
}
