/*
 * Sends a password reset request for the address typed into the reset screen, showing a progress
 * dialog meanwhile. onPostExecute dismisses it and shows either the error message in a toast or a
 * confirmation toast followed by finishing the screen.
 */
package com.pelvafen.app.wahoos;

import android.os.AsyncTask;

import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class PasswordResetTask extends AsyncTask<Void, Void, String>{
	
	final PasswordReset resetScreen;
	
	public PasswordResetTask(PasswordReset resetScreen) {
		super();
		this.resetScreen = resetScreen;
	}
	@Override
	protected void onPreExecute() {
		resetScreen.progressDialog = AppUtils.showProgressDialog(resetScreen);
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String error = null;
		try {
			APIServicesHelper.requestPasswordReset(resetScreen.emailField.getText().toString());
		} catch (APIError aex) {
			error = aex.getMessage();
		}
		return error;
	}
	
	@Override
	protected void onPostExecute(String error) {
		// Dismissed before either branch, so the dialog does not outlive the task's result.
		resetScreen.dismissProgress();
		if (error != null) {
			resetScreen.showToast(error);
		} else {
			resetScreen.showToast("Check your email to see further instructions");
			resetScreen.finish();
		}
	}

}
