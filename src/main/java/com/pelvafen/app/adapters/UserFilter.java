/*
 * Filter for UserAdapter. performFiltering collects the allUsers entries whose full name contains
 * the term, ignoring case. publishResults copies a non-empty result into filteredUsers, sorts it
 * and makes it displayedUsers.
 */
package com.pelvafen.app.adapters;

import android.widget.Filter;

import com.pelvafen.app.model.member.User;

import java.util.ArrayList;
import java.util.Collections;

class UserFilter extends Filter {
	final UserAdapter outer;
	UserFilter(UserAdapter outer) {
		this.outer = outer;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence term) {
		FilterResults filterResults = new FilterResults();
		// A null term returns empty results with count 0.
		if (term != null) {
			ArrayList<User> matches = new ArrayList<User>();
			try {
			for (User u : outer.allUsers) {
				if (u.getFullName().toLowerCase().contains(term.toString().toLowerCase())) {
					matches.add(u);
				}
			}
			} catch(Exception e ) {}
			
			filterResults.values = matches;
			filterResults.count = matches.size();
		}
		return filterResults;
	}

	@Override
	protected void publishResults(CharSequence contraint, FilterResults results) {
		// With no matches, the displayed list is kept and the adapter is only marked invalidated.
		if (results != null && results.count > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<User> matches = (ArrayList<User>) results.values;
			outer.filteredUsers.clear();
			outer.filteredUsers.addAll(matches);
			Collections.sort(outer.filteredUsers);
			outer.displayedUsers=outer.filteredUsers;
			outer.notifyDataSetChanged();
		} else {
			outer.notifyDataSetInvalidated();
		}
	}
	
	 @Override
	 public CharSequence convertResultToString(Object resultValue) {
         return ((User)resultValue).getFullName();
 }
}
