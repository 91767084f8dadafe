/*
 * Displays a reward dialog for a voucher loaded from the API. onCreateView binds the views, clears
 * the note and hides the expiry row. Each onResume starts a VoucherLoadTask, which fills
 * parentReward and, on success, calls updateUI to fill in the title, description, expiry text,
 * image and both buttons.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

public class FiveBucksDialog extends BaseFragment {

	/**
	 * This field is package-private so VoucherLoadTask can assign it from its background thread.
	 * It stays null until a load succeeds, and updateUI does nothing while it is null.
	 */
	Voucher parentReward;
	
	private int parentRewardId;
	private ImageView voucher_pic;
	private TextView voucher_desc;
	private TextView voucher_title;
	private TextView voucher_note;
	private TextView voucher_expires;
	private Button view_voucher_btn;
	private Button redeem_later_btn;
	
	public FiveBucksDialog()
	{
		
	}
		
	public FiveBucksDialog( int parentRewardId )
	{
		this.parentRewardId = parentRewardId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		View rootView = inflater.inflate(R.layout.reward_dialog, container, false);
 		
 		voucher_pic = (ImageView)findById(rootView, R.id.voucher_pic );
 		voucher_desc = (TextView)findById(rootView, R.id.voucher_desc );
 		voucher_note = (TextView)findById(rootView, R.id.voucher_note );
 		voucher_title = (TextView)findById(rootView, R.id.voucher_title );
 		view_voucher_btn = (Button)findById(rootView, R.id.view_voucher_btn );
 		voucher_expires = (TextView)findById(rootView, R.id.voucher_expires );
 		redeem_later_btn = (Button)findById(rootView, R.id.redeem_later_btn );
 		
 		voucher_note.setText("");
 		
 		voucher_expires.setVisibility(View.GONE);
 		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because this runs on every resume, coming back to the fragment reloads the voucher.
		new FiveBucksDialog$VoucherLoadTask( this ).execute();
	}
	
	final void updateUI()
	{
		if ( parentReward != null )
		{
			voucher_title.setText( parentReward.name );
			voucher_desc.setText( parentReward.description );
			// expires is multiplied by 1000L to give milliseconds, and the long literal keeps the
			// product from overflowing int. For example, 2,000,000,000 becomes 2,000,000,000,000.
			voucher_expires.setText( "Expires: " + DateUtils.mediumDateFormat.format( parentReward.expires*1000L ));
			
	 		// The picture is shown only for a non-null, non-empty URL and is loaded through the
	 		// activity's web client. Otherwise it is hidden.
	 		if ( parentReward.image_url != null && parentReward.image_url.length() != 0 )
	 		{
	 			voucher_pic.setVisibility(View.VISIBLE);
	 			parentActivity.getWebClient().displayImage( parentReward.image_url, voucher_pic);
	 		}
	 		else
	 		{
	 			voucher_pic.setVisibility(View.GONE);
	 		}

	 		// The primary button is relabelled to invite friends. It closes this fragment, then
	 		// opens the invite screen with no club.
	 		view_voucher_btn.setText( parentActivity.getString( R.string.invite_friends ));
	 		view_voucher_btn.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View view) {
					closeFragment();
					ScreenNavigator.showInviteFriends( parentActivity, getStringFromActivityContext(R.string.invite_friend), (Club) null );													
				}
	 		});
	 		
	 		// The secondary button only closes the fragment.
	 		redeem_later_btn.setText( parentActivity.getString( R.string.not_now ));
	 		redeem_later_btn.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View view) {
					closeFragment();
				}
	 		});
		}
	}	
}
