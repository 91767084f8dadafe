/*
 * Lists menu items, each with a quantity counter, followed by vouchers shown as plain reward rows.
 * Positions below menuItems.size() map to menu items and view type 0; later positions map to
 * vouchers and type 1. The minus and plus buttons and the typed count each change the MenuItem's
 * quantity in place, report the new total to the OnItemsCountChangedListener and redraw the list.
 * A screen can therefore read quantities straight from the items it passed in.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.R;

import java.util.List;

public class MenuCounterAdapter extends BaseAdapter {
	private List<MenuItem> menuItems;
	private List<Voucher> vouchers;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	ClubScreen activity;
	/**
	 * Receives the summed quantity of menu items after each change; may be null.
	 */
	OnItemsCountChangedListener listener;

	public MenuCounterAdapter(ClubScreen activity, List<MenuItem> menuItems,
			List<Voucher> vouchers) {
		this.activity = activity;
		this.menuItems = menuItems;
		this.vouchers = vouchers;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(activity);
	}

	@Override
	public int getCount() {
		return (menuItems == null ? 0 : menuItems.size())
				+ (vouchers != null ? vouchers.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Menu items come first and later positions index vouchers: with 3 items, position 4 is
		// voucher 1. Unlike getCount, this needs menuItems to be non-null.
		if (position < menuItems.size())
			return menuItems.get(position);
		else {
			int i = position - menuItems.size();
			return vouchers.get(i);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return position < menuItems.size() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The position serves as the id, so an entry's id shifts whenever entries before it change.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.menu_item_counter, null);

		ImageView photo = (ImageView) AppUtils.findView(vi, R.id.photo);
		TextView name = (TextView) AppUtils.findView(vi, R.id.name);
		TextView price = (TextView) AppUtils.findView(vi, R.id.price);
		TextView calories = (TextView) AppUtils.findView(vi, R.id.calories);

		final ImageButton btnMinus = (ImageButton) AppUtils.findView(vi,
				R.id.minus_btn);
		final ImageButton btnPlus = (ImageButton) AppUtils.findView(vi,
				R.id.plus_btn);
		EditText txtCount = (EditText) AppUtils.findView(vi, R.id.item_count);

		View counterPanel = AppUtils.findView(vi, R.id.counter_panel);

		// Type 0 rows show the counter; type 1 voucher rows hide it and show a name, a reward
		// label and an image.
		int type = getItemViewType(position);
		if (type == 0) {
			counterPanel.setVisibility(View.VISIBLE);
			MenuItem menuItem = (MenuItem) getItem(position);
			// The watcher left on this recycled view by its previous bind is removed first so
			// setting text here does not fire it.
			TextWatcher oldWatcher = (TextWatcher) txtCount.getTag(R.id.item_count);
			if (oldWatcher != null)
				txtCount.removeTextChangedListener(oldWatcher);
			txtCount.setText("" + menuItem.getQuantity());

			if (menuItem.getImage() != null && menuItem.getImage().length() > 0) {
				imageLoader.displayImage(menuItem.getImage(), photo, 200);
			} else {
				photo.setImageResource(R.drawable.avatar_bg);
			}

			name.setText(menuItem.getName());
			price.setText(AppUtils.formatCurrency(menuItem.getTotalPrice()));

			// Handlers re-read the item by position at click time; minus lowers the quantity but
			// never below 0.
			btnMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MenuItem menuItem = (MenuItem) getItem(position); 
					menuItem.setQuantity(menuItem.getQuantity() - 1);

					if (menuItem.getQuantity() < 0) {
						menuItem.setQuantity(0);
					}

					updateButtons(menuItem, btnMinus, btnPlus);

					if (listener != null)
						listener.onItemsCountChanged(getTotalQuantity());
					
					notifyDataSetChanged();
				}
			});

			// Plus uses a cap of 100, or the item's own maximum when that is between 1 and 99. It
			// increments only while the new value stays below the cap, so with a maximum of 5 the
			// quantity stops at 4.
			btnPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MenuItem menuItem = (MenuItem) getItem(position);
					int maxNumber = 100;
					if (menuItem.getMaxNumber() > 0
							&& menuItem.getMaxNumber() < 100)
						maxNumber = menuItem.getMaxNumber();

					if (menuItem.getQuantity() + 1 < maxNumber)
						menuItem.setQuantity(menuItem.getQuantity() + 1);
					updateButtons(menuItem, btnMinus, btnPlus);
					if (listener != null)
						listener.onItemsCountChanged(getTotalQuantity());
					
					notifyDataSetChanged();
				}
			});

			updateButtons(menuItem, btnMinus, btnPlus);

			// Typed text sets the quantity directly. Unparsable text, including an empty field,
			// shows a toast and counts as 0, and values above the item's maximum, or above 99 when
			// it has none, are cut to that maximum. An item maximum over 100 is honoured here:
			// typing 150 with a maximum of 200 keeps 150.
			TextWatcher watcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					MenuItem menuItem = (MenuItem) getItem(position);
					int q = 0;
					try {
						q = Integer.parseInt(s.toString());
					} catch (Exception e) {
						activity.showToast("Quantity must be a number");
					}

					int maxNumber = 99;
					if (menuItem.getMaxNumber() > 0)
						maxNumber = menuItem.getMaxNumber();

					menuItem.setQuantity(q > maxNumber ? maxNumber : q);
					if (listener != null)
						listener.onItemsCountChanged(getTotalQuantity());
					notifyDataSetChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			txtCount.addTextChangedListener(watcher);
			// Saves the watcher on the view so the next bind of this recycled view can detach it
			// before setting text.
			txtCount.setTag(R.id.item_count, watcher);

			if (menuItem.getCalories() != null
					&& menuItem.getCalories().trim().length() > 0) {
				calories.setVisibility(View.VISIBLE);
				calories.setText("Calories: " + menuItem.getCalories());
			} else {
				calories.setVisibility(View.GONE);
			}

			// The background is set on every bind because views are recycled: gray for a positive
			// quantity, white otherwise.
			if (menuItem.getQuantity() > 0)
				vi.setBackgroundResource(R.drawable.gray);
			else
				vi.setBackgroundResource(R.drawable.white);
		} else {
			Voucher voucher = (Voucher) getItem(position);
			counterPanel.setVisibility(View.GONE);
			name.setText(voucher.description);
			price.setText(activity.getString(R.string.reward));

			if (voucher.image_url != null && voucher.image_url.length() > 0) {
				imageLoader.displayImage(voucher.image_url, photo, 200);
			} else {
				photo.setImageResource(R.drawable.avatar_bg);
			}
		}

		return vi;
	}

	/**
	 * Minus is active only above 0. Plus uses the same cap as the plus handler: it is enabled
	 * below the cap minus 1 and clickable below the cap. With the default cap of 100 it shows
	 * disabled from 99, the highest value plus can reach.
	 */
	final void updateButtons(MenuItem menuItem, View btnMinus, View btnPlus) {
		btnMinus.setEnabled(menuItem.getQuantity() > 0);
		btnMinus.setClickable(menuItem.getQuantity() > 0);

		int maxNumber = 100;
		if (menuItem.getMaxNumber() > 0 && menuItem.getMaxNumber() < 100)
			maxNumber = menuItem.getMaxNumber();

		btnPlus.setEnabled(menuItem.getQuantity() < maxNumber - 1);
		btnPlus.setClickable(menuItem.getQuantity() < maxNumber);
	}

	/**
	 * Sums quantities of menu items only, so vouchers never count; requires menuItems to be
	 * non-null.
	 */
	public int getTotalQuantity() {
		int quantity = 0;
		for (MenuItem menuItem : menuItems) {
			quantity += menuItem.getQuantity();
		}
		return quantity;
	}

	/**
	 * Gives every item at 0 a quantity of 1, leaves items already above 0 as they are, then
	 * reports the new total.
	 */
	public void selectAll() {
		if (menuItems != null) {
			for (MenuItem menuItem : menuItems) {
				if (menuItem.getQuantity() == 0)
					menuItem.setQuantity(1);
			}
		}

		if (listener != null)
			listener.onItemsCountChanged(getTotalQuantity());
		notifyDataSetChanged();
	}

	/**
	 * Sets every quantity to 0, so the listener is told 0.
	 */
	public void clearAll() {
		if (menuItems != null) {
			for (MenuItem menuItem : menuItems) {
				menuItem.setQuantity(0);
			}
		}

		if (listener != null)
			listener.onItemsCountChanged(getTotalQuantity());
		
		notifyDataSetChanged();
	}

	public void setListener(OnItemsCountChangedListener listener) {
		this.listener = listener;
	}
}
