/*
 * Displays an order as item rows followed by one totals row, which is a placeholder MenuItem with
 * id -1. The constructor and setItems run the same sequence: merge duplicates into a new list, add
 * the placeholder, sort by descending id so the placeholder lands last, then recompute the
 * subtotal, refresh and notify the listener. Edit and delete buttons hand off to small listener
 * classes; a delete goes through a confirmation dialog whose action edits items and saves it.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.model.menu.MenuOrderItemBase;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.fragments.TwoButtonsDialog;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class OrderSummaryAdapter extends BaseAdapter {
	/**
	 * taxRate is a fraction applied to the subtotal; it stays 0, and taxes show zero, until
	 * setTaxRate is called.
	 */
	private double subtotal = 0, taxRate = 0;
	private boolean editable = true;
	private boolean darkTheme = false;
	/**
	 * Package-visible so the delete action can edit and save it; after construction it is a list
	 * this adapter built, not the caller's.
	 */
	ArrayList<MenuItem> items;
	int clubId;
	private OnItemsListChangedListener listener;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	ClubScreen activity;
	
	public OrderSummaryAdapter(ClubScreen activity, ArrayList<MenuItem> items, int clubId) {
		this.activity = activity; 
		this.clubId = clubId;
		this.items = items;
		layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(activity);
		// Order matters: merging must come before the placeholder is added, and the totals must
		// see the final list.
		mergeDuplicateItems();
		addPlaceholderItem();
		recalculateTotals();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
	public int getViewTypeCount() {
    	return 2;
    }
    
    @Override
	public int getItemViewType(int position) {
    	// Negative ids select the totals layout.
    	return ((MenuItem) getItem(position)).id < 0 ? 1 : 0;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is chosen only when a row is inflated, so a later darkTheme change reaches
		// only newly inflated totals rows.
		if (convertView == null) {
			if (getItemViewType(position) == 0)
				convertView = layoutInflater.inflate(R.layout.menu_sub_item_added, null);
			else
				if (darkTheme)	
					convertView = layoutInflater.inflate(R.layout.menu_sub_items_total_drk, null);
				else
					convertView = layoutInflater.inflate(R.layout.menu_sub_items_total, null);
		}
		
		if (getItemViewType(position) == 0) {
			MenuItem menuItem = (MenuItem) getItem(position);
			
			ImageView photo = ((ImageView) convertView.findViewById(R.id.photo));
			ImageView loyaltyStar = ((ImageView) convertView.findViewById(R.id.loyalty_star));
			TextView count = ((TextView) convertView.findViewById(R.id.item_count));
			TextView name = ((TextView) convertView.findViewById(R.id.name));
			TextView details = ((TextView) convertView.findViewById(R.id.details));
			TextView price = ((TextView) convertView.findViewById(R.id.price));
			View edit = convertView.findViewById(R.id.edit);
			View delete = convertView.findViewById(R.id.delete);
			View editPanel = convertView.findViewById(R.id.edit_panel);
			
			imageLoader.displayImage(menuItem.getImage(), photo, 200);
			name.setText(menuItem.getName());
			if (menuItem.getItemType() != 2)
				count.setVisibility(View.VISIBLE);
			else
				count.setVisibility(View.GONE);
			count.setText("" + menuItem.getQuantity());
			details.setText(menuItem.getDescription());
			price.setText(menuItem.getTotalPriceFormatted());
			
			if (menuItem.isLoyaltyReward()) {
				loyaltyStar.setVisibility(View.VISIBLE);
			} else {
				loyaltyStar.setVisibility(View.GONE);
			}
			
			if (editable) {
				editPanel.setVisibility(View.VISIBLE);
				edit.setOnClickListener(new EditItemClickListener(this, menuItem));
				// New listeners on every bind keep a recycled row acting on its current item and
				// position.
				delete.setOnClickListener(new DeleteItemClickListener(this, position));
			} else {
				editPanel.setVisibility(View.GONE);
			}
			
		} else {
			TextView foodAndBeverage = ((TextView) convertView.findViewById(R.id.food_and_beverage));
			TextView taxes = ((TextView) convertView.findViewById(R.id.taxes));
			TextView total = ((TextView) convertView.findViewById(R.id.total));
			foodAndBeverage.setText(getSubtotalFormatted());
			// Tax is subtotal times rate: a 20.00 subtotal at rate 0.08 shows 1.60 tax and a 21.60
			// total.
			taxes.setText(AppUtils.formatCurrency(getSubtotal()*taxRate));
			total.setText(AppUtils.formatCurrency(getSubtotal() + (getSubtotal()*taxRate)));
		}
		
		return convertView;
	}

	// Data methods
	private void mergeDuplicateItems() {
		// Keeps the first occurrence of each item in its original order; two equal entries with
		// quantities 1 and 2 become one entry of 3. A null or empty input yields an empty list,
		// not null.
		ArrayList<MenuItem> result = new ArrayList<MenuItem>();
		if (items != null && items.size() > 0) {
			for (MenuItem item : items) {
				// Duplicates are found through MenuItem.equals; each repeat adds its own quantity to
				// a copy of the first, so the caller's items keep theirs.
				if (result.contains(item)) {
					int index = result.indexOf(item);
					if (index >= 0) {
						MenuItem merged = new Gson().fromJson(new Gson().toJson(result.get(index)), MenuItem.class);
						merged.setQuantity(merged.getQuantity()+item.getQuantity());
						result.set(index, merged);
					}
				} else {
					result.add(item);
				}
			}
		}
		items = result;
	}

	// the placeholder (id -1) is the row showing the totals
	private void addPlaceholderItem() {
		// An empty order gets no placeholder, so it shows no totals row.
		if (items != null && items.size() > 0 && !hasPlaceholderItem()) {
			MenuItem placeholder = new MenuItem();
			placeholder.id = -1;
			items.add(placeholder);
		}
		// Ids 12, 5 and -1 end up in that order.
		if (items != null)
			Collections.sort(items, Collections.reverseOrder(new ItemIdComparator(this)));
	}

	private boolean hasPlaceholderItem() {
		if (items != null) {
			for (MenuItem item : items) {
				if (item.id == -1) {
					return true;
				}
			}
		}
		return false;
	}
	
	final void recalculateTotals() {
		subtotal = 0;
		if (items != null && items.size() > 0) {
			for (MenuOrderItemBase item : items) {
				// Only ids above zero are priced, which leaves out the placeholder.
				if (item.id > 0)
					subtotal += item.getTotalPrice();
			}
		}
		notifyDataSetChanged();
		// The count includes the totals row, so two items report 3.
		if (listener != null) 
			listener.onItemsListChanged(getCount());
	}

	// public interface
	public void setItems(ArrayList<MenuItem> items) {
		// The list passed in is not reordered, because merging builds a new one.
		this.items = items;
		mergeDuplicateItems();
		addPlaceholderItem();
		recalculateTotals();
	}
	
	public double getSubtotal() {
		return subtotal;
	}
	
	public String getSubtotalFormatted() {
		return AppUtils.formatCurrency(getSubtotal());
	}
	
	public void setListener(OnItemsListChangedListener listener) {
		this.listener = listener;
	}
	
	void confirmDelete(final int position) {
		// The left button confirms and the right cancels; each handler is given the dialog so it
		// can dismiss it, and the confirm handler removes whatever item is at this index when it
		// runs.
		final TwoButtonsDialog dialog = TwoButtonsDialog.newInstance("Are you sure you want to delete item '" + items.get(position).getName() + "' ?", 
				activity.getString(R.string.confirm_label), activity.getString(R.string.cancel_label));
		dialog.show(activity.getSupportFragmentManager(), "TwoButtonsPopup");
		dialog.setOnLeftButtonClickEvent(new ConfirmDeleteAction(this, dialog, position));
		dialog.setOnRightButtonClickEvent(new CancelDeleteAction(this, dialog));
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	
	public void setDarkTheme(boolean darkTheme) {
		this.darkTheme = darkTheme;
	}
	
	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}
}
