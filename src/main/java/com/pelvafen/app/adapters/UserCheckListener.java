/*
 * Checkbox listener bound to one user. When the user toggles the box, it adds or removes that
 * user's key in the adapter's selectedKeys and reports the new count to selectionListener.
 */
package com.pelvafen.app.adapters;

import android.widget.CompoundButton;

import com.pelvafen.app.model.member.User;

class UserCheckListener implements CompoundButton.OnCheckedChangeListener {
	final User user;	
	final UserAdapter outer;
	UserCheckListener(UserAdapter outer, User user) {
		this.outer = outer;
		this.user = user;
	}
	
	  @Override
      public void onCheckedChanged(CompoundButton buttonView,
              boolean isChecked) {
		  if (outer.suppressCheckCallbacks)
			  return;
		  if (isChecked)
			  outer.selectedKeys.add(outer.keyOf(user));
		  else
			  outer.selectedKeys.remove(outer.keyOf(user));
		  
		  if (outer.selectionListener != null)
			  outer.selectionListener.onUserSelectionChanged(outer.selectedKeys.size());

      }
}
