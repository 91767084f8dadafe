/*
 * Shows one level of a store's menu category tree as a grid. onResume starts LoadMenuGroupsTask
 * while menuGroups is null, and the task fills menuGroups and calls updateUI. Tapping a group
 * opens the next MenuFragment level, the meals page or the item list. clubId and groupId come from
 * the arguments or from saved state, and the task reads them to pick the web service.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.pelvafen.app.adapters.MenuGroupAdapter;
import com.pelvafen.app.model.menu.MenuGroup;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;

import java.util.List;

public class MenuFragment extends BaseFragment {

	private static final String STORE_ID = "STORE_ID";
	private static final String GROUP_ID = "GROUP_ID";

	int clubId;// store id, needed for web service
	/**
	 * The -1 default is overwritten whenever arguments exist: getInt returns 0 for a missing
	 * GROUP_ID, so the one-argument factory gives groupId 0, which the task still treats as root.
	 */
	int groupId = -1;// group id from bundle

	public static MenuFragment getInstance(int clubId) {
		MenuFragment mf = new MenuFragment();
		// Bundle to keep params
		Bundle args = new Bundle();
		args.putSerializable(STORE_ID, clubId);
		mf.setArguments(args);
		return mf;
	}

	public static MenuFragment getInstance(int clubId, int groupId) {
		MenuFragment mf = new MenuFragment();
		// Bundle to keep params
		Bundle args = new Bundle();
		args.putSerializable(STORE_ID, clubId);
		args.putSerializable(GROUP_ID, groupId);
		mf.setArguments(args);
		return mf;
	}

	List<MenuGroup> menuGroups;
	MenuGroupAdapter menuGroupsAdapter;

	private View view;
	private GridView categories_grid;

	// ~~ Life Cycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// ~~ update ids
		Bundle args = getArguments();
		if (args != null) {
			this.clubId = args.getInt(STORE_ID);
			groupId = args.getInt(GROUP_ID);
		}
		// When both exist, the saved state overrides the arguments.
		if (savedInstanceState != null) {
			this.clubId = savedInstanceState.getInt(STORE_ID);
			groupId = savedInstanceState.getInt(GROUP_ID);
		}

		// ~~ keep main menu on screen

		parentActivity.showMenuButton();
		// show bottom bar
		parentActivity.getBottomBar().setVisibility(View.VISIBLE);

		// ~~ UI init

		view = inflater.inflate(R.layout.menu_categories, container,
				false);

		// ~~ content

		initTitlePanel(view, "Menu Groups");

		categories_grid = (GridView) AppUtils.findView(view, R.id.categories_grid);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// ~~ load data

		if (menuGroups == null) {
			// ~~ load menu groups from web service
			new LoadMenuGroupsTask(this).execute();
		} else {
			// menuGroups is not put in the bundle, so only groups already loaded by this instance
			// are redisplayed without a new request.
			updateUI();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STORE_ID, clubId);
		outState.putInt(GROUP_ID, groupId);
	}

	// ~~ ~~ ~~ ~~ ~~ ~~ Utils ~~ ~~ ~~ ~~ ~~

	final void updateUI() {
		// Does nothing while menuGroups is null, as after a failed load; otherwise it builds a new
		// adapter on each call.
		if (menuGroups != null) {
			menuGroupsAdapter = new MenuGroupAdapter(parentActivity);
			menuGroupsAdapter.setGroups(menuGroups);
			categories_grid.setAdapter(menuGroupsAdapter);
			categories_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					MenuGroup mgroup = (MenuGroup) menuGroupsAdapter.getItem(position);
					// A group with subcategories opens a new MenuFragment level for its id. A
					// group without them opens the meals page when its id is 0, or its item list
					// for any other id.
					if (mgroup.getSubcategories() > 0) {
						// sub categories
						ScreenNavigator.showMenu((FragmentActivity) parentActivity,
								clubId, (int) mgroup.id);
					} else {
						if(mgroup.id==0){
							// group with id 0 opens the meals page
							ScreenNavigator.showMealsPage(parentActivity, clubId);
						} else {
							// last level of category - menu items
							ScreenNavigator.showMenuItems((FragmentActivity) parentActivity,
									(int)mgroup.getId(), clubId);
						}
					}
				}
			});
		}
	}

}
