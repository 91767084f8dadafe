/*
 * Charges an order to a new card added to the customer's existing stored profile, with the network
 * work off the UI thread. onPreExecute reads the card details and security code from the
 * fragment's menuOrder. doInBackground posts the order, stores the card as a payment profile under
 * authorizeInfo.customerProfile, charges it, and reports a successful charge to the backend.
 * onPostExecute clears the busy flag and then either shows the error or opens order confirmation.
 * State passes through the owning fragment's fields menuOrder, orderID and authorizeInfo: the
 * background thread writes them and the UI thread reads them afterwards.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.menu.auth.CreateCustomerPaymentProfileRequest;
import com.pelvafen.app.model.menu.auth.CreateCustomerPaymentProfileResponse;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileTransactionRequest;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileTransactionResponse;
import com.pelvafen.app.model.menu.auth.DeleteCustomerPaymentProfileRequest;
import com.pelvafen.app.model.menu.auth.PaymentProfile;
import com.pelvafen.app.model.menu.auth.ProfileTransAuthCapture;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.Calendar;

/**
 * Asynk...add new card for exist payment profile
 *
 */
public class MenuOrderFragment$AddCreditCardTask extends AsyncTask<Void, Void, String> {
    /**
     * Owning fragment; it supplies the order, gateway settings and UI helpers, and receives the
     * posted order id.
     */
    final MenuOrderFragment fragment;

    private PaymentProfile paymentProfile;
    private CreateCustomerPaymentProfileResponse response = null;
    /**
     * Charge result read by onPostExecute to decide whether to clear the saved cart; it stays null
     * when no charge was attempted.
     */
    private CreateCustomerProfileTransactionResponse resp = null;
    private String cardCode;

    public MenuOrderFragment$AddCreditCardTask(MenuOrderFragment fragment){
        this.fragment = fragment;
    }



    @Override
    protected void onPreExecute() {

        // Built on the UI thread before the background work starts, so the card captured is the
        // one entered when the task began.
        paymentProfile = MenuOrderFragment.generatePaymentProfile(fragment.menuOrder);

        cardCode = fragment.menuOrder.getCardCode();

        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.processing));
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String err = null;
        try {
            // Returning a message here ends the task before anything is posted, so no order exists
            // without a security code.
            if (cardCode == null || cardCode.length() == 0) {
                return "Card Security code is empty";
            }
            String accessToken = APIServicesHelper
                    .getAccessToken(fragment.parentActivity);
            // The order is posted before any charge so that its id can serve as the invoice number
            // and line item id.
            fragment.orderID = APIServicesHelper.postOrder(fragment.parentActivity, fragment.menuOrder,
                    accessToken);
            fragment.menuOrder.id = fragment.orderID;

            response = APIServicesHelper
                    .createCustomerPaymentProfile(new CreateCustomerPaymentProfileRequest(
                            fragment.authorizeInfo, paymentProfile,
                            fragment.authorizeInfo.customerProfile.customerProfileId));
            // A rejected payment profile goes to errorCheck; if that throws, the catch below turns
            // its message into the task result.
            if (response.isSuccess()) {


                // This repeats the check at the start, so it never triggers here.
                if (cardCode == null || cardCode.length() == 0) {
                    return "Card Security code is empty";
                }


                String customerProfileIdVal = fragment.authorizeInfo.customerProfile.customerProfileId;
                String customerPaymentProfileId = response.customerPaymentProfileId;

                // With a null payment profile id no charge is made and err stays null, so
                // onPostExecute still closes the screen and opens confirmation.
                if (customerPaymentProfileId != null) {

                    ProfileTransAuthCapture paymentData = fragment.generateProfileTransAuthCapture(
                            customerProfileIdVal, customerPaymentProfileId, cardCode);
                    // Replaces the invoice number set by generateProfileTransAuthCapture with
                    // orderID written as an int.
                    paymentData.invoiceNumber = Integer.toString(fragment.orderID);
                    paymentData.description = fragment.menuOrder.getStoreNumber()+"";

                    CreateCustomerProfileTransactionRequest request2 = new CreateCustomerProfileTransactionRequest(
                            fragment.authorizeInfo, paymentData);
                    resp = APIServicesHelper
                            .createCustomerProfileTransaction(request2);
                    if (resp != null && resp.isSuccess()) {
                        if (resp.transactionResponse != null) {
                            // Carries the app's order id into the transaction record that
                            // postPaymentTransaction sends to the backend.
                            resp.transactionResponse.refTransID = Integer
                                    .toString(fragment.orderID);
                        }
                        fragment.menuOrder.setOrderTime(DateUtils.mediumDateTimeFormat.format(Calendar.getInstance().getTime()));

                        // A new token is fetched for this second backend call instead of reusing
                        // the one from the start of the task.
                        accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
                        APIServicesHelper.postPaymentTransaction(
                                fragment.parentActivity, accessToken,
                                resp.transactionResponse);

                        fragment.updateUserInfo();
                    } else {
                        // A failed charge deletes the payment profile created just above, so the
                        // rejected card does not stay stored on the customer profile.
                        DeleteCustomerPaymentProfileRequest request3 = new DeleteCustomerPaymentProfileRequest(
                                fragment.authorizeInfo, customerProfileIdVal,
                                customerPaymentProfileId);
                        APIServicesHelper
                                .deleteCustomerPaymentProfile(request3);
                        resp.errorCheck();

                    }
                }


            } else {
                response.errorCheck();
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
            // Errors carrying a store phone number open a dialog that can dial it; any other error
            // is shown as a toast.
            if(fragment.isStoreNetworkError(err)){
                fragment.showErrorDialog(err);
            } else {
                fragment.showToast(err);
            }
        } else {
            // The cart is cleared only after a successful charge, yet the screen closes and
            // confirmation opens whenever err is null.
            if(resp!=null && resp.isSuccess()) {
                fragment.showToast(resp.getResponseMessage());
                AppPrefs.saveMenuOrderItems(fragment.parentActivity, null, fragment.menuOrder.getStoreId());
            }
            fragment.closeFragment();

            AppPrefs.expireSuggestionTime(fragment.parentActivity, fragment.menuOrder.getClubId());
            // menuOrder.id was set from orderID in doInBackground, so confirmation shows the
            // posted order.
            ScreenNavigator.showOrderConfirmation(fragment.parentActivity, (int) fragment.menuOrder.id);
        }

    }
}
