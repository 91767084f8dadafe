/*
 * Shows reward vouchers as rows with an optional image, a description, a red expiry date and a
 * fixed validity note. filterByRedeemed picks either the redeemed or the unredeemed vouchers from
 * the full list, sorts them in reverse natural order and redraws. The constructor starts with the
 * redeemed vouchers.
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

public class RewardVoucherAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Voucher> allVouchers;
	private List<Voucher> visibleVouchers;
	/**
	 * Mirrors the last filter choice; true keeps only vouchers whose isRedeemed is set.
	 */
	private boolean showRedeemed = false;
	private ClubScreen clubScreen;
	private ItemClickListener itemListener = null;
	
	public RewardVoucherAdapter(ClubScreen clubScreen, List<Voucher> vouchers) {
		this.clubScreen = clubScreen;
		this.allVouchers = vouchers;
		this.inflater = (LayoutInflater) clubScreen
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		filterByRedeemed(true);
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
			view = inflater.inflate(R.layout.reward_item, null);
		}

		final Voucher voucher = (Voucher) getItem(position);
		if (voucher != null) {
			
			ImageView photo = findView(view, R.id.event_photo);
			if (voucher.image_url != null && voucher.image_url.length() != 0) {
				photo.setVisibility(View.VISIBLE);
				// The image is fetched by the screen's web client and sized against the screen
				// width in dp.
				clubScreen.getWebClient().displayImage(voucher.image_url, photo, AppUtils.getScreenWidthDp(clubScreen));
			}else{
				photo.setVisibility(View.GONE);
			}
			
			TextView rewardDesc = findView(view, R.id.reward_desc);
			rewardDesc.setVisibility(View.VISIBLE);
			TextView title = findView(view, R.id.activity_title);
			if(voucher.description != null){
				title.setVisibility(View.VISIBLE);
				title.setText(voucher.description);
			}
			
			TextView added = findView(view, R.id.activity_added);
			if(voucher.expires > 0){
				added.setVisibility(View.VISIBLE);
				added.setTextColor(clubScreen.getResources().getColor(R.color.wahoos_red));
				// expires is in seconds; for example, 2,500,000 times 1000L gives 2,500,000,000 ms
				// without int overflow.
				added.setText("Expires: " 
						+ DateUtils.mediumDateFormat.format(voucher.expires*1000L));
			}else{
				added.setVisibility(View.GONE);
			}
			
			TextView desc = findView(view, R.id.activity_desc);
			desc.setVisibility(View.VISIBLE);
			desc.setText("Valid at participating locations");
			
		}
		return view;
	}

	public void filterByRedeemed(boolean showRedeemed){
		// A new list is built on each call, so filtering never changes the full list.
		visibleVouchers = new ArrayList<Voucher>();
		
		this.showRedeemed = showRedeemed;
		
		// With no source list the new list stays empty, and the method returns before sorting or
		// notifying.
		if(allVouchers == null) {
			return;
		}else{
			for(Voucher voucher : allVouchers){
				if(this.showRedeemed){
					if(voucher.isRedeemed)
						visibleVouchers.add(voucher);
				}else{
					if(!voucher.isRedeemed)
						visibleVouchers.add(voucher);
				}
			}
		}
		// reverseOrder relies on Voucher's natural ordering, so Voucher must be Comparable; the
		// highest-ordered voucher comes first.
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
		// The cast is unchecked, so a mismatched target type fails at the caller's assignment.
		return ((T) view.findViewById(id));
	}
	
}
