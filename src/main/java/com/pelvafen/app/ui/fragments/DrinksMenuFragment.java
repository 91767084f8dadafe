/*
 * Lets the user pick a drink to send to one or more target users, either from the full drinks list
 * (mode 0) or from the menu of a chosen bar (mode 1). The radio buttons, clicks and onResume start
 * LoadDrinksTask or LoadMerchantsTask, which read and write this fragment's package-visible fields
 * (selectedMode, selectedMerchant, merchantList, drinksList, priceAdapter, list) and fill the list
 * view. The target users come from the constructor, saved state or the friends picker. The next
 * button passes the chosen drink and users on to the drink count screen.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvafen.app.adapters.DrinkAdapter;
import com.pelvafen.app.adapters.LocationListAdapter;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Merchant;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.products.Drink;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

public class DrinksMenuFragment extends BaseFragment {

	DrinkAdapter priceAdapter;

	LocationListAdapter locationAdapter;

	RadioButton rightButton;

	private RadioButton leftButton;

	User currentUser;

	ListView list;
	List<Drink> drinksList;

	/**
	 * Adapter position of the chosen drink, reapplied after each reload and after picking friends;
	 * 0 selects the first row.
	 */
	int selectedDrink = 0;
	/**
	 * 1 means bar mode and 0 means all drinks; starting at 1 makes the first onResume load
	 * merchants.
	 */
	int selectedMode = 1;

	private TextView targetUserName;

	/**
	 * While null in bar mode, LoadMerchantsTask shows the location list; tapping a row sets this
	 * to a Merchant carrying that location's id and name.
	 */
	Merchant selectedMerchant = null;

	/**
	 * Filled by LoadMerchantsTask, which fetches clubs again only while this is null or empty.
	 */
	ArrayList<Club> merchantList = null;

	List<User> selectedUsers = null;

	private LinearLayout plusButton;

	private static final String TARGET_USER_KEY = "TARGET_USER_KEY";

	public DrinksMenuFragment() {

	}

	/**
	 * When instantiated from a participants list, the target user is added
	 * to this fragment's targets.
	 * 
	 * @param targetUser
	 *            The user to add to this fragments target
	 */
	public DrinksMenuFragment(User targetUser) {
		// A null target leaves the list empty, which the next button handles the same way as no
		// selection.
		selectedUsers = new ArrayList<User>();
		if (targetUser != null) {
			selectedUsers.add(targetUser);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Replaces any list set by the constructor with the one saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			selectedUsers = (ArrayList<User>) savedInstanceState
					.getSerializable(TARGET_USER_KEY);
		}

		currentUser = ((App) parentActivity.getApplication()).getCurrentUser();

		View view = inflater.inflate(R.layout.drink_select, container, false);

		initTopBarTitle(view, getStringFromActivityContext(
				R.string.buy_drink_label));

		targetUserName = (TextView) findById(view, R.id.for_user_name);

		plusButton = (LinearLayout) findById(view, R.id.select_friend_btn);

		leftButton = (RadioButton) findById(view, R.id.left_button);
		rightButton = (RadioButton) findById(view, R.id.right_button);
		list = (ListView) findById(view, R.id.main_panel_list);

		if (leftButton != null) {
			leftButton.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								selectedMode = 0;
								selectedMerchant = null;
								// The bar label is reset because the chosen merchant was just
								// cleared.
								rightButton.setText(getText(R.string.specific_bar));
								new LoadDrinksTask(
										DrinksMenuFragment.this).execute();
							}
						}
					});
		}

		if (rightButton != null) {
			rightButton.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// With a bar already chosen, checking this button does not reload.
								if (selectedMerchant == null) {
									selectedMode = 1;
									new LoadMerchantsTask(
											DrinksMenuFragment.this).execute();
								}
							}
						}
					});

		}

		// Checked-change does not fire when the button is already checked, so a click there clears
		// the chosen bar and reloads the list for a new choice.
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rightButton.isChecked()) {
					if (selectedMode == 1 && selectedMerchant != null) {
						selectedMerchant = null;
						new LoadMerchantsTask(
								DrinksMenuFragment.this).execute();
					}
				}
			}
		});

		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (priceAdapter != null) {
					// Stored before the picker opens, then applied to the adapter again once
					// friends are returned.
					selectedDrink = priceAdapter.getSelectedPosition();
				}

				LocalFriendsFragment selectFriends = ScreenNavigator
						.showLocalFriends(parentActivity, null, null, selectedUsers);

				// set options
				selectFriends.setIncludeSelf(true);
				selectFriends.setButtonTitle("Select");
				selectFriends.setOnFriendsSelectedListener(
						new LocalFriendsFragment.OnFriendsSelectedListener() {

							@Override
							public void OnFriendsSelected(List<User> friends) {
								selectedUsers = friends;
								updateTargetUsersNames();

								if (priceAdapter != null) {
									priceAdapter.setSelectedPosition(
											selectedDrink);
								}

							}

						});

			}

		});

		initBackBtn(view);

		getNextBtnRight(view).setVisibility(View.VISIBLE);
		getNextBtnRight(view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// At least one target user is required before a drink can be chosen.
				if (selectedUsers == null || selectedUsers.size() == 0) {
					showToast(R.string.user_must_be_selected);
				} else {
					if (priceAdapter != null) {
						selectedDrink = priceAdapter.getSelectedPosition();
						// The drink object is updated in place with the sender and bar; the bar is
						// null in all-drinks mode.
						Drink drink = priceAdapter.getSelectedDrink();
						drink.receivedFrom = currentUser;
						drink.merchant = selectedMerchant;

						ScreenNavigator.showDrinkCount(parentActivity, drink,
								selectedUsers);
					} else {
						showToast(R.string.bar_must_be_selected);
					}
				}

			}
		});

		updateTargetUsersNames();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the list for the current mode.
		if (selectedMode == 1) {
			new LoadMerchantsTask(this).execute();
		} else if (selectedMode == 0) {
			new LoadDrinksTask(this).execute();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(TARGET_USER_KEY,
				(ArrayList<User>) selectedUsers);
	}

	final void updateTargetUsersNames() {
		StringBuilder commaSeparatedNames = new StringBuilder();
		if (selectedUsers != null) {
			// For users A, B, C this gives "A, B, C": the separator goes after every name except
			// the last. A null list leaves the label unchanged.
			for (int i = 0; i < selectedUsers.size(); i++) {
				commaSeparatedNames.append(selectedUsers.get(i).getFullName());
				if (i < selectedUsers.size() - 1) {
					commaSeparatedNames.append(", ");
				}
			}

			targetUserName.setText(commaSeparatedNames.toString());
		}
	}

}
