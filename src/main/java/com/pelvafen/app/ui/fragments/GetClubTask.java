/*
 * Looks up a club from a promo code on a background thread, adds the signed-in user to that club
 * and refreshes the app's cached club list. The task reports back to the PromoCodeDialog that
 * created it. The found club goes into dialog.promoClub, which onPostExecute reads after the work
 * finishes. A null result means success, so the dialog closes, session data reloads and the club
 * screen opens; any other result is shown as a toast.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

final class GetClubTask extends AsyncTask<Void, Void, String> {
	
	final PromoCodeDialog dialog;
	String promo, err = null;
	
	GetClubTask(final PromoCodeDialog dialog, String promoCode) {
		this.dialog = dialog;
		this.promo = promoCode;
	}

	@Override
	protected void onPreExecute(){
		dialog.showProgressDialog(dialog.getStringFromActivityContext(R.string.processing));
	}

	protected String doInBackground(final Void... args) {		   		
		try {
			final String sessionId = APIServicesHelper.getAccessToken(dialog.parentActivity);						
			dialog.promoClub = APIServicesHelper.getClubByPromoCode(dialog.parentActivity, sessionId, promo);					
			if (dialog.promoClub != null && dialog.promoClub.id > 0) {				
				APIServicesHelper.addClubMember(dialog.parentActivity, dialog.promoClub.id, sessionId);
				((App) dialog.parentActivity.getApplication()).setClubs(APIServicesHelper.getClubs(dialog.parentActivity, sessionId));
			} else {
				err = dialog.parentActivity.getString(R.string.wrong_promo);
			}
		} catch (final APIError e) {
			Logger.logException(e);
			return e.getMessage();
		}
		// err stays null on the success path, and that null is what onPostExecute treats as
		// success.
		return err;
	}

    @Override
    protected void onPostExecute(final String error) {
		dialog.closeProgressDialog();
        if (error != null) {
        	dialog.showToast(error);
        }
        else {   
        	dialog.closeFragment();
        	dialog.parentActivity.getUserSession().loadData();
			ScreenNavigator.showClub(dialog.parentActivity, dialog.promoClub);
        }
    }
}
