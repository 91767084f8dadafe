/*
 * Shows a "drink bought" notice for a voucher, either handed in directly or loaded by ID from the
 * API. onResume starts LoadVoucherTask only when no voucher is held and the ID is positive. The
 * task's result is written into the shared voucher field, and fillUIFields then runs again on the
 * main thread. fillUIFields sets the title and wires the buttons, so it runs once on view creation
 * and again after a load. Both the voucher and the ID are saved in the instance Bundle, so a
 * restored voucher skips the network.
 */
package com.pelvafen.app.ui.fragments;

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
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.wahoos.R;

public class DrinkReceivedDialog extends BaseFragment {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreateView.
     */
    private static final String VOUCHER_KEY = "VOUCHER_KEY";
    private static final String VOUCHER_ID_KEY = "VOUCHER_ID_KEY";

    Voucher voucher = null;
    /**
     * -1 means no ID was given; onResume loads only for values above zero.
     */
    int voucherId = -1;
    private Button gotoVoucher;
    private ImageView closeBtn;
    private TextView title;

    public DrinkReceivedDialog() {
    }

    public DrinkReceivedDialog(int voucherId) {
        super();

        this.voucherId = voucherId;
    }

    public DrinkReceivedDialog(Voucher voucher) {
        super();

        this.voucher = voucher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            voucher = (Voucher) savedInstanceState.getSerializable(VOUCHER_KEY);
            voucherId = savedInstanceState.getInt(VOUCHER_ID_KEY);
        }

        final View view = inflater.inflate(R.layout.drink_received, container, false);

        gotoVoucher = (Button) findById(view, R.id.goto_voucher_btn);
        title = (TextView) findById(view, R.id.title);
        closeBtn = (ImageView) findById(view, R.id.close);

        fillUIFields();

        return view;
    }

    /**
     * With no voucher, only the close button is wired, and the go-to-voucher button stays inactive
     * until a later call. The title depends on whether the current user is the sender. If so, it
     * reads "You bought a …"; otherwise it reads "<sender name> bought you a …". A name equal to
     * "wine" in any case becomes "glass of wine", and other names are lower-cased. For example,
     * "Beer" bought by oneself gives "You bought a beer".
     */
    final void fillUIFields() {
        if (voucher != null) {
            if (getCurrentUser().id == voucher.from_user.id) {
                title.setText("You bought a " + (voucher.name.equalsIgnoreCase("wine") ?
                        "glass of wine" : voucher.name.toLowerCase()));
            } else {
                title.setText(voucher.from_user.getFullName() + " bought you a " +
                        (voucher.name.equalsIgnoreCase("wine") ? "glass of wine" : voucher.name.toLowerCase()));
            }

            gotoVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoVoucher();
                }
            });
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepBackFragment();
            }
        });
    }

    /**
     * Leaves this screen first, then opens the reward screen for the same voucher.
     */
    final void gotoVoucher() {
        stepBackFragment();

        ScreenNavigator.showReward(parentActivity, voucher);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume while the voucher is still null and the ID is positive starts a new task.
        if (voucher == null) {
            if (voucherId > 0) {
                LoadVoucherTask task = new LoadVoucherTask();
                task.execute();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(VOUCHER_KEY, voucher);
        outState.putInt(VOUCHER_ID_KEY, voucherId);
    }

    // --------------------------------------------------------------------------------------------
    // LoadVoucherTask
    // --------------------------------------------------------------------------------------------

    final class LoadVoucherTask extends AsyncTask<Void, Void, String> {

        LoadVoucherTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The token is fetched before the voucher. An APIError from either call ends the
                // task with its message.
                String token = APIServicesHelper.getAccessToken(parentActivity);

                // Writes the voucher field from the background thread; fillUIFields reads it on
                // the main thread in onPostExecute.
                if (voucherId > 0)
                    voucher = APIServicesHelper.getVoucher(parentActivity, voucherId, token);

            } catch (APIError ex) {
                Logger.logException(ex);
                // The message is returned rather than thrown so that onPostExecute can show it as
                // a toast on the main thread.
                return ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            if (errorMsg != null) {
                showToast(errorMsg);
            }

            // Runs even after an error; with the voucher still null, only the close button is
            // wired.
            fillUIFields();
        }
    }
}
