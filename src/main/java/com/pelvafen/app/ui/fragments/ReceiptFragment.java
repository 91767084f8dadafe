/*
 * Shows a receipt for either a voucher or a transaction. onCreateView restores any saved voucher
 * and ids, inflates the receipt layout and caches every view reference. onResume then renders at
 * once through fillUIFields when a Voucher or Transaction object is held. When only a positive id
 * is known, it starts LoadVoucherTask instead, which fetches the voucher off the main thread into
 * currentVoucher and calls fillUIFields when done. onSaveInstanceState stores the voucher and both
 * ids, but not the transaction, so a recreated fragment either renders the saved voucher or
 * repeats the load from the ids.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.Transaction;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class ReceiptFragment extends BaseFragment {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String TRANSACTION_ID_KEY = "TRANSACTION_ID_KEY";
	private static final String VOUCHER_ID_KEY = "VOUCHER_ID_KEY";
	private static final String VOUCHER_KEY = "VOUCHER_KEY";

	private LinearLayout redeem_panel;
	private LinearLayout voucher_info;

	private TextView title;
	private ImageView product_icon;

	private TextView purchased_by;
	private TextView purchased_time;
	private TextView product_name;
	private TextView product_price;
	private TextView product_expiration_date;
	private TextView product_description;
	private TextView product_total_price;
	private TextView product_count;
	private TextView payment_method;
	private TextView voucher_number;
	private TextView merchant_name;
	private TextView merchant_street;
	private TextView merchant_city;
	private TextView redeemed_by;
	private TextView redeemed_time;
	private Button redeem_btn;

	/**
	 * -1 means no id; onResume and LoadVoucherTask act on an id only when it is above 0.
	 */
	int transactionId = -1;
	/**
	 * Rendered only when currentVoucher is null, because fillUIFields checks the voucher first.
	 */
	Transaction currentTransaction;

	int currentVoucherId = -1;
	Voucher currentVoucher;

	public ReceiptFragment() {
		super();
	}

	/**
	 * Objects given to these constructors are not put in an arguments bundle; only the voucher and
	 * the ids reach the saved state.
	 */
	public ReceiptFragment(Transaction transaction){
		this.currentTransaction = transaction;
	}

	public ReceiptFragment(Voucher voucher){
		this.currentVoucher = voucher;
	}

	public ReceiptFragment(int voucherId) {
		super();
		this.currentVoucherId = voucherId;
	}

	/**
	 * When both ids are given, LoadVoucherTask looks the voucher up by transactionId and ignores
	 * voucherId.
	 */
	public ReceiptFragment(int voucherId, int transactionId) {
		super();
		this.currentVoucherId = voucherId;
		this.transactionId = transactionId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved values overwrite whatever the constructor set, including resetting the ids to
		// their saved -1 defaults.
		if (savedInstanceState != null) {
			currentVoucher = (Voucher) savedInstanceState.getSerializable(VOUCHER_KEY);
			currentVoucherId = savedInstanceState.getInt(VOUCHER_ID_KEY);
			transactionId = savedInstanceState.getInt(TRANSACTION_ID_KEY);
		}
		View rootView = inflater.inflate(R.layout.receipt, container, false);

		// The title panel always shows the transactions label, whichever kind of receipt is
		// displayed.
		initTitlePanel(rootView, getStringFromActivityContext(R.string.transactions_label));

		parentActivity.resetHeaderButtons();
		parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);

		title = (TextView) findById(rootView, R.id.title);
		product_icon = (ImageView) findById(rootView, R.id.product_icon);
		product_total_price = (TextView) findById(rootView, R.id.product_total_price);
		product_count = (TextView) findById(rootView, R.id.product_count);
		payment_method = (TextView) findById(rootView, R.id.payment_method);

		voucher_number = (TextView) findById(rootView, R.id.voucher_number);
		merchant_name = (TextView) findById(rootView, R.id.merchant_name);
		merchant_street = (TextView) findById(rootView, R.id.merchant_street);
		merchant_city = (TextView) findById(rootView, R.id.merchant_city);

		redeemed_time = (TextView) findById(rootView, R.id.redeemed_time);
		purchased_time = (TextView) findById(rootView, R.id.purchased_time);
		redeemed_by = (TextView) findById(rootView, R.id.redeemed_by);
		purchased_by = (TextView) findById(rootView, R.id.purchased_by);

		voucher_info =  (LinearLayout) findById(rootView, R.id.voucher_info);
		redeem_panel =  (LinearLayout) findById(rootView, R.id.redeem_panel);
		redeem_btn =  (Button) findById(rootView, R.id.redeem_btn);

		product_name = (TextView) findById(rootView, R.id.product_name);
		product_price = (TextView) findById(rootView, R.id.product_price);
		product_expiration_date = (TextView) findById(rootView,R.id.product_expiration_date);
		product_description = (TextView) findById(rootView,R.id.product_description);


		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Held objects take priority over ids, so no request is made when one is present; with
		// neither an object nor a positive id, nothing is filled.
		if (currentVoucher != null || currentTransaction != null) {
			fillUIFields();
		} else if (transactionId > 0 || currentVoucherId > 0) {
			new LoadVoucherTask().execute();
		}
	}

	/**
	 * Renders the voucher if one is held, otherwise the transaction. Icons are matched to the
	 * product name case-insensitively; any other name keeps the layout's default icon.
	 */
	final void fillUIFields(){
		if(currentVoucher != null){
			if ("beer".equalsIgnoreCase(currentVoucher.name)) {
				product_icon.setImageResource(R.drawable.beer_drink);
			} else if ("wine".equalsIgnoreCase(currentVoucher.name)) {
				product_icon.setImageResource(R.drawable.wine_drink);
			} else if ("well drink".equalsIgnoreCase(currentVoucher.name)) {
				product_icon.setImageResource(R.drawable.well_drink);
			} else if ("cocktail".equalsIgnoreCase(currentVoucher.name)) {
				product_icon.setImageResource(R.drawable.martini_drink);
			} else if ("shot".equalsIgnoreCase(currentVoucher.name)) {
				product_icon.setImageResource(R.drawable.short_drink);
			}

			product_name.setText(currentVoucher.name);

			// -1 marks a voucher without expiration date
			if (currentVoucher.expires == -1L) {
				product_expiration_date.setText(getStringFromActivityContext(R.string.no_expiration_date));
			} else {
				// expires is treated as seconds and multiplied by 1000 to give the milliseconds
				// passed to describeElapsed.
				product_expiration_date.setText("Expires in: " + DateUtils.describeElapsed(currentVoucher.expires*1000));
			}

			// A null productId means the price applies across the bar ("All bar price: ...").
			// Otherwise the merchant's bar name prefixes it, falling back to "Bar", e.g. no
			// merchant gives "Bar price: " plus the formatted unit price.
			product_price.setText(currentVoucher.productId == null
					?"All bar price: "+AppUtils.formatCurrency(currentVoucher.unitPrice.doubleValue())
					:(currentVoucher.merchant!=null?currentVoucher.merchant.barname:"Bar") +" price: "+AppUtils.formatCurrency(currentVoucher.unitPrice.doubleValue()));

			
			product_total_price.setText(AppUtils.formatCurrency(currentVoucher.totalPrice.doubleValue()));

			// The literal text "null", in any case, is treated as a missing description and the
			// view is cleared.
			if (currentVoucher.description != null && !currentVoucher.description.equalsIgnoreCase("null")) {
				product_description.setText(currentVoucher.description);
			} else {
				product_description.setText("");
			}

			voucher_number.setText(currentVoucher.voucher_number);

			// The redeem action is wired only for status 0 vouchers addressed to the current user.
			// A voucher without a recipient is not wired for redeeming.
			if(currentVoucher.status == 0 && currentVoucher.for_user != null && currentVoucher.for_user.id == getCurrentUser().id){
				redeem_btn.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The app steps back from this receipt before opening the voucher screen
						// for the same voucher object.
						stepBackFragment();
						ScreenNavigator.showVoucher(parentActivity, currentVoucher);
						
					}
				});
			}
			
			// Any quantity above 1 gets the plural with a colon, e.g. 3 gives "3 drinks:"; 1 or 0
			// give "1 drink" or "0 drink".
			product_count.setText(currentVoucher.quantity > 1 ? currentVoucher.quantity + " drinks:"
					: currentVoucher.quantity + " drink");

			// When the sender or creation time is absent, these views keep whatever text the
			// layout gives them.
			if(currentVoucher.from_user != null) purchased_by.setText(currentVoucher.from_user.getFullName());
			if(currentVoucher.created_at > 0) purchased_time.setText(getStringFromActivityContext(R.string.purchase_date)+ " "+DateUtils.formatShortDate(currentVoucher.created_at));




			// The merchant rows are made visible only when a merchant exists; otherwise they keep
			// the layout's visibility.
			if(currentVoucher.merchant!=null){
				merchant_name.setVisibility(View.VISIBLE);
				merchant_name.setText(currentVoucher.merchant.barname);
				merchant_street.setVisibility(View.VISIBLE);
				merchant_street.setText(currentVoucher.merchant.street);
				merchant_city.setVisibility(View.VISIBLE);
				merchant_city.setText(currentVoucher.merchant.city);

			}

			// A redemption time of 0 or less leaves the redeemed-time view hidden as laid out.
			if(currentVoucher.redemedTime > 0L ) {
				redeemed_time.setVisibility(View.VISIBLE);
				redeemed_time.setText(DateUtils.formatShortDateTime(currentVoucher.redemedTime));
			}
			if(currentVoucher.for_user != null) redeemed_by.setText(currentVoucher.for_user.getFullName());

		}else if(currentTransaction!=null){
			if ("beer".equalsIgnoreCase(currentTransaction.name)) {
				product_icon.setImageResource(R.drawable.beer_drink);
			} else if ("wine".equalsIgnoreCase(currentTransaction.name)) {
				product_icon.setImageResource(R.drawable.wine_drink);
			} else if ("well drink".equalsIgnoreCase(currentTransaction.name)) {
				product_icon.setImageResource(R.drawable.well_drink);
			} else if ("cocktail".equalsIgnoreCase(currentTransaction.name)) {
				product_icon.setImageResource(R.drawable.martini_drink);
			} else if ("shot".equalsIgnoreCase(currentTransaction.name)) {
				product_icon.setImageResource(R.drawable.short_drink);
			}

			// A transaction has no single voucher, so the voucher block and unit price row are
			// hidden and the description shows the recipient list instead.
			voucher_info.setVisibility(View.GONE);
			product_name.setText(currentTransaction.name);
			product_price.setVisibility(View.GONE);
			product_total_price.setText(AppUtils.formatCurrency(currentTransaction.totalPrice.doubleValue()));

			product_description.setVisibility(View.VISIBLE);
			product_description.setText("Recipients: "+getRecipientsList());
			product_count.setText(currentTransaction.quantity > 1 ? currentTransaction.quantity + " drinks:"
					: currentTransaction.quantity + " drink");

			if(currentTransaction.created_at > 0) purchased_time.setText(getStringFromActivityContext(R.string.purchase_date)+ " "+DateUtils.formatShortDate(currentTransaction.created_at));
			// -1 marks no expiration; any other value is shown as a day count, e.g. 30 gives
			// "Expires in: 30 days".
			if(currentTransaction.experation_date == -1) {
				product_expiration_date.setText(getStringFromActivityContext(R.string.no_expiration_date));
			} else {
				product_expiration_date.setText("Expires in: " + currentTransaction.experation_date + " days");
			}

			// Redeem is wired only while drinks are left and the transaction's for_user is the
			// current user; it opens the voucher through its voucher_id.
			if(currentTransaction.left > 0 && currentTransaction.for_user != null && currentTransaction.for_user.id == getCurrentUser().id){
				redeem_btn.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						stepBackFragment();
						ScreenNavigator.showVoucherById(parentActivity, currentTransaction.voucher_id);
						
					}
				});
			}
		}
	}

	/**
	 * Joins the recipients' full names, writing "Me" for the current user. The second-to-last name
	 * is followed by " & " and earlier ones by ", ", each with a space added on both sides. Three
	 * users A, current, C give "A ,  Me  &  C". A null or empty list gives "".
	 */
	private String getRecipientsList(){

		StringBuilder builder = new StringBuilder();
		if( currentTransaction!= null && currentTransaction.for_users!=null){
			for(int i = 0;i<currentTransaction.for_users.size();i++){
				if(currentTransaction.for_users.get(i).id != getCurrentUser().id){
					builder.append(currentTransaction.for_users.get(i).getFullName());
				}else{
					builder.append("Me");
}
				if(i == currentTransaction.for_users.size()-2){
					builder.append(" ").append(" & ").append(" ");
				}else if( i < currentTransaction.for_users.size()-2){
					builder.append(" ").append(", ").append(" ");
				}
				
			}
		}
		
		return builder.toString();
	}


	/**
	 * Runs the voucher request in doInBackground and hands either the error message or null to
	 * onPostExecute. onPostExecute calls fillUIFields even after a failure, so the screen stays
	 * blank if no voucher or transaction is held.
	 */
	final class LoadVoucherTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(getStringFromActivityContext(R.string.loading));
		}

		@Override
		protected String doInBackground(Void... params) {
			try{
				String token = APIServicesHelper.getAccessToken(parentActivity);
				// The transaction id is checked first; if neither id is positive, no request is
				// made and null is returned.
				if(transactionId>0){
					currentVoucher = APIServicesHelper.getVoucherByTransaction(parentActivity, transactionId, token);
				}else if(currentVoucherId>0){
					currentVoucher = APIServicesHelper.getVoucher(parentActivity, currentVoucherId, token);
				}
				
			} catch( APIError ex) {
				Logger.logException(ex);
				// Only APIError is caught here; its message becomes the toast text in
				// onPostExecute.
				return ex.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			// The dialog is closed before any toast so it does not cover the message.
			closeProgressDialog();
			if (error != null) {
				showToast(error);
			}
			
			fillUIFields();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// currentVoucher may be null here; onCreateView then restores null and onResume falls back
		// to the ids.
		outState.putSerializable(VOUCHER_KEY, currentVoucher);
		outState.putInt(VOUCHER_ID_KEY, currentVoucherId);
		outState.putInt(TRANSACTION_ID_KEY, transactionId);
	}
}
