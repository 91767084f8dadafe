/*
 * Shows menu orders as simple rows, with the constructor sorting the caller's list in place into
 * the reverse of MenuOrder's natural order. Each row reuses the menu sub-item layout with its
 * photo hidden, the order's update time in the name field and the order name in the price field.
 */
package com.pelvafen.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.R;

import java.util.Collections;
import java.util.List;

public class MenuOrderAdapter extends BaseAdapter {
	private Activity activity;
	private List<MenuOrder> orders;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
 
	public MenuOrderAdapter(Activity activity, List<MenuOrder> orders) {
		this.activity = activity;
		this.orders = orders;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(activity);
		// Requires a non-null list, and the caller's own list is reordered rather than a copy.
		Collections.sort(this.orders, Collections.reverseOrder());

	}

	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the orders' own ids, not positions.
		return orders.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.menu_sub_item, null);

		MenuOrder menuOrder = orders.get(position);

		ImageView photo = (ImageView) vi.findViewById(R.id.photo);
		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView price = (TextView) vi.findViewById(R.id.price);

		photo.setVisibility(View.GONE);
		name.setText(DateUtils.formatLongDateTime((menuOrder.updated_at)));

		price.setText(menuOrder.getName());
		// Padding is given in raw pixels and reapplied on every bind.
		vi.setPadding(10, 10, 10, 10);

		return vi;
	}
}
