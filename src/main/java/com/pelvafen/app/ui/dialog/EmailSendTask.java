/*
 * Saves a new payment email on the dialog's user, pushes the update to the API, then reloads the
 * user from the server and stores it as the app's current user. Progress is shown before the work
 * and closed after it. A null result means success, so the toast says done and the dialog's
 * fragment closes; an API error message is toasted and the dialog stays open.
 */
package com.pelvafen.app.ui.dialog;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

class EmailSendTask extends AsyncTask<Void, Void, String> {

    private String email;

    final EmailVerifyDialog dialog;

    EmailSendTask(EmailVerifyDialog dialog, String email){
        super();
        this.dialog = dialog;
        this.email = email;
    }

    @Override
    protected void onPreExecute() {
        dialog.showProgressDialog(dialog.getStringFromActivityContext(R.string.sending));
    }

    @Override
    protected String doInBackground(Void... param) {
        return sendEmail(param);
    }

    @Override
    protected void onPostExecute(String result) {
        onEmailSent(result);
    }

    protected String sendEmail(Void... param){

        if (dialog.user != null) {

            // The email is written into the user object before the call, so it stays set locally
            // even if updateUser throws.
            dialog.user.payment_email = email;
            try {
                String auth = APIServicesHelper.getAccessToken(dialog.parentActivity);
                APIServicesHelper.updateUser(dialog.parentActivity, dialog.user, auth);
                dialog.user = APIServicesHelper.getCurrentUser(dialog.parentActivity, auth);
                App app = (App) dialog.parentActivity.getApplication();
                app.setCurrentUser(dialog.user);

            } catch (APIError apiError) {
                return apiError.getMessage();
            }
        }

        return null;
    }

    protected void onEmailSent(String errorMessage) {

        dialog.closeProgressDialog();
        if (errorMessage != null) {
            dialog.showToast(errorMessage);

        } else {
            dialog.showToast("Done", Toast.LENGTH_SHORT);
            dialog.closeFragment();
        }
    }



}
