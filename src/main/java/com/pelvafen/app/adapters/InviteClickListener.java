/*
 * Click handler that shows the screen's toast with string user_already_accepted_fb_invite;
 * UserAdapter attaches it to the installed-member icon.
 */
package com.pelvafen.app.adapters;

import android.view.View;

import com.pelvafen.app.wahoos.R;

class InviteClickListener implements android.view.View.OnClickListener {
	final UserAdapter outer;
	InviteClickListener(UserAdapter outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		outer.activity.showToast(outer.activity.getString(R.string.user_already_accepted_fb_invite));				
	}
}
