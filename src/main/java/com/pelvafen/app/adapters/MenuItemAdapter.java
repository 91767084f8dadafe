/*
 * Supplies list rows for menu items, each filled with the item's photo, name, formatted price and,
 * when present, its calories. Rows are inflated from menu_sub_item or reused when the list offers
 * one. The item list can be given at construction or swapped later through setItems, which
 * refreshes the attached list.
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

import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ImageLoader;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter {
	
	private Activity activity;

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	private List<MenuItem> items;

	private boolean showCalories = true;
	
	/**
	 * Leaves items null, so getCount reports 0 rows until setItems supplies a list.
	 */
	public MenuItemAdapter(Activity a) {
		activity = a;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(activity);
	}
	
	
	public MenuItemAdapter(Activity a, List<MenuItem> data) {
		activity = a;
		this.items = data;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(activity);
	}
	
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; every field below is rewritten, so nothing from its
		// earlier item stays visible.
		View view = convertView;
		if(view==null) {
			view = inflater.inflate(R.layout.menu_sub_item, null);
		}
		
		ImageView photo = AppUtils.findView(view, R.id.photo);
		
		TextView nameView = AppUtils.findView(view, R.id.name);
		TextView priceView = AppUtils.findView(view, R.id.price);

		TextView caloriesView = AppUtils.findView(view, R.id.calories);
		
		MenuItem item = (MenuItem) getItem(position);
		
		// A null or empty image URL shows the placeholder drawable instead, which also replaces
		// any photo left on a recycled row.
		if(item.getImage() != null && item.getImage().length() > 0) {
			imageLoader.displayImage(item.getImage(), photo, 200);
		} else {
			photo.setImageResource(R.drawable.avatar_bg);
		}
		nameView.setText(item.getName());
		priceView.setText(AppUtils.formatCurrency(item.getPrice()));

		// Calories show only when enabled and the text is non-blank and not exactly "0"; e.g.
		// null, "  " and "0" hide the line, while "250" shows "Calories: 250".
		if(showCalories && item.getCalories()!=null && item.getCalories().trim().length()>0 && !"0".equals(item.getCalories())) {
			caloriesView.setVisibility(View.VISIBLE);
			caloriesView.setText("Calories: " + item.getCalories());
		} else {
			caloriesView.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	public void setItems(List<MenuItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

}
