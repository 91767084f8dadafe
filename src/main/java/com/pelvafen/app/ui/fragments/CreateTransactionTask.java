package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.Transaction;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * An asynchronous task which permits handling server response in background
 * task. This task is dedicated to transaction record creation.
 */
class CreateTransactionTask extends AsyncTask<Void, Void, String> {

    /** The fragment for interaction. */
    final DrinksMenuFragment fragment;

    /** The transaction to be sent. */
    private Transaction transaction;

    /**
     * Instantiates a new creates the transaction task.
     * 
     * @param f
     *            The owning fragment.
     * @param trans
     *            The transaction to send.
     */
    private CreateTransactionTask(DrinksMenuFragment f, Transaction trans) {
        fragment = f;
        transaction = trans;
    }

    /**
     * Pre execute. No background task at this state.
     */
    @Override
    protected void onPreExecute() {
    }

    /**
     * Creates the transaction on the server side.
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(Void... args) {
        // Returns null on success or the error message on failure, and onPostExecute branches on
        // that.
        String errDesc = null;

        String token;
        try {
            // The access token is fetched on every run. An APIError from either call ends the work
            // and becomes the message.
            token = APIServicesHelper.getAccessToken(fragment.parentActivity);
            APIServicesHelper.createTransaction(fragment.parentActivity, transaction,
                    token);
        } catch (APIError e) {
            Logger.logException(e);
            errDesc = e.getMessage();
        }

        return errDesc;
    }

    /**
     * Shows the error, or a confirmation once the transaction was sent.
     */
    @Override
    protected void onPostExecute(String errDesc) {

        // A toast is shown in both cases, so every run gives the user feedback.
        if (errDesc != null) {
            fragment.showToast(errDesc);
        } else {
            fragment.showToast("Transaction List updated");
        }
    }
}
