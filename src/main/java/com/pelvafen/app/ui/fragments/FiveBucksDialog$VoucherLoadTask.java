/*
 * Loads the five-bucks voucher for a FiveBucksDialog off the UI thread. It fetches an access
 * token, then the voucher, and writes the voucher straight into the dialog's parentReward field.
 * The UI-thread callbacks wrap this with an optional progress dialog and then either show an error
 * toast or call updateUI.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class FiveBucksDialog$VoucherLoadTask extends AsyncTask<Void, Void, String> {
	
	final FiveBucksDialog dialog;
	
	public FiveBucksDialog$VoucherLoadTask(FiveBucksDialog dialog) {
		this.dialog = dialog;
	}
	
	protected void onPreExecute() {
        // The progress dialog appears only when the shared static BaseFragment.isRefreshSilent
        // flag is false.
        if ( !BaseFragment.isRefreshSilent )
           dialog.showProgressDialog( dialog.getStringFromActivityContext( R.string.loading ) );
    }

	@Override
	protected String doInBackground(Void... params) {
		// A null result means success, and any APIError message becomes the result.
		String errorMessage = null;
		try
		{
			String m_token = APIServicesHelper.getAccessToken( dialog.parentActivity );
			dialog.parentReward = APIServicesHelper.getFiveBucks( dialog.parentActivity, m_token);
		}
		catch ( APIError e )
		{
			Logger.logException( e );
			errorMessage = e.getMessage(); 
		} 
				
		return errorMessage;
	}
	
	 protected void onPostExecute( String errorMessage ) 
	    {
		 	// This closes the progress dialog on both paths, including when onPreExecute skipped
		 	// it.
		 	dialog.closeProgressDialog();
	        
	        if ( errorMessage != null )
	        {
	        	dialog.showToast( errorMessage );
	        }
	        else
	        {     	
	        	dialog.updateUI();
	        }
	    }
}
