/*
 * Lists the user's past orders for one club and opens the chosen order's detail screen.
 * LoadOrdersTask fetches the list on a background thread into ordersList. updateUI then builds a
 * MenuOrderAdapter over that list, or hides the list view when there is nothing to show. The fetch
 * runs on every resume and on every refresh event.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvafen.app.adapters.MenuOrderAdapter;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

public class MenuPastOrders extends BaseFragment {

    private static final String STORE_ID = "STORE_ID";

    MenuOrderAdapter ordersAdapter;
    ArrayList<MenuOrder> ordersList;

    private ListView list;
    /**
     * Club id passed to the past-orders request; it stays 0 when no arguments are present.
     */
    int clubId;

    public static MenuPastOrders getInstance(int clubId) {
        MenuPastOrders fragment = new MenuPastOrders();
        Bundle bundle = new Bundle();
        bundle.putInt(STORE_ID, clubId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            clubId = arg.getInt(STORE_ID);
        }

        parentActivity.resetHeaderButtons();
        parentActivity.getHeaderPanel()
                .setVisibility(View.VISIBLE);
        View view = inflater.inflate(R.layout.past_orders_list,
                container, false);

        initTitlePanel(view, getStringFromActivityContext(R.string.past_orders));

        list = (ListView) findById(view, R.id.main_panel_list);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so coming back from an order's detail screen reloads the list.
        new LoadOrdersTask(this).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setRefreshListener(new RefreshListener() {
            @Override
            public void onRefreshEvent() {
                new LoadOrdersTask(MenuPastOrders.this).execute();
            }
        });
    }

    /**
     * A null or empty list hides the list view; otherwise a new adapter replaces the old one.
     */
    final void updateUI() {
        if (ordersList != null && ordersList.size() > 0) {
            ordersAdapter = new MenuOrderAdapter(parentActivity, ordersList);

            list.setVisibility(View.VISIBLE);
            list.setAdapter(ordersAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parentView, View view,
                                        int position, long arg3) {

                    MenuOrder order = (MenuOrder) ordersAdapter.getItem(position);
                    // The order's id is cast to int for the detail screen.
                    ScreenNavigator.showPastOrder(parentActivity, (int) order.id);
                }

            });

        } else {
            list.setVisibility(View.GONE);
        }
    }

    public class LoadOrdersTask extends AsyncTask<Void, Void, String> {
        final MenuPastOrders fragment;

        public LoadOrdersTask(MenuPastOrders fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
                fragment.ordersList = APIServicesHelper.getPastOrders(fragment.parentActivity,
                        fragment.clubId, token);
            } catch (Exception e) {
                Logger.logException(e);
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            fragment.closeProgressDialog();
            if (error != null) {
                fragment.showToast(error);
            }

            fragment.updateUI();
        }
    }
}
