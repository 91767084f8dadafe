/*
 * Lists the user's transactions, fetched from the web API on a background task, and opens a
 * receipt screen when a row is tapped. onResume starts a load only while transactionList is null,
 * and otherwise redraws from the cached list. The refresh listener registered in onAttach reloads
 * on every event. The background step writes transactionList directly, then onPostExecute calls
 * updateUI on the main thread. updateUI either binds a TransactionAdapter to the ListView or shows
 * the no-purchases text. An API error is logged and shown as a toast, and the previous list stays
 * in place.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.TransactionAdapter;
import com.pelvafen.app.model.Transaction;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.List;

public class TransactionsFragment extends BaseFragment {

    TransactionAdapter transactionAdapter;

    /**
     * Null until the first successful load. It is kept across onResume calls, so returning to this
     * screen does not fetch again.
     */
    List<Transaction> transactionList;

    private ListView list;

    private TextView no_records_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity.resetHeaderButtons();
        parentActivity.showMenuButton();

        View rootView = inflater.inflate(R.layout.list_panel, container, false);

        initTitlePanel(rootView, getStringFromActivityContext(R.string.transactions_label));

        list = (ListView) findById(rootView, R.id.main_panel_list);
        no_records_text = (TextView) findById(rootView, R.id.no_records_text);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null list means no load has succeeded yet. An empty list counts as loaded and simply
        // shows the no-records text.
        if (transactionList == null)
            new LoadTransactionsTask().execute();
        else
            updateUI();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each refresh event starts a new task, whether or not another load is still running.
        setRefreshListener(new RefreshListener() {
            @Override
            public void onRefreshEvent() {
                new LoadTransactionsTask().execute();
            }
        });
    }

    final void updateUI()
    {
        // Both a null list and an empty list fall through to the else branch and show the
        // no-purchases message.
        if (transactionList != null && transactionList.size() > 0) {
            // A new adapter is built on each call, so the click listener below reads rows from the
            // adapter that matches the current list.
            transactionAdapter = new TransactionAdapter(parentActivity, transactionList);

            list.setVisibility(View.VISIBLE);
            no_records_text.setVisibility(View.GONE);

            list.setBackgroundResource(R.color.white);

            list.setAdapter(transactionAdapter);

            list.setDivider(new ColorDrawable(Color.GRAY));
            list.setDividerHeight(1);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Transaction transaction = (Transaction) transactionAdapter.getItem(position);
                    if (transaction != null)
                        ScreenNavigator.showTransactionReceipt(parentActivity, transaction);
                }
            });
        }

        else {
            list.setVisibility(View.GONE);
            no_records_text.setVisibility(View.VISIBLE);
            no_records_text.setText(getStringFromActivityContext(R.string.no_purchases));
        }

    }


    final class LoadTransactionsTask extends AsyncTask<Void, Void, String> {



        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String message = null;
            try {
                // Both calls run off the main thread. An APIError from either one skips the
                // assignment, which leaves transactionList as it was.
                String accessToken = APIServicesHelper.getAccessToken(parentActivity);

                transactionList = APIServicesHelper.getTransactions(parentActivity, accessToken);

            }
            catch (APIError apiError) {
                Logger.logException(apiError);
                message = apiError.getMessage();
            }
            // Null means success. A non-null value is the error text that onPostExecute shows.
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            if (message != null)
                showToast(message);

            // Runs after an error too, so a list that is still null shows the no-purchases text.
            updateUI();
        }
    }
}
