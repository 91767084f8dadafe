/*
 * Callback fired after ExcludedUsersAdapter removes a user from its list.
 */
package com.pelvafen.app.adapters;

public interface UsersListChangedListener {
	public void OnUsersListChanged();
}
