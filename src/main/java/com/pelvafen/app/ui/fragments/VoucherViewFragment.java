/*
 * Shows one voucher and lets the user redeem it or gift a drink back to the sender. The fragment
 * gets either a full Voucher or only its id, and it restores both from the saved-state bundle.
 * onCreateView binds the views and calls fillVoucherUIData, which does nothing while
 * currentVoucher is null. When only the id is known, onResume starts LoadVoucherTask. That task
 * fetches the voucher on a worker thread, stores it in the fragment's currentVoucher field, and
 * then calls fillVoucherUIData again on the UI thread.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class VoucherViewFragment extends BaseFragment {

    /**
     * Bundle keys written in onSaveInstanceState and read back at the top of onCreateView.
     */
    private static final String VOUCHER_KEY = "VOUCHER_KEY";
    private static final String VOUCHER_ID_KEY = "VOUCHER_ID_KEY";

    private Button redeem_btn;
    private Button gift_back_btn;
    private TextView voucher_name;
    private ImageView product_icon;
    private ImageView bar_code;
    private TextView valid_at;
    private TextView from_name;
    private TextView from_message;
    private TextView expires_date;
    private TextView valid_desc;
    private TextView voucher_number;

    /**
     * Null means the voucher is not loaded yet, and -1 means no id was given; onResume fetches
     * only when the first is null and the second is not -1.
     */
    Voucher currentVoucher = null;
    int voucherId = -1;

    public VoucherViewFragment() {
    }

    /**
     * Leaves currentVoucher null, so onResume loads the voucher by this id.
     */
    public VoucherViewFragment(int voucherId) {
        this.voucherId = voucherId;
    }

    /**
     * Supplies the voucher directly, so voucherId stays -1 and no load is started.
     */
    public VoucherViewFragment(Voucher currentVoucher) {
        this.currentVoucher = currentVoucher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved values replace whatever the constructor set, and the -1 default keeps the "no id"
        // meaning when the key is absent.
        if (savedInstanceState != null) {
            currentVoucher = (Voucher) savedInstanceState.getSerializable(VOUCHER_KEY);
            voucherId = savedInstanceState.getInt(VOUCHER_ID_KEY, -1);
        }

        parentActivity.resetHeaderButtons();
        parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
        parentActivity.getBackButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepBackFragment();
            }
        });

        View view = inflater.inflate(R.layout.voucher, container, false);

        redeem_btn = (Button) findById(view, R.id.redeem_btn);
        gift_back_btn = (Button) findById(view, R.id.gift_back_btn);
        voucher_name = (TextView) findById(view, R.id.voucher_name);
        product_icon = (ImageView) findById(view, R.id.icon);
        bar_code = (ImageView) findById(view, R.id.bar_code);
        valid_at = (TextView) findById(view, R.id.valid_at);
        from_name = (TextView) findById(view, R.id.from_name);
        from_message = (TextView) findById(view, R.id.from_message);
        voucher_number = (TextView) findById(view, R.id.voucher_number);
        expires_date = (TextView) findById(view, R.id.expires_date);
        valid_desc = (TextView) findById(view, R.id.valid_desc);

        // With only an id this call changes nothing; the views are filled later by
        // LoadVoucherTask.onPostExecute.
        fillVoucherUIData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resize mode lasts only while this screen is in front, because onPause switches the
        // activity back to pan mode.
        AppUtils.setAdjustResize(parentActivity);

        // Example: built with id 42, currentVoucher is null and voucherId is 42, so the fetch
        // runs; built with a Voucher, it is skipped. A failed fetch leaves currentVoucher null, so
        // the next resume tries again.
        if (currentVoucher == null && voucherId != -1) {
            new LoadVoucherTask(this).execute();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        AppUtils.setAdjustPan((Activity) parentActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(VOUCHER_KEY, currentVoucher);
        outState.putInt(VOUCHER_ID_KEY, voucherId);
    }

    /**
     * Every step sits inside the null check, so a null voucher leaves the views as the layout
     * inflated them.
     */
    final void fillVoucherUIData() {

        if (currentVoucher != null) {
            redeem_btn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads currentVoucher when clicked, not when attached.
                    ScreenNavigator.showVoucherRedeemDialog(parentActivity, currentVoucher);
                }
            });

            voucher_name.setText(currentVoucher.name);

            // The icon is chosen by a case-insensitive match on the name, so "Beer" and "BEER"
            // both match; any other name keeps the layout's default image.
            if ("beer".equalsIgnoreCase(currentVoucher.name)) {
                product_icon.setImageResource(R.drawable.beer_drink);
            } else if ("wine".equalsIgnoreCase(currentVoucher.name)) {
                product_icon.setImageResource(R.drawable.wine_drink);
            } else if ("well drink".equalsIgnoreCase(currentVoucher.name)) {
                product_icon.setImageResource(R.drawable.well_drink);
            } else if ("cocktail".equalsIgnoreCase(currentVoucher.name)) {
                product_icon.setImageResource(R.drawable.martini_drink);
            } else if ("shot".equalsIgnoreCase(currentVoucher.name)) {
                product_icon.setImageResource(R.drawable.short_drink);
            }

            // A voucher with no merchant is shown as valid at any bar.
            if (currentVoucher.merchant != null) {
                valid_at.setText(currentVoucher.merchant.barname);
            } else {
                valid_at.setText("Any Bar");
            }

            if (currentVoucher.from_user != null) {
                from_name.setText(currentVoucher.from_user.getFullName());
            }

            // The description counts as missing when it is null or the literal text "null"; only a
            // real message makes from_message visible.
            if (currentVoucher.description != null && !"null".equalsIgnoreCase(currentVoucher.description)) {
                from_message.setVisibility(View.VISIBLE);
                from_message.setText(currentVoucher.description);
            }

            if (currentVoucher.voucher_number != null) {
                voucher_number.setText(currentVoucher.voucher_number);
                // The QR image encodes the upper-cased number, while the text view shows the
                // number exactly as stored.
                AppUtils.showQrCode(parentActivity, currentVoucher.voucher_number.toUpperCase(), bar_code, 100);
            }


            // An expires value of -1 means the voucher never expires; any other value is formatted
            // as a short date.
            if (currentVoucher.expires == -1) {
                expires_date.setText("never");
            } else {
                expires_date.setText(DateUtils.formatShortDate(currentVoucher.expires));
            }

            gift_back_btn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is checked again at click time, so a voucher without a sender shows a
                    // toast instead of opening the buy-drink screen.
                    if (currentVoucher != null && currentVoucher.from_user != null) {
                        ScreenNavigator.showBuyDrink(parentActivity, currentVoucher.from_user);
                    } else {
                        showToast("From user not found.");
                    }
                }
            });


            // For example, special "Happy hour" shows "Valid: Happy hour"; a null or empty special
            // hides the line entirely.
            if (currentVoucher.special != null && currentVoucher.special.length() > 0) {
                valid_desc.setText("Valid: " + currentVoucher.special);
                valid_desc.setVisibility(View.VISIBLE);
            } else {
                valid_desc.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A static class that keeps an explicit reference to the fragment, through which it reads
     * voucherId and writes currentVoucher.
     */
    static final class LoadVoucherTask extends AsyncTask<Void, Void, String> {
        final VoucherViewFragment fragment;

        LoadVoucherTask(VoucherViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the loading dialog is visible for
            // the whole fetch.
            fragment.showProgressDialog(fragment
                    .getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... params) {

            String error = null;

            try {
                // The token and the voucher are fetched in sequence on the worker thread, and the
                // result is written straight into the fragment's field.
                String accessToken = APIServicesHelper
                        .getAccessToken(fragment.parentActivity);
                fragment.currentVoucher = APIServicesHelper.getVoucher(
                        fragment.parentActivity, fragment.voucherId, accessToken);

            } catch (APIError e) {
                Logger.logException(e);
                // The returned string doubles as the outcome: null means success, otherwise it is
                // the message to toast.
                error = e.getMessage();
            }

            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            // The dialog is closed on both success and failure. After a failure currentVoucher is
            // still null, so the fill that follows does nothing.
            fragment.closeProgressDialog();

            if (error != null) {
                fragment.showToast(error);
            }

            fragment.fillVoucherUIData();
        }
    }

}
