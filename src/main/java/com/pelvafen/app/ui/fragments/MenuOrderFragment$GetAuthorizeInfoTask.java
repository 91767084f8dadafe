/*
 * Loads the store's payment gateway settings into the fragment off the UI thread, then opens the
 * card payment screen with them. The listener attached to that screen copies the chosen order and
 * settings back into the fragment and shows a done mark when a card counts as selected.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * Asynk...load authorize.net info for the store and open card selection
 *
 */
public class MenuOrderFragment$GetAuthorizeInfoTask extends AsyncTask<Void, Void, String> {
    final MenuOrderFragment fragment;
    public MenuOrderFragment$GetAuthorizeInfoTask (MenuOrderFragment fragment){     this.fragment = fragment;    }
    @Override
    protected void onPreExecute() {
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.sending));
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String err = null;
        try {
            String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
            // Stored on the fragment; startPayment later reads authorizeInfo.customerProfile to
            // choose between creating a profile and adding a card.
            fragment.authorizeInfo = APIServicesHelper.getAuthorizeInfo(fragment.parentActivity, fragment.menuOrder.getStoreId(),
                    token);
        } catch (Exception e) {
            Logger.logException(e);
            err = e.getMessage();
        }
        return err;
    }

    protected void onPostExecute(String err) {
        fragment.closeProgressDialog();
        if (err != null) {
            fragment.showToast(err);
        } else {
            // A card chosen on this screen replaces the fragment's menuOrder and authorizeInfo as
            // whole objects.
            MenuOrderCardPayFragment frag = ScreenNavigator.showCardPay(fragment.parentActivity, fragment.menuOrder,fragment.authorizeInfo);
            frag.setOnCardSelectedListener(new MenuOrderCardPayFragment.OnCardSelectedListener() {
                @Override
                public void onCardSelected(MenuOrder order, AuthorizeInfo authorizeInfo1) {
                    fragment.menuOrder = order;
                    fragment.authorizeInfo = authorizeInfo1;
                    // The done mark appears only for a valid selection; nothing here hides the
                    // label otherwise.
                    if(fragment.isCardSelected()){
                        fragment.card_warning_label.setImageResource(R.drawable.ic_action_done);
                        fragment.card_warning_label.setVisibility(View.VISIBLE);

                    }

                }
            });


        }
    }
}
