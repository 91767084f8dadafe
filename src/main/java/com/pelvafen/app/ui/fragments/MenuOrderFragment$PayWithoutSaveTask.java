/*
 * Charges a newly entered card once without storing it, with the network work off the UI thread.
 * onPreExecute builds a Payment from menuOrder's card fields. doInBackground posts the order,
 * sends a card transaction built from authorizeInfo, menuOrder and that Payment, and on success
 * reports it to the backend and refreshes the user. onPostExecute closes the progress dialog and
 * reports the error, or clears the cart and opens confirmation. Unlike the other payment tasks, it
 * does not reset isPaymentProcessed.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.menu.auth.CreateTransactionRequest;
import com.pelvafen.app.model.menu.auth.CreateTransactionResponse;
import com.pelvafen.app.model.menu.auth.CreditCard;
import com.pelvafen.app.model.menu.auth.Payment;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.Calendar;

/**
 * Asynk...post menuOrder without profile id
 *
 */
public class MenuOrderFragment$PayWithoutSaveTask extends AsyncTask<Void, Void, String> {
    final MenuOrderFragment fragment;

    /**
     * Built once on the UI thread from the order's card fields and reused by the background step.
     */
    private Payment payment;
    /**
     * Gateway result; onPostExecute reads it to decide whether to clear the cart.
     */
    private CreateTransactionResponse response = null;

    public MenuOrderFragment$PayWithoutSaveTask(MenuOrderFragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        payment = new Payment();

        String cardNum = fragment.menuOrder.getCardNum();
        String cardCode = fragment.menuOrder.getCardCode();
        String expirationDate = fragment.menuOrder.getCardYear() + "-"
                + fragment.menuOrder.getCardMonth();
        payment.creditCard = new CreditCard(cardNum, expirationDate);
        // The security code is attached only when it has non-blank text; a blank code leaves
        // cardCode unset on the card. getCardCode must not return null here.
        if (cardCode.trim().length() > 0)
            payment.creditCard.cardCode = cardCode;

        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.processing));
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String err = null;
        try {
            String accessToken = APIServicesHelper
                    .getAccessToken(fragment.parentActivity);
            fragment.orderID = APIServicesHelper.postOrder(fragment.parentActivity, fragment.menuOrder,
                    accessToken);
            // The id is set before the request is built, so the transaction request is made from
            // the posted order.
            fragment.menuOrder.id = fragment.orderID;

            CreateTransactionRequest request = new CreateTransactionRequest(
                    fragment.authorizeInfo, fragment.menuOrder, payment);
            // The card is charged directly with the Payment built above; no customer or payment
            // profile is created.
            response = APIServicesHelper.createCardTransaction(request);
            if (response != null) {
                if (response.isSuccess()) {

                    fragment.menuOrder.setOrderTime(DateUtils.mediumDateTimeFormat.format(Calendar.getInstance().getTime()));
                    accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
                    APIServicesHelper.postPaymentTransaction(
                            fragment.parentActivity, accessToken,
                            response.transactionResponse);

                    fragment.updateUserInfo();
                } else {
                    // If errorCheck throws on a rejection, its message becomes the task result
                    // through the catch below.
                    response.errorCheck();
                }

            } else {
                // A null response becomes an error message, so the screen stays open and
                // confirmation is not shown.
                err = "No response from payment service.";
            }

        } catch (Exception e) {
            Logger.logException(e);
            err = e.getMessage();
        }
        return err;

    }

    @Override
    protected void onPostExecute(String err) {
        fragment.closeProgressDialog();
        if (err != null) {
            if(fragment.isStoreNetworkError(err)){
                fragment.showErrorDialog(err);
            } else {
                fragment.showToast(err);
            }
        } else {
            // The cart is cleared only after a successful charge; a null err still closes the
            // screen and opens confirmation.
            if(response!=null && response.isSuccess()) {
                fragment.showToast(response.getResponseMessage());
                AppPrefs.saveMenuOrderItems(fragment.parentActivity, null, fragment.menuOrder.getStoreId());
            }
            fragment.closeFragment();

            AppPrefs.expireSuggestionTime(fragment.parentActivity, fragment.menuOrder.getClubId());
            ScreenNavigator.showOrderConfirmation(fragment.parentActivity, (int) fragment.menuOrder.id);
        }

    }
}
