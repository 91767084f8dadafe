/*
 * Shows a checkout preview for one drink bought for a list of recipients, and on checkout passes
 * both to the PayPal screen. The drink and recipients come from the two-argument constructor, or
 * from the saved-instance Bundle after the fragment is recreated. onSaveInstanceState writes them
 * under the two keys, and onCreateView reads them back before filling the price, total, count and
 * expiry labels.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.products.Drink;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

public class DrinkPreviewFragment extends BaseFragment {

    /**
     * Bundle keys that onSaveInstanceState writes to and onCreateView reads from. They keep the
     * drink and recipient list across recreation.
     */
    protected static final String DRINK_USER_KEY = "DRINK_USER_KEY";
    protected static final String TARGET_USER_KEY = "TARGET_USER_KEY";

    TextView product_name;
    TextView product_price;
    TextView product_expiration_date;
    TextView product_total_price;
    TextView product_count;
    Button check_out_btn;

    Drink drink;
    List<User> targetUsers;

    public DrinkPreviewFragment() {
    }

    /**
     * These values are held only in fields, not in the fragment's arguments. They survive
     * recreation only through onSaveInstanceState.
     */
    public DrinkPreviewFragment(Drink drink, List<User> targetUsers) {
        super();

        this.drink = drink;
        this.targetUsers = targetUsers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored state overwrites whatever the constructor set. After recreation through the
        // no-argument constructor, this is the only source of the drink and recipients.
        if (savedInstanceState != null) {
            drink = (Drink) savedInstanceState.getSerializable(DRINK_USER_KEY);
            // Cast to ArrayList to match the type stored by onSaveInstanceState.
            targetUsers = (ArrayList<User>) savedInstanceState.getSerializable(TARGET_USER_KEY);
        }

        final View view = inflater.inflate(R.layout.drink_buy_screen, container, false);
        initTopBarTitle(view, getStringFromActivityContext(R.string.buy_drink_preview_label));

        product_name = (TextView) findById(view, R.id.product_name);
        product_price = (TextView) findById(view, R.id.product_price);
        product_expiration_date = (TextView) findById(view, R.id.product_expiration_date);
        product_total_price = (TextView) findById(view, R.id.product_total_price);
        product_count = (TextView) findById(view, R.id.product_count);

        check_out_btn = (Button) findById(view, R.id.check_out_btn);

        if (drink != null) {
            product_name.setText(drink.name);
            if (drink.merchant == null) {
                product_price.setText("All bar price: " + AppUtils.formatCurrency(drink.price));
                // The total is unit price times per-person quantity times the number of
                // recipients. For example, price 5, quantity 2 and 3 users gives 30. With no
                // merchant, the price is labelled as the all-bar price.
                product_total_price.setText(AppUtils.formatCurrency(drink.price * drink.quantity * targetUsers.size()));
            } else {
                product_price.setText(drink.merchant.barname + " price: " + AppUtils.formatCurrency(drink.price));
                product_total_price.setText(AppUtils.formatCurrency(drink.price * drink.quantity * targetUsers.size()));
            }

            // The count uses the same product, and "drinks" is used only when it is above one. For
            // example, 2 × 3 gives "6 drinks" and 1 × 1 gives "1 drink".
            product_count.setText(String.valueOf(drink.quantity * targetUsers.size()) +
                    (drink.quantity * targetUsers.size() > 1 ? " drinks" : " drink"));
            // The expiry label is set only for a positive day count; otherwise the layout's own
            // text stays.
            if (drink.expires > 0) {
                product_expiration_date.setText("Expires in: " + drink.expires + " days");
            }
        }

        check_out_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current fields, so restored values are used after recreation.
                ScreenNavigator.showPaypal(parentActivity, drink, targetUsers);
            }
        });

        initBackBtn(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(DRINK_USER_KEY, drink);
        // The cast requires the list to be an ArrayList; any other List implementation throws
        // ClassCastException here.
        outState.putSerializable(TARGET_USER_KEY, (ArrayList<User>) targetUsers);
    }
}
