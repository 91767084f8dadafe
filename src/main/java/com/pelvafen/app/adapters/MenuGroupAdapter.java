/*
 * Shows menu groups as rows with a preview image and a name. The list stays empty until setGroups
 * supplies groups; it replaces the held reference and refreshes the view. getView fills an
 * inflated or recycled row from the group at each position.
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

import com.pelvafen.app.model.menu.MenuGroup;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ImageLoader;

import java.util.List;

/**
* Adapter for the menu categories list.
*/
public class MenuGroupAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater layoutInflater;
	private List<MenuGroup> menuGroups;
	private ImageLoader imageLoader;

	public MenuGroupAdapter(Activity activity) {
		this.activity = activity;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setGroups runs.
		return menuGroups == null ? 0 : menuGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return menuGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.menu_categorie_item, null);
		
		ImageView photo = (ImageView) AppUtils.findView(convertView, R.id.preview);
		TextView name = (TextView) AppUtils.findView(convertView, R.id.title);
		
		MenuGroup menuGroup = (MenuGroup) getItem(position);
		// Rows without an image hide the preview with INVISIBLE, which keeps its layout space;
		// visibility is set on both branches, so a recycled row never carries over the last one's
		// state.
		if (menuGroup.getImage() != null && menuGroup.getImage().length() > 0) {
			photo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(menuGroup.getImage(), photo, 200);
		} else {
			photo.setVisibility(View.INVISIBLE);
		}
		
		name.setText(menuGroup.getName());
		
		// Keeps the row view from handling clicks itself, leaving them to the list.
		convertView.setClickable(false);
		
		return convertView;
	}

	public void setGroups(List<MenuGroup> groups) {
		this.menuGroups = groups;
		notifyDataSetChanged();
	}
	
}
