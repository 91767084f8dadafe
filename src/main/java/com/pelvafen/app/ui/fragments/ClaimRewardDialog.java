/*
 * Fragment showing a claimed voucher with Redeem Now and Close buttons. getInstance stores the
 * voucher as a Serializable argument. onCreateView reads it back and binds the views. onResume
 * fills them on every resume. Redeem Now closes this fragment and, for an unredeemed voucher,
 * opens a QR code dialog. Close opens the Home menu item.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

public class ClaimRewardDialog extends BaseFragment  {
	
	final private static String REWARD_OBJ = "REWARD_OBJ";
	
	Voucher parentReward;
	
	private View dialog_panel;
	private ImageView voucher_pic;
	private TextView voucher_title, voucher_note, voucher_desc, voucher_expires;
	private Button view_voucher_btn, redeem_later_btn;


	public static ClaimRewardDialog getInstance(Voucher parentReward) {
		ClaimRewardDialog fragment = new ClaimRewardDialog();
		Bundle bundle = new Bundle();
		// Kept in arguments rather than a field so it survives fragment recreation.
		bundle.putSerializable(REWARD_OBJ, parentReward);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if(args != null) {
			parentReward = (Voucher) args.getSerializable(REWARD_OBJ);
		}
		View fragment = inflater.inflate(R.layout.reward_dialog, container, false);
		
		dialog_panel = findById(fragment, R.id.dialog_panel);
		
		voucher_pic = findById(fragment, R.id.voucher_pic);
		voucher_title = findById(fragment, R.id.voucher_title);
		voucher_note = findById(fragment, R.id.voucher_note);
		voucher_desc = findById(fragment, R.id.voucher_desc);
		voucher_expires = findById(fragment, R.id.voucher_expires);

		view_voucher_btn = findById(fragment, R.id.view_voucher_btn);
		redeem_later_btn = findById(fragment, R.id.redeem_later_btn);
		// Close is wired at creation, but Redeem Now only in updateUI, so it stays inert when no
		// voucher is present.
		redeem_later_btn.setOnClickListener(new RedeemLaterClickListener(this));
		
		return fragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(parentReward != null) {
			// The views are refilled on each resume, which includes the direct onResume call from
			// closeFragmentAndUpdatePrev.
			updateUI();
		}
	}
	
	private void updateUI() {
		if(parentReward != null) {
			voucher_title.setText("Congrats! You have claimed a reward.");
			voucher_note.setVisibility(View.GONE);
			dialog_panel.setVisibility(View.VISIBLE);
			voucher_desc.setText(parentReward.description);
			if(parentReward.expires > 0) {
				voucher_expires.setVisibility(View.VISIBLE);
				// expires is in seconds and becomes milliseconds through 1000L, computed as long.
				// For example, 1,700,000,000 s gives 1,700,000,000,000 ms.
				voucher_expires.setText("Expires: " + DateUtils.mediumDateFormat.format(parentReward.expires * 1000L));
			} else {
				voucher_expires.setVisibility(View.GONE);
			}
			
			// A null or empty URL hides the picture instead of loading nothing.
			if(this.parentReward.image_url == null || this.parentReward.image_url.length() == 0) {
				voucher_pic.setVisibility(View.GONE);
			} else {
				voucher_pic.setVisibility(View.VISIBLE);
				parentActivity.getWebClient().displayImage(this.parentReward.image_url, voucher_pic);
			}
			view_voucher_btn.setText("Redeem Now");
			redeem_later_btn.setText("Close");

			view_voucher_btn.setOnClickListener(new RedeemNowClickListener(this));
		}
	}
	
}
