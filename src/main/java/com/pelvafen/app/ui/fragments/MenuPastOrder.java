/*
 * Shows one past order's items as a selectable list so the user can copy chosen items back into
 * the current meal. LoadOrderTask fetches the order by id on a background thread and sets every
 * item's quantity to zero. updateUI then builds a MenuCounterAdapter over the items and attached
 * rewards. The adapter reports the selected count through onItemsCountChanged, which enables or
 * disables the header's right button. Pressing that button saves each item with a positive
 * quantity under the order's store and returns to the MyMeal screen. The fetch runs on resume
 * while no order is loaded, and again on every refresh event.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelvafen.app.adapters.MenuCounterAdapter;
import com.pelvafen.app.adapters.OnItemsCountChangedListener;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

public class MenuPastOrder extends BaseFragment
        implements OnItemsCountChangedListener {

    private static final String ORDER_ID = "ORDER_ID";

    MenuCounterAdapter menuOrderItemsAdapter;
    int orderId;
    MenuOrder order;

    private ListView list;
    private Button clear_all_btn;
    private Button select_all_btn;

    public static MenuPastOrder getInstance(int orderId) {
        MenuPastOrder fragment = new MenuPastOrder();
        Bundle bundle = new Bundle();
        bundle.putInt(ORDER_ID, orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            // Without arguments orderId stays 0.
            orderId = arg.getInt(ORDER_ID);
        }

        parentActivity.resetHeaderButtons();
        parentActivity.getHeaderPanel()
                .setVisibility(View.VISIBLE);
        View view = inflater.inflate(R.layout.menu_past_order,
                container, false);

        initTitlePanel(view, "Order");

        initBackBtn(view);

        // The activity's shared right header button is reused as the Add button, and its listener
        // is replaced each time the view is created.
        parentActivity.getSubmitButtonRight().setText("Add");
        parentActivity.getSubmitButtonRight()
                .setVisibility(View.VISIBLE);
        parentActivity.getSubmitButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null entries and zero-quantity items are skipped, so only rows the user counted
                // up are saved; e.g. quantities 2, 0 and 1 save two items.
                if (order != null) {
                    for (MenuItem item : order.getOrderItems()) {
                        if (item != null && item.getQuantity() > 0) {
                            AppPrefs.saveMenuOrderItem(parentActivity, item, order.getStoreId());
                        }
                    }

                    parentActivity.getDrawer().returnToFragment("MyMeal");
                } else {
                    showToast("Order not loaded");
                }
            }
        });

        list = (ListView) findById(view, R.id.main_panel_list);

        clear_all_btn = (Button) findById(view, R.id.clear_all_btn);
        clear_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons act only after the order has loaded and the adapter exists.
                if (menuOrderItemsAdapter != null) {
                    menuOrderItemsAdapter.clearAll();
                }
            }
        });

        select_all_btn = (Button) findById(view, R.id.select_all_btn);
        select_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuOrderItemsAdapter != null) {
                    menuOrderItemsAdapter.selectAll();
                }
            }
        });

        // Starts visible but disabled, since nothing is selected until the adapter reports a
        // count.
        refreshAddButton(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An order that is already loaded is not fetched again on resume; the refresh listener set
        // in onAttach reloads regardless.
        if (order == null) {
            new LoadOrderTask(this).execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Every refresh event starts a new fetch, which also sets all quantities back to zero.
        setRefreshListener(new RefreshListener() {
            @Override
            public void onRefreshEvent() {
                new LoadOrderTask(MenuPastOrder.this).execute();
            }
        });
    }

    /**
     * The button stays visible in both cases and only its enabled state follows the count, e.g. 0
     * disables it and 1 enables it.
     */
    private void refreshAddButton(int quantity) {
        if (quantity > 0) {
            parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
            parentActivity.getSubmitButtonRight().setEnabled(true);
        } else {
            parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
            parentActivity.getSubmitButtonRight().setEnabled(false);
        }
    }

    /**
     * A new adapter is built on each call, so a reload replaces the counts chosen on the old one;
     * with no order the list is hidden.
     */
    final void updateUI() {
        if (order != null) {
            menuOrderItemsAdapter = new MenuCounterAdapter(parentActivity,
                    order.getOrderItems(), order.getAttachedRewardsList());
            // Registers this fragment so that count changes reach refreshAddButton.
            menuOrderItemsAdapter.setListener(this);

            list.setVisibility(View.VISIBLE);
            list.setAdapter(menuOrderItemsAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parentView, View view,
                                        int position, long arg3) {

                    // view type 0 is a menu item, anything else is a voucher
                    if (menuOrderItemsAdapter
                            .getItemViewType(position) == 0) {
                        MenuItem item = (MenuItem) menuOrderItemsAdapter
                                .getItem(position);
                        ScreenNavigator.showMenuItemOptionsFor(parentActivity,
                                item,
                                order.getStoreId(),
                                item.isMeal());
                    } else {
                        Voucher voucher = (Voucher) menuOrderItemsAdapter
                                .getItem(position);

                        ScreenNavigator.showVoucher(parentActivity, voucher);
                    }
                }

            });

        } else {
            list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemsCountChanged(int quantity) {
        refreshAddButton(quantity);
    }

    public class LoadOrderTask extends AsyncTask<Void, Void, String> {
        final MenuPastOrder fragment;

        public LoadOrderTask(MenuPastOrder fragment) {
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
                fragment.order = APIServicesHelper.getOrder(fragment.parentActivity, fragment.orderId, token);
                if (fragment.order != null) {
                    // start with no item selected
                    for (MenuItem item : fragment.order.getOrderItems()) {
                        item.setQuantity(0);
                    }
                }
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

            // Runs even after an error, so a failed load hides the list unless an earlier order is
            // still in the field.
            fragment.updateUI();
        }
    }
}
