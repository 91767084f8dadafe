/*
 * Lists the user's drink vouchers with a two-way toggle between received and redeemed, plus a
 * buy-drink panel. VouchersLoadTask fetches the list from the API on first show, when the
 * inherited force-update flag is set, or on a refresh event, then rebuilds the adapter.
 * isShowRedeemed is shared by the toggle listeners, the adapter filter and the panel visibility.
 * updateTopbarButtons sets the toggles from code with isAutoCheck raised so the left listener
 * ignores those changes. drinkList is kept across resumes, so a later resume rebuilds the list
 * without a network call.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelvafen.app.adapters.DrinksAdapter;
import com.pelvafen.app.adapters.ItemClickListener;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

public class DrinksFragment extends BaseFragment {

    private ListView list;
    private FrameLayout buy_drink_panel;
    private Button buyBtn;

    DrinksAdapter drinksAdapter;
    /**
     * Null means not loaded yet, which makes onResume fetch.
     */
    ArrayList<Voucher> drinkList = null;

    /**
     * Last clicked row, restored with setSelection whenever the adapter is rebuilt.
     */
    int currentListPos = 0;
    boolean isShowRedeemed = false;
    /**
     * True only while updateTopbarButtons runs. Only the left listener checks it.
     */
    boolean isAutoCheck = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentActivity.resetHeaderButtons();

        parentActivity.showMenuButton();

        final View view = inflater.inflate(R.layout.drinks_panel, container, false);

        initTitlePanel(view, getStringFromActivityContext(R.string.drinks_label));

        initTogglePanel(view,
                getStringFromActivityContext(R.string.received),
                getStringFromActivityContext(R.string.redeemed));

        buy_drink_panel = (FrameLayout) findById(view, R.id.buy_drink_panel);
        buyBtn = (Button) findById(view, R.id.buy_drink_btn);

        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast selects the User overload of showBuyDrink while passing no user.
                ScreenNavigator.showBuyDrink(parentActivity, (User) null);
            }
        });

        list = (ListView) findById(view, R.id.main_panel_list);

        if (leftButton != null) {
            leftButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching to received clears the flag, refilters the adapter and shows the
                    // buy panel.
                    if (isChecked && !isAutoCheck) {
                        isShowRedeemed = false;
                        if (drinksAdapter != null) drinksAdapter.setRedeemedOnly(isShowRedeemed);
                        updateBottomPanelStatus();
                    }
                }
            });
        }

        if (rightButton != null) {
            rightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching to redeemed sets the flag, refilters and hides the buy panel.
                    // Programmatic checks also pass here, which just reapplies the same value.
                    if (isChecked) {
                        isShowRedeemed = true;
                        if (drinksAdapter != null) drinksAdapter.setRedeemedOnly(isShowRedeemed);
                        updateBottomPanelStatus();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Silent when data is already shown, so onPreExecute skips the progress dialog. The first
        // load, with an empty or null list, shows it.
        isRefreshSilent = (drinkList != null && drinkList.size() > 0);

        // Otherwise the cached list is redisplayed and the toggles resynced without a request.
        if (drinkList == null || isForceUpdate) {
            VouchersLoadTask task = new VouchersLoadTask();
            task.execute();
        } else {
            updateUI();
            updateTopbarButtons();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A refresh always reloads, whatever is cached, and keeps whatever silent setting onResume
        // last chose.
        setRefreshListener(new RefreshListener() {
            @Override
            public void onRefreshEvent() {
                VouchersLoadTask task = new VouchersLoadTask();
                task.execute();
            }
        });
    }

    final void updateTopbarButtons() {
        isAutoCheck = true;
        // For example, with isShowRedeemed true, left becomes unchecked and right becomes checked.
        // The right listener then fires and reapplies the redeemed filter.
        leftButton.setChecked(!isShowRedeemed);
        rightButton.setChecked(isShowRedeemed);
        updateBottomPanelStatus();
        isAutoCheck = false;
    }

    final void updateBottomPanelStatus() {
        if (isShowRedeemed) {
            buy_drink_panel.setVisibility(View.GONE);
        } else {
            buy_drink_panel.setVisibility(View.VISIBLE);
        }
    }

    final void updateUI() {
        // A new adapter is built on each call over the current drinkList. The filter is reapplied
        // after the adapter is set, so the toggle state carries over.
        drinksAdapter = new DrinksAdapter(parentActivity, drinkList);
        drinksAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickEvent(int pos) {
                currentListPos = pos;
            }
        });

        list.setAdapter(drinksAdapter);
        list.setSelection(currentListPos);
        drinksAdapter.setRedeemedOnly(isShowRedeemed);
    }

    // --------------------------------------------------------------------------------------------
    // VouchersLoadTask
    // --------------------------------------------------------------------------------------------

    public class VouchersLoadTask extends AsyncTask<Void, Void, String> {

        public VouchersLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            if (!BaseFragment.isRefreshSilent)
                showProgressDialog(getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String token = APIServicesHelper.getAccessToken(parentActivity);

                // Assigned on the background thread and read by updateUI on the main thread after
                // onPostExecute.
                drinkList = APIServicesHelper.getVouchers(parentActivity, token);

            } catch (APIError ex) {
                Logger.logException(ex);
                return ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            // Called on every completion, including silent loads where no dialog was opened.
            closeProgressDialog();

            if (errorMsg != null) {
                showToast(errorMsg);
            } else {
                // On error the adapter is not rebuilt, so the previous list, if any, stays on
                // screen.
                updateUI();
            }

            // Keeps the toggles and panel matched to isShowRedeemed after both success and error.
            updateTopbarButtons(); // must be called always
        }
    }
}
