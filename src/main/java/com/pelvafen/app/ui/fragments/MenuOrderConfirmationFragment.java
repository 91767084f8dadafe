/*
 * Shows the confirmation screen for a menu order, either from an order object passed in the
 * arguments or by fetching the order by id from the server. onCreateView reads the arguments,
 * binds the views and, when an order object is present, builds a read-only item adapter and fills
 * the text fields. onResume then either starts LoadOrderTask, when only an id is known, or copies
 * the adapter rows into the layout. LoadOrderTask writes the fetched order into the fragment's
 * menuOrder field and, back on the main thread, repeats the same filling and calls
 * refreshAddedItems itself.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.adapters.OrderSummaryAdapter;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

public class MenuOrderConfirmationFragment extends BaseFragment {
    /**
     * Argument keys; the id and the serialized order are alternatives, and which one is set
     * depends on the getInstance overload that built the fragment.
     */
    private static final String ORDER_ID = "ORDER_ID";
    private static final String MENU_ORDER_OBJ = "MENU_ORDER_OBJ";
    private static final String AUTHORIZE_INFO_OBJ = "AUTHORIZE_INFO_OBJ";
    public static final int RESULT_FAILURE = 1;

    OrderSummaryAdapter menuAddedOrderItemsAdapter;

    private LinearLayout added_items;
    private View locationPanel;
    TextView location;
    TextView datetime;
    TextView time;
    TextView confirmationnum;
    TextView name;
    TextView orderSubmitMessage;
    MenuOrder menuOrder;
    /**
     * -1 means no id was given; onResume fetches only when this is positive and no order object
     * exists.
     */
    int orderId = -1;

    /**
     * Used when the order object is already at hand; no id is stored, so onCreateView reads the
     * default -1 and onResume never fetches.
     */
    public static MenuOrderConfirmationFragment getInstance(
            MenuOrder order) {
        MenuOrderConfirmationFragment fragment = new MenuOrderConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MENU_ORDER_OBJ, order);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used when only the server id is known; the order is stored as null, so onResume finds
     * menuOrder null and starts LoadOrderTask, e.g. getInstance(42) leads to a fetch of order 42.
     */
    public static MenuOrderConfirmationFragment getInstance(int id) {
        MenuOrderConfirmationFragment fragment = new MenuOrderConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ORDER_ID, id);
        bundle.putSerializable(MENU_ORDER_OBJ, null);
        bundle.putSerializable(AUTHORIZE_INFO_OBJ, null);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Retaining the instance keeps the fragment object across configuration changes;
        // onCreateView still reloads orderId and menuOrder from the arguments each time it runs.
        setRetainInstance(true);
        Bundle arg = getArguments();
        if (arg != null) {
            this.orderId = arg.getInt(ORDER_ID, -1);
            this.menuOrder = (MenuOrder) arg.getSerializable(MENU_ORDER_OBJ);
        }

        // Resets the shared header buttons left by the previous screen and shows the header panel
        // before inflating.
        parentActivity.resetHeaderButtons();
        parentActivity.getHeaderPanel().setVisibility(View.VISIBLE);
        View rootView = inflater.inflate(
                R.layout.menu_order_confirmation, container, false);

        initTitlePanel(rootView, "My Order Confirmation");

        added_items = (LinearLayout) findById(rootView,
                R.id.added_items);

        location = (TextView) findById(rootView, R.id.location);
        datetime = (TextView) findById(rootView, R.id.date_time);
        time = (TextView) findById(rootView, R.id.time);
        confirmationnum = (TextView) findById(rootView,
                R.id.confirmation_num);
        name = (TextView) findById(rootView, R.id.name);
        orderSubmitMessage = (TextView) findById(rootView,
                R.id.orderSubmitMessage);

        locationPanel = (View) findById(rootView, R.id.locationPanel);
        // Opening the map needs the order's address, so a tap before the order is known does
        // nothing.
        locationPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuOrder != null) {
                    LocationUtils.openMapLocation(parentActivity, menuOrder.getLocationAddress());
                }
            }
        });

        // Only the object-argument path fills the views here; for the id path they stay empty
        // until LoadOrderTask fills them.
        if (menuOrder != null) {
            menuAddedOrderItemsAdapter = new OrderSummaryAdapter(parentActivity,
                    menuOrder.getOrderItems(), menuOrder.getClubId());
            // Rows are display-only and dark-themed; the items can't be changed from this screen.
            menuAddedOrderItemsAdapter.setEditable(false);
            menuAddedOrderItemsAdapter.setDarkTheme(true);

            confirmationnum.setText(menuOrder.getConfirmationNumber());
            datetime.setText(menuOrder.getOrderTime());
            time.setText(menuOrder.getPickupTime());
            // The customer name is joined from first and last name with one space.
            name.setText(
                    menuOrder.getFirstName() + " " + menuOrder.getLastName());
            // Shown as the quoted location name followed by the address, e.g. 'Downtown' 12 Main
            // St.
            location.setText("'" + menuOrder.getLocationName() + "' "
                    + menuOrder.getLocationAddress());

            // a positive id means the order was stored on the server
            if (menuOrder.id > 0) {
                // Success uses one background and text colour pair; the failure branch uses the
                // other pair.
                orderSubmitMessage.setText(R.string.order_submit_success);
                orderSubmitMessage.setBackgroundColor(0xffaeef9f);
                orderSubmitMessage.setTextColor(0xff166700);
            } else {
                orderSubmitMessage.setText(R.string.order_submit_error);
                orderSubmitMessage.setBackgroundColor(0xffefa99f);
                orderSubmitMessage.setTextColor(0xff670b00);
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two AppUtils calls are paired across onResume and onPause, so the resize setting
        // applies only while this screen is showing.
        AppUtils.setAdjustResize(parentActivity);
        // Fetch only when an id was given and no order object exists; otherwise the adapter, if
        // any, is copied into the layout.
        if (orderId > 0 && menuOrder == null) {
            new LoadOrderTask(this).execute();
        } else {
            refreshAddedItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.setAdjustPan(parentActivity);
    }

    /**
     * Rows go into a plain LinearLayout rather than a list, so every adapter row is built at once.
     * Clearing first stops repeated resumes from duplicating rows: 3 items give 3 rows after each
     * resume, not 6. With no adapter the layout stays empty.
     */
    final void refreshAddedItems() {
        added_items.removeAllViews();
        if (menuAddedOrderItemsAdapter != null) {
            for (int i = 0; i < menuAddedOrderItemsAdapter.getCount(); i++) {
                added_items.addView(menuAddedOrderItemsAdapter.getView(i, null, null));
            }
        }
    }

    /**
     * Fetches the order by id on a background thread, with a progress dialog shown from
     * onPreExecute until onPostExecute.
     */
    public static class LoadOrderTask extends AsyncTask<Void, Void, String> {
        final MenuOrderConfirmationFragment fragment;

        public LoadOrderTask(MenuOrderConfirmationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
                fragment.menuOrder = APIServicesHelper.getOrder(fragment.parentActivity, fragment.orderId, token);
                return null;
            } catch (Exception e) {
                Logger.logException(e);
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            fragment.closeProgressDialog();
            if (error != null) {
                fragment.showToast(error);
            }

            // Repeats the filling done in onCreateView, with two differences: the adapter also
            // gets the order's taxes as its tax rate, and the name comes from the current user
            // rather than from the order.
            if (fragment.menuOrder != null) {
                fragment.menuAddedOrderItemsAdapter = new OrderSummaryAdapter(fragment.parentActivity,
                        fragment.menuOrder.getOrderItems(), fragment.menuOrder.getClubId());
                fragment.menuAddedOrderItemsAdapter.setEditable(false);
                fragment.menuAddedOrderItemsAdapter.setDarkTheme(true);
                fragment.menuAddedOrderItemsAdapter.setTaxRate(fragment.menuOrder.getTaxes());

                fragment.confirmationnum.setText(fragment.menuOrder.getConfirmationNumber());
                fragment.datetime.setText(fragment.menuOrder.getOrderTime());
                fragment.time.setText(fragment.menuOrder.getPickupTime());
                fragment.name.setText(fragment.getCurrentUser().getFullName());
                fragment.location.setText("'" + fragment.menuOrder.getLocationName() + "' "
                        + fragment.menuOrder.getLocationAddress());

                if (fragment.menuOrder.id > 0) {
                    fragment.orderSubmitMessage.setText(R.string.order_submit_success);
                    fragment.orderSubmitMessage.setBackgroundColor(0xffaeef9f);
                    fragment.orderSubmitMessage.setTextColor(0xff166700);
                } else {
                    fragment.orderSubmitMessage.setText(R.string.order_submit_error);
                    fragment.orderSubmitMessage.setBackgroundColor(0xffefa99f);
                    fragment.orderSubmitMessage.setTextColor(0xff670b00);
                }

                // Needed here because onResume ran before the fetch finished and found no adapter
                // at that point.
                fragment.refreshAddedItems();
            }
        }
    }
}
