/*
 * Creates a new stored customer profile from the entered card and then charges the order against
 * it, with the network work off the UI thread. onPreExecute builds the Profile from menuOrder.
 * doInBackground posts the order, creates the profile, records its id in authorizeInfo and with
 * the backend, and then takes one of two branches. It either adds the card as a separate payment
 * profile and charges that, or charges the first payment profile the gateway returned with the
 * customer profile. A failed charge deletes the payment profile it used; onPostExecute then clears
 * the busy flag and reports the error or opens order confirmation.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.menu.AuthorizeCustomerProfile;
import com.pelvafen.app.model.menu.auth.CreateCustomerPaymentProfileRequest;
import com.pelvafen.app.model.menu.auth.CreateCustomerPaymentProfileResponse;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileRequest;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileResponse;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileTransactionRequest;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileTransactionResponse;
import com.pelvafen.app.model.menu.auth.CreditCard;
import com.pelvafen.app.model.menu.auth.DeleteCustomerPaymentProfileRequest;
import com.pelvafen.app.model.menu.auth.Payment;
import com.pelvafen.app.model.menu.auth.PaymentProfile;
import com.pelvafen.app.model.menu.auth.Profile;
import com.pelvafen.app.model.menu.auth.ProfileTransAuthCapture;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Asynk...generate payment profile and send to authorize.net
 *
 *
 */
public class MenuOrderFragment$CreateProfileTask extends AsyncTask<Void, Void, String> {
    final MenuOrderFragment fragment;

    /**
     * Built in onPreExecute and sent as the create-profile request.
     */
    private Profile profile;
    private CreateCustomerProfileResponse response;
    /**
     * Charge result read by onPostExecute; the local resp in the add-card branch is a separate
     * variable, so only this.resp reaches the UI step.
     */
    private CreateCustomerProfileTransactionResponse resp;
    private String cardCode = null;
    public MenuOrderFragment$CreateProfileTask(MenuOrderFragment fragment){     this.fragment = fragment;    }

