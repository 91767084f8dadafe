/*
 * Asks the API to resend the verification email for the dialog's user on a background thread, with
 * a progress dialog shown before the work and a toast after it. A null result means success;
 * otherwise the string holds the API error message, which is toasted.
 */
package com.pelvafen.app.ui.dialog;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

class EmailResendTask extends AsyncTask<Void, Void, String> {

    final EmailVerifyDialog dialog;

    EmailResendTask(EmailVerifyDialog dialog){
        super();
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        dialog.showProgressDialog(dialog.getStringFromActivityContext(R.string.sending));
    }

    @Override
    protected String doInBackground(Void... param) {
        return resendEmail(param);
    }

    @Override
    protected void onPostExecute(String result) {
        onResendDone(result);
    }

    protected String resendEmail(Void... param){
        // A null user skips the request and returns null, which onResendDone then reports as done.
        if (dialog.user != null) {
            try {
                String auth = APIServicesHelper.getAccessToken(dialog.parentActivity);
                APIServicesHelper.sendVerificationEmail(dialog.parentActivity, auth);


            } catch (APIError apiError) {
                return apiError.getMessage();
            }
        }

        return null;
    }

    protected void onResendDone(String errorMessage) {

        dialog.closeProgressDialog();
        if (errorMessage != null) {
            dialog.showToast(errorMessage);

        } else {
            dialog.showToast("Done", Toast.LENGTH_SHORT);
        }
    }

}
