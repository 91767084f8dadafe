/*
 * Shows transactions as rows with title, merchant, price, recipient, age and a drink icon. The
 * constructor sorts the given list in place in reverse of Transaction's natural ordering. getView
 * fills a reused transaction_item view from the Transaction at that position. Each text field is
 * set on every bind, including the empty case, so recycled rows carry no stale text.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Transaction;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.Collections;
import java.util.List;

public class TransactionAdapter extends BaseAdapter {

	private List<Transaction> transactions;
	
	private LayoutInflater inflater;
	
	private Context context;

	public TransactionAdapter(Context context, List<Transaction> transactions) {
		this.context = context;
		this.transactions = transactions;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (this.transactions != null) {
			// Sorts the caller's list itself, and no copy is made.
			Collections.sort(this.transactions, Collections.reverseOrder());
		}
	}

	@Override
	public int getCount() {
		return transactions != null ? transactions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With no list this returns a boxed 0 rather than a Transaction.
		return transactions != null ? transactions.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the transaction's own id, not its position.
		return transactions != null ? transactions.get(position).id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// No holder is used, so each bind looks up its views again with findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.transaction_item, null);
		}
		
		Transaction transaction = transactions.get(position);
		if (transaction != null) {
			TextView titleView = (TextView)convertView.findViewById(R.id.transaction_title);
			// The literal string "null" is treated like a missing name. A name of "Beer" with left
			// 2 shows "Beer (2 left)".
			if (transaction.name != null && !transaction.name.equals("null")) {
				titleView.setText(transaction.name + " (" + transaction.left + " left)");
			} else {
				titleView.setText("");
			}
			
			TextView merchantView = (TextView)convertView.findViewById(R.id.transaction_merchant);
			// The fixed merchant text is used when either productId or merchantName is missing.
			if (transaction.productId == null || transaction.merchantName == null) {
				merchantView.setText("Any 29 Club");
			} else {
				merchantView.setText(transaction.merchantName);
			}
			 
			if (transaction.totalPrice != null) {
				TextView priceView = (TextView)convertView.findViewById(R.id.transaction_price);
				priceView.setText("Total Price: " + AppUtils.formatCurrency(transaction.totalPrice.doubleValue()));
			} else {
				((TextView)convertView.findViewById(R.id.transaction_price)).setText("");
			}
			
			if (transaction.for_user != null) {
				TextView targetView = (TextView)convertView.findViewById(R.id.transaction_target);
				targetView.setText("For: " + 
						transaction.for_user.getFullName() + " " + 
						DateUtils.formatShortDate(transaction.created_at));
			} else {
				((TextView)convertView.findViewById(R.id.transaction_target)).setText("");
			}
			
			TextView addedView = (TextView)convertView.findViewById(R.id.transaction_added);
			// created_at is scaled by 1000 before describeElapsed, and the L suffix keeps that
			// product in long arithmetic. As an int it would overflow for any value above
			// 2,147,483.
			addedView.setText(DateUtils.describeElapsed(transaction.created_at * 1000L) + "ago");
			
			ImageView iconView = (ImageView)convertView.findViewById(R.id.transaction_icon);
			// Known names map to matching drawables and a null name gets beer_drink. Any other
			// name leaves the icon as it was.
			if (transaction.name != null) {
				if 	("Beer".equals(transaction.name)) {
					iconView.setImageResource(R.drawable.beer_drink);
				} else if ("Wine".equals(transaction.name)) {
					iconView.setImageResource(R.drawable.wine_drink);
				} else if ("Well Drink".equals(transaction.name)) {
					iconView.setImageResource(R.drawable.well_drink);
				} else if ("Cocktail".equals(transaction.name)) {
					iconView.setImageResource(R.drawable.martini_drink);
				} else if ("Shot".equals(transaction.name)) {
					iconView.setImageResource(R.drawable.short_drink);
				}
			} else {
				iconView.setImageResource(R.drawable.beer_drink);
			}
		
		}

		return convertView;
	}
}
