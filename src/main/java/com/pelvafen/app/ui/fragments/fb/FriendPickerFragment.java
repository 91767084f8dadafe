package com.pelvafen.app.ui.fragments.fb;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.social.facebook.FacebookHelper;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Picks Facebook friends, one or many, from the friends that FacebookHelper syncs into App's
 * members, the signed-in user's friends. A selection given as Graph user objects ("id") is shown
 * checked.
 */
public class FriendPickerFragment extends PickerFragment {

	public static final String MULTI_SELECT_BUNDLE_KEY = "com.facebook.scrumptious.widget.FriendPickerFragment.MultiSelect";

	private boolean multiSelect = true;
	/**
	 * Ids of the checked friends, matched against each User's service_id. They are kept while no
	 * list is shown, so a selection given before the view exists is applied when the list is
	 * built.
	 */
	private final List<String> selectedIds = new ArrayList<String>();
	private ArrayList<User> friends;
	/**
	 * The list the ListView's rows were built from; row i is its item i, which is how checked rows
	 * are read back.
	 */
	private ArrayList<User> shownFriends;

	private ListView list;
	private View emptyText;

	public FriendPickerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		list = (ListView) view.findViewById(R.id.fb_picker_list);
		// Set before bindFriends, because setItemChecked has no effect while a ListView has no
		// choice mode. Settings from setSettingsFromBundle only reach the choice mode if given
		// before the view is created.
		list.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		emptyText = view.findViewById(R.id.fb_picker_empty_text);
		bindFriends();
		return view;
	}

	@Override
	public void setSettingsFromBundle(Bundle settings) {
		super.setSettingsFromBundle(settings);
		if (settings != null) {
			multiSelect = settings.getBoolean(MULTI_SELECT_BUNDLE_KEY, multiSelect);
		}
	}

	/**
	 * Replaces the selection with the friends whose Graph objects are given.
	 */
	public void setSelection(List<JSONObject> graphUsers) {
		selectedIds.clear();
		if (graphUsers != null) {
			for (JSONObject graphUser : graphUsers) {
				String id = graphUser.optString("id", null);
				if (id != null) {
					selectedIds.add(id);
				}
			}
		}
		// The given selection replaces what is checked on the list.
		shownFriends = null;
		bindFriends();
	}

	/**
	 * Shows the synced friends. With forceReload, or when none are synced yet, they are synced
	 * again from Facebook first, which needs a signed-in Facebook user.
	 */
	public void loadData(boolean forceReload) {
		friends = ((App) getActivity().getApplication()).getMembers();
		if (forceReload || friends == null || friends.isEmpty()) {
			if (AccessToken.getCurrentAccessToken() == null || ((App) getActivity().getApplication()).getCurrentUser() == null) {
				reportError(new FacebookException("Please log in to Facebook to see your friends"));
			} else {
				FacebookHelper.syncFriends((FragmentActivity) getActivity(), new Runnable() {
					@Override
					public void run() {
						// The sync finishes later; once the fragment is detached, getActivity() is
						// null and there is no list to fill.
						if (isAdded()) {
							friends = ((App) getActivity().getApplication()).getMembers();
							bindFriends();
						}
					}
				});
			}
		}
		// Shows what is synced now, even while a reload runs; the sync callback binds again when
		// it ends.
		bindFriends();
	}

	final void bindFriends() {
		// Before onCreateView there is no list, and the selection waits in selectedIds.
		if (list == null) {
			return;
		}
		// Boxes checked on the list shown so far stay checked.
		if (list.getAdapter() != null && shownFriends != null) {
			for (int i = 0; i < shownFriends.size(); i++) {
				String id = shownFriends.get(i).service_id;
				// Each id is removed, then re-added only if its row is checked, so it appears once
				// and unchecking takes effect. Ids of friends not on the shown list are left as
				// they are.
				selectedIds.remove(id);
				if (list.isItemChecked(i)) {
					selectedIds.add(id);
				}
			}
		}
		shownFriends = friends;
		ArrayList<String> names = new ArrayList<String>();
		if (friends != null) {
			for (User friend : friends) {
				names.add(friend.getFullName());
			}
		}
		int layout = multiSelect ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;
		list.setAdapter(new ArrayAdapter<String>(getActivity(), layout, names));
		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				// In single-choice mode only one row stays checked.
				list.setItemChecked(i, selectedIds.contains(friends.get(i).service_id));
			}
		}
		emptyText.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