    @Override
    protected void onPreExecute() {
        profile = new Profile();
        // Without a current user the merchant customer id becomes "0".
        profile.merchantCustomerId = Long.toString(fragment.getCurrentUser()!=null?fragment.getCurrentUser().id:0);
        profile.email = fragment.menuOrder.getEmail();
        profile.description = fragment.menuOrder.getFirstName() + " "
                + fragment.menuOrder.getLastName();

        profile.paymentProfiles = new PaymentProfile();
        profile.paymentProfiles.customerType = "individual";
        profile.paymentProfiles.billTo = fragment.menuOrder.getBillTo();

        profile.paymentProfiles.payment = new Payment();
        String cardNum = fragment.menuOrder.getCardNum();
        // The expiration string is the year, a dash, then the month, in that order.
        String expirationDate = fragment.menuOrder.getCardYear() + "-"
                + fragment.menuOrder.getCardMonth();
        this.cardCode = fragment.menuOrder.getCardCode();
        profile.paymentProfiles.payment.creditCard = new CreditCard(
                cardNum, expirationDate);
        profile.paymentProfiles.payment.creditCard.cardCode = cardCode;

        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.processing));
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String err = null;
        try {
            // Checked before the order is posted, so no order is created without a security code.
            if (this.cardCode == null || this.cardCode.length() == 0) {
                return "Card Security code is empty";
            }
            String accessToken = APIServicesHelper
                    .getAccessToken(fragment.parentActivity);
            // The order is posted first so that its id can become the invoice number of the
            // charge.
            fragment.orderID = APIServicesHelper
                    .postOrder(fragment.parentActivity, fragment.menuOrder,
                            accessToken);
            fragment.menuOrder.id = fragment.orderID;

            CreateCustomerProfileRequest request = new CreateCustomerProfileRequest(
                    fragment.authorizeInfo, profile);
            response = APIServicesHelper.createCustomerProfile(request);

            // On failure the store's gateway settings are reloaded, and the exception message
            // becomes the task result. If the reloaded settings include a customerProfile, the
            // next startPayment call chooses AddCreditCardTask instead of creating the profile
            // again.
            if (response == null || !response.isSuccess()) {
                fragment.authorizeInfo = APIServicesHelper.getAuthorizeInfo(fragment.parentActivity, fragment.menuOrder.getStoreId(), accessToken);
                throw new Exception(response!=null && response.getResponseMessage()!=null?response.getResponseMessage():"Customer Profile already exists, try to send transaction again to load existing account");
            }


            if (this.cardCode == null || this.cardCode.length() == 0) {
                return "Card Security code is empty";
            }



            // profile created - then add card
            String customerProfileId = response.customerProfileId;
            // A new AuthorizeCustomerProfile replaces any earlier one, so later payments in this
            // fragment see this profile id and take the add-card path.
            fragment.authorizeInfo.customerProfile = new AuthorizeCustomerProfile();
            fragment.authorizeInfo.customerProfile.customerProfileId = customerProfileId;


            if (customerProfileId != null) {
                accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
                // Registers the new customer profile id with the backend; this is skipped when the
                // gateway returned no id.
                APIServicesHelper.postPaymentProfile(fragment.parentActivity, accessToken, customerProfileId);
            }

            List<String> customerPaymentProfileIdList = response.customerPaymentProfileIdList;
            // If the gateway returned no payment profile with the customer profile, the card is
            // added as a separate payment profile and charged; otherwise the first returned id is
            // charged.
            if(customerPaymentProfileIdList==null || customerPaymentProfileIdList.size()<=0) {

                // Rebuilt from menuOrder instead of reusing profile.paymentProfiles, so it has no
                // customerType.
                PaymentProfile paymentProfile = MenuOrderFragment.generatePaymentProfile(fragment.menuOrder);


                // This local resp holds the add-card result and is a separate variable from the
                // field this.resp.
                CreateCustomerPaymentProfileResponse resp = APIServicesHelper
                        .createCustomerPaymentProfile(new CreateCustomerPaymentProfileRequest(
                                fragment.authorizeInfo, paymentProfile,
                                fragment.authorizeInfo.customerProfile.customerProfileId));

                if (resp.isSuccess()) {


                    if (this.cardCode == null || this.cardCode.length() == 0) {
                        return "Card Security code is empty";
                    }


                    String customerProfileIdVal = fragment.authorizeInfo.customerProfile.customerProfileId;
                    String customerPaymentProfileId = resp.customerPaymentProfileId;
                    // A null id ends this branch with no charge and no error, so onPostExecute
                    // still opens confirmation.
                    if (customerPaymentProfileId != null) {

                        ProfileTransAuthCapture paymentData = fragment.generateProfileTransAuthCapture(
                                customerProfileIdVal, customerPaymentProfileId, this.cardCode);
                        // Sets the invoice number to orderID written as an int.
                        paymentData.invoiceNumber = Integer.toString(fragment.orderID);
                        paymentData.description = fragment.menuOrder.getStoreNumber()+"";

                        CreateCustomerProfileTransactionRequest request2 = new CreateCustomerProfileTransactionRequest(
                                fragment.authorizeInfo, paymentData);
                        this.resp = APIServicesHelper
                                .createCustomerProfileTransaction(request2);
                        if (this.resp != null && this.resp.isSuccess()) {
                            if (this.resp.transactionResponse != null) {
                                // Carries the app's order id into the record sent by
                                // postPaymentTransaction.
                                this.resp.transactionResponse.refTransID = Integer
                                        .toString(fragment.orderID);
                            }
                            fragment.menuOrder.setOrderTime(DateUtils.mediumDateTimeFormat.format(Calendar.getInstance().getTime()));

                            accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
                            APIServicesHelper.postPaymentTransaction(
                                    fragment.parentActivity, accessToken,
                                    this.resp.transactionResponse);

                            fragment.updateUserInfo();
                        } else {
                            // After a failed charge only the payment profile created in this
                            // branch is deleted; the customer profile remains.
                            DeleteCustomerPaymentProfileRequest request3 = new DeleteCustomerPaymentProfileRequest(
                                    fragment.authorizeInfo, customerProfileIdVal,
                                    customerPaymentProfileId);
                            APIServicesHelper
                                    .deleteCustomerPaymentProfile(request3);
                            this.resp.errorCheck();
                        }
                    }


                } else {
                    resp.errorCheck();
                }

            } else {


                // Only the first returned payment profile id is charged; any others are ignored.
                String customerPaymentProfileId = customerPaymentProfileIdList.get(0);


                // Here invoiceNumber and description keep the values
                // generateProfileTransAuthCapture derives from menuOrder.id, which was already set
                // to orderID above.
                ProfileTransAuthCapture paymentData = fragment.generateProfileTransAuthCapture(
                        customerProfileId, customerPaymentProfileId, cardCode);

                CreateCustomerProfileTransactionRequest request2 = new CreateCustomerProfileTransactionRequest(
                        fragment.authorizeInfo, paymentData);
                this.resp = APIServicesHelper
                        .createCustomerProfileTransaction(request2);
                if (this.resp != null && this.resp.isSuccess()) {

                    fragment.menuOrder.setOrderTime(DateUtils.mediumDateTimeFormat.format(Calendar.getInstance().getTime()));
                    if (this.resp.transactionResponse != null) {
                        this.resp.transactionResponse.refTransID = Integer
                                .toString(fragment.orderID);
                    }


                    accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
                    APIServicesHelper.postPaymentTransaction(
                            fragment.parentActivity, accessToken,
                            this.resp.transactionResponse);

                    fragment.updateUserInfo();
                } else {
                    // Deletes the payment profile that came with the new customer profile; the
                    // customer profile itself stays.
                    DeleteCustomerPaymentProfileRequest request3 = new DeleteCustomerPaymentProfileRequest(
                            fragment.authorizeInfo, customerProfileId,
                            customerPaymentProfileId);
                    APIServicesHelper
                            .deleteCustomerPaymentProfile(request3);
                    this.resp.errorCheck();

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
        // Cleared whichever way the task ended.
        fragment.isPaymentProcessed = false;
        fragment.closeProgressDialog();
        if (err != null) {
            // Errors are logged before they are shown.
            Logger.logError("OrderApp", err);
            if(fragment.isStoreNetworkError(err)){
                fragment.showErrorDialog(err);
            } else {
                fragment.showToast(err);
            }
        } else {
            // The cart is cleared only after a successful charge; a null err still closes the
            // screen and opens confirmation.
            if(resp!=null && resp.isSuccess()) {
                fragment.showToast(resp.getResponseMessage());
                AppPrefs.saveMenuOrderItems(fragment.parentActivity, null, fragment.menuOrder.getStoreId());
            }
            fragment.closeFragment();

            AppPrefs.expireSuggestionTime(fragment.parentActivity, fragment.menuOrder.getClubId());
            // menuOrder.id holds the posted order id set in doInBackground.
            ScreenNavigator.showOrderConfirmation(fragment.parentActivity, (int) fragment.menuOrder.id);
        }

    }

}
