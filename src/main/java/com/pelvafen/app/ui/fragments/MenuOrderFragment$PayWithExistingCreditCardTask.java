/*
 * Charges an order to a card already stored on the customer's profile, with the network work off
 * the UI thread. The security code is read in onPreExecute. doInBackground checks it and the
 * selected payment profile id, posts the order, charges the stored card, reports a successful
 * charge to the backend and refreshes the current user. Unlike the new-card tasks, a failed charge
 * here deletes no payment profile. onPostExecute clears the busy flag, then reports the error or
 * opens order confirmation.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.menu.auth.CreateCustomerProfileTransactionRequest;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileTransactionResponse;
import com.pelvafen.app.model.menu.auth.ProfileTransAuthCapture;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.Calendar;

/**
 * Asynk...post menuOrder with profile id
 *
 *
 */
public class MenuOrderFragment$PayWithExistingCreditCardTask extends AsyncTask<Void, Void, String> {
    /**
     * Owning fragment; it holds the order, gateway settings and selected payment profile, and
     * receives orderID.
     */
    final MenuOrderFragment fragment;

    private CreateCustomerProfileTransactionResponse resp = null;
    /**
     * Read on the UI thread in onPreExecute and sent with every stored-card charge.
     */
    private String cardCode;

    public MenuOrderFragment$PayWithExistingCreditCardTask(MenuOrderFragment fragment){         this.fragment = fragment;    }

    @Override
    protected void onPreExecute() {
        cardCode = fragment.menuOrder.getCardCode();
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.sending));
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String err = null;
        try {

            // Checked first, so no order is posted without a security code.
            if (cardCode == null || cardCode.length() == 0) {
                return "Card Security code is empty";
            }

            // Needs authorizeInfo.customerProfile to be set; startPayment reaches this task only
            // when menuOrder is not a new card.
            String customerProfileId = fragment.authorizeInfo.customerProfile.customerProfileId;
            String customerPaymentProfileId = fragment.menuOrder
                    .getSelectedCustomerPaymentProfileId();
            // With no selected payment profile id, nothing is posted and an error is returned.
            if (customerPaymentProfileId == null) {
                return "No payment method selected";
            }
            if (customerPaymentProfileId != null) {

                String accessToken = APIServicesHelper
                        .getAccessToken(fragment.parentActivity);
                // The order is posted before the charge so its id can be the invoice number.
                fragment.orderID = APIServicesHelper.postOrder(fragment.parentActivity,
                        fragment.menuOrder, accessToken);
                fragment.menuOrder.id = fragment.orderID;

                ProfileTransAuthCapture paymentData = fragment.generateProfileTransAuthCapture(
                        customerProfileId, customerPaymentProfileId, cardCode);

                // Replaces the invoice number from generateProfileTransAuthCapture with orderID
                // written as an int.
                paymentData.invoiceNumber = Integer.toString(fragment.orderID);
                paymentData.description = fragment.menuOrder.getStoreNumber()+"";

                CreateCustomerProfileTransactionRequest request2 = new CreateCustomerProfileTransactionRequest(
                        fragment.authorizeInfo, paymentData);
                resp = APIServicesHelper
                        .createCustomerProfileTransaction(request2);
                // A null response returns an error, so the flow does not go on to confirmation.
                if (resp == null) {
                    return "No response from payment gateway";
                }
                if (resp != null) {
                    if (resp.isSuccess()) {
                        // The order time is stamped with the current time only after the charge
                        // succeeds.
                        fragment.menuOrder.setOrderTime(DateUtils.mediumDateTimeFormat.format(Calendar.getInstance().getTime()));


                        if (resp.transactionResponse != null) {
                            // Carries the app's order id into the record sent by
                            // postPaymentTransaction.
                            resp.transactionResponse.refTransID = Integer
                                    .toString(fragment.orderID);
                        }
                        accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
                        APIServicesHelper.postPaymentTransaction(
                                fragment.parentActivity, accessToken,
                                resp.transactionResponse);

                        fragment.updateUserInfo();

                    } else {
                        // A rejected charge leaves the posted order in place; if errorCheck
                        // throws, its message becomes the task result.
                        resp.errorCheck();
                    }

                }

            }

        } catch (Exception e) {
            Logger.logException(e);
            err = e.getMessage();
        }
        return err;

    }

    @Override
    protected void onPostExecute(String err) {
        // Cleared on both the error and the success path.
        fragment.isPaymentProcessed = false;
        fragment.closeProgressDialog();
        if (err != null) {
            // Errors carrying a store phone number open a dialog that can dial it; others are
            // shown as a toast.
            if(fragment.isStoreNetworkError(err)){
                fragment.showErrorDialog(err);
            } else {
                fragment.showToast(err);
            }
        } else {
            // The cart is cleared only after a successful charge.
            if(resp!=null && resp.isSuccess()) {
                fragment.showToast(resp.getResponseMessage());
                AppPrefs.saveMenuOrderItems(fragment.parentActivity, null, fragment.menuOrder.getStoreId());
            }
            fragment.closeFragment();

            AppPrefs.expireSuggestionTime(fragment.parentActivity, fragment.menuOrder.getClubId());
            // menuOrder.id was set from orderID before the charge.
            ScreenNavigator.showOrderConfirmation(fragment.parentActivity, (int) fragment.menuOrder.id);
        }

    }
}
