/*
 * Lists only the unredeemed vouchers of a given list, sorted in reverse natural order, in a
 * menu-item layout: the name field shows the description, the price field the creation date and
 * the calories field the expiry. loadActiveVouchers rebuilds the visible list and redraws, and the
 * constructor calls it once.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoucherListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Voucher> allVouchers;
	private List<Voucher> visibleVouchers;
	private ClubScreen clubScreen;
	private ItemClickListener itemListener = null;
	
	public VoucherListAdapter(ClubScreen clubScreen, List<Voucher> vouchers) {
		this.clubScreen = clubScreen;
		this.allVouchers = vouchers;
		this.inflater = (LayoutInflater) clubScreen
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		loadActiveVouchers();
	}

	@Override
	public int getCount() {
		return visibleVouchers == null ? 0 : visibleVouchers.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleVouchers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return visibleVouchers.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.menu_sub_item, null);
		}

		// getItem reads the filtered list, so positions count only active vouchers.
		final Voucher voucher = (Voucher) getItem(position);
		if (voucher != null) {
			
			ImageView photo = findView(view, R.id.photo);
			if (voucher.image_url != null && voucher.image_url.length() != 0) {
				photo.setVisibility(View.VISIBLE);
				// Loaded through the screen's web client at the screen width in dp; rows with no
				// URL hide the photo.
				clubScreen.getWebClient().displayImage(voucher.image_url, photo, AppUtils.getScreenWidthDp(clubScreen));
			}else{
				photo.setVisibility(View.GONE);
			}
			
			TextView name = findView(view, R.id.name);
			name.setText(voucher.description);

			TextView price = findView(view, R.id.price);
			// The price field is reused for the creation date, formatted by DateUtils.
			price.setText(DateUtils.formatMediumDate(voucher.created_at));

			// The calories field is reused to show the expiry date; with no expiry it is
			// left empty.
			TextView expires = findView(view, R.id.calories);
			expires.setVisibility(View.VISIBLE);
			if(voucher.expires > 0){
				// expires is in seconds; multiplying by 1000L keeps a large value such as
				// 2,500,000 s (2,500,000,000 ms) in long range.
				expires.setText("Expires: " 
						+ DateUtils.mediumDateFormat.format(voucher.expires*1000L));
			}else{
				expires.setText("");
			}
			
		}
		return view;
	}

	public void loadActiveVouchers(){
		visibleVouchers = new ArrayList<Voucher>();
		
		// A null source leaves the visible list empty, and the method returns before notifying.
		if(allVouchers == null) {
			return;
		}else{
			for(Voucher voucher : allVouchers){
				if(!voucher.isRedeemed)
					visibleVouchers.add(voucher);
			}
		}
		// Sorted by Voucher's natural ordering reversed, so Voucher must be Comparable.
		Collections.sort(visibleVouchers, Collections.reverseOrder());
		notifyDataSetChanged();
	}
	
	/**
	 * Helper function to simplify component findViews code. Uses generics so
	 * that return type casts automatically determined by code.
	 * 
	 * @param view
	 *            Root of view
	 * @param id
	 *            Id of the child view
	 * @return The child view with the given id
	 */
	public final <T> T findView(View view, int id) {
		// The cast is unchecked, so a wrong target type fails at the caller's assignment.
		return ((T) view.findViewById(id));
	}
	
}
