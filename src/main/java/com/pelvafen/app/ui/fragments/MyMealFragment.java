/*
 * Shows the saved order for one location and lets the user call the store, view past orders,
 * browse the menu, switch location and check out. The location arrives in the argument bundle set
 * by getInstance. onCreateView wires the buttons and builds currMenuOrder from the items AppPrefs
 * stores per club id, adding the location's tax, pickup and address data. onResume reloads the
 * items into OrderSummaryAdapter, draws them into a LinearLayout and enables checkout only when
 * items exist. Checkout either opens the order screen directly or fetches a suggestion and shows
 * SuggestionDialog. Changes made in that dialog come back through onMenuOrderChanged and are saved
 * to AppPrefs.
 */
package com.pelvafen.app.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.adapters.OnItemsListChangedListener;
import com.pelvafen.app.adapters.OrderSummaryAdapter;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.menu.MenuItemSuggestion;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.Calendar;

public class MyMealFragment extends BaseFragment implements
		OnItemsListChangedListener,
		SuggestionDialog.OnMenuOrderChangedListener {

	
	/**
	 * Bundle key under which getInstance stores the Location and onCreateView reads it back.
	 */
	private static final String PARENT_LOCATION_KEY = "PARENT_LOCATION_KEY";
	/**
	 * Rebuilt from AppPrefs by updateMenuOrder, or replaced by the dialog's order in
	 * onMenuOrderChanged. It is null when the location has no club.
	 */
	MenuOrder currMenuOrder;
	private OrderSummaryAdapter menuAddedOrderItemsAdapter;
	private LinearLayout added_items;
	private Button check_out_btn;
	private TextView no_food_items_added;
	Location currentLocation;
	private TextView selected_location_name;
	private View check_out_panel;
	private View selectLocationPanel;
	private Button add_reward;
	private Button call_btn;
	private Button view_prev;
	private Button what_to_eat;

	/**
	 * Because the location travels in the arguments bundle, it is available again when the
	 * fragment is recreated.
	 */
	public static MyMealFragment getInstance(Location location) {
		MyMealFragment fragment = new MyMealFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(PARENT_LOCATION_KEY, location);
		fragment.setArguments(bundle);
		return fragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps this fragment's fields across configuration changes instead of recreating it.
		setRetainInstance(true);

		// Without arguments, currentLocation keeps whatever value the field already holds.
		if (getArguments() != null) {
			currentLocation = (Location) getArguments().getSerializable(
					PARENT_LOCATION_KEY);
		}
		parentActivity.resetHeaderButtons();
		parentActivity.getBottomBar().setVisibility(View.VISIBLE);
		View layoutView = inflater.inflate(R.layout.my_meal, container, false);

		initTitlePanel(layoutView, "My Order");
		added_items = (LinearLayout) findById(layoutView, R.id.added_items);
		no_food_items_added = (TextView) findById(layoutView,
				R.id.no_food_items_added);
		check_out_panel = (View) findById(layoutView, R.id.check_out_panel);
		add_reward = (Button) findById(layoutView, R.id.add_reward);
		
		add_reward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		call_btn = (Button) findById(layoutView, R.id.call_btn);

		call_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// startActivity throws ActivityNotFoundException when no app handles the dial
				// intent; that case becomes a toast.
				try {
					if (currentLocation != null && currentLocation.club != null) {
						// The location's own phone is preferred over the club's. Nothing happens
						// when the location or its club is null.
						if (currentLocation.isOpened) {
							if (currentLocation.phone != null) {
								// ACTION_DIAL only opens the dialer with the number filled in; the
								// user still places the call.
								Intent callIntent = new Intent(
										Intent.ACTION_DIAL, Uri.parse("tel:"
												+ currentLocation.phone));
								startActivity(callIntent);
							} else if (currentLocation.club.phone != null) {
								Intent callIntent = new Intent(
										Intent.ACTION_DIAL, Uri.parse("tel:"
												+ currentLocation.club.phone));
								startActivity(callIntent);
							} else {
								showToast("There is no Phone available");
							}
						} else {
							showToast("Current location is closed yet");
						}
					}
				} catch (ActivityNotFoundException activityException) {
					showToast("No Caller app found");
				}
			}
		});

		view_prev = (Button) findById(layoutView, R.id.view_prev);

		view_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentLocation.club != null) {
					ScreenNavigator.showPastOrders(parentActivity,
							(int) currentLocation.club.id);
				}
			}
		});

		check_out_btn = (Button) findById(layoutView, R.id.check_out_btn);

		check_out_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the order from the stored items first, so checkout sees changes saved
				// on other screens.
				updateMenuOrder();
				
				// AppPrefs decides per club whether a suggestion is due. markSuggestionShown and
				// expireSuggestionTime elsewhere in this class update that state.
				if (AppPrefs.isSuggestionDue(parentActivity, (int)currentLocation.club.id)) {
					new CheckSuggestedItemsTask(MyMealFragment.this).execute();
				} else {
					ScreenNavigator.showMenuOrder(parentActivity, currMenuOrder);
				}
			}
		});

		what_to_eat = (Button) findById(layoutView, R.id.what_to_eat);

		what_to_eat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentLocation != null) {
					ScreenNavigator.showMenuPage(parentActivity, currentLocation);
				} else {
					showToast("Please select location first.");
				}
			}
		});

		selected_location_name = (TextView) findById(layoutView,
				R.id.selected_location_name);
		selectLocationPanel = (View) findById(layoutView,
				R.id.select_location_area);

		selectLocationPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentLocation != null) {
					// showLocationDetails returns the details fragment, so the change listener is
					// attached to it directly.
					ScreenNavigator
							.showLocationDetails((FragmentActivity)parentActivity,
									(Location) currentLocation)
							.setLocationChangedListener(
									new LocationDetailsFragment.LocationChangedListener() {

										@Override
										public void onLocationChanged(
												Location location) {
											// Pops the details screen off the back stack before
											// starting a new mobile order for the picked location.
											ScreenNavigator
													.popBackStackSafely(getFragmentManager());
											ScreenNavigator.startMobileOrder(
													parentActivity, location);
										}
									});
				}
			}
		});

		if (currentLocation != null) {
			selected_location_name.setText(currentLocation.name);
		}

		// Must run before the adapter is built, because the adapter takes currMenuOrder's items.
		updateMenuOrder();

		// Without a club no adapter is created, so onResume and refreshAddedItems treat the order
		// as empty.
		if (currentLocation.club != null) {
			menuAddedOrderItemsAdapter = new OrderSummaryAdapter(parentActivity,
					currMenuOrder.getOrderItems(), (int)currentLocation.club.id);

			menuAddedOrderItemsAdapter.setTaxRate(currentLocation.taxRate);
			menuAddedOrderItemsAdapter.setListener(this);
			
		}

		return layoutView;
	}

	@Override
	public void onItemsListChanged(int itemsCount) {
		// Only the empty case changes controls here. A non-zero count leaves the enabled state as
		// onResume set it. Expiring the suggestion time resets the per-club suggestion state once
		// the order empties.
		if (itemsCount == 0) {
			no_food_items_added.setVisibility(View.VISIBLE);
			check_out_panel.setEnabled(false);
			check_out_btn.setEnabled(false);
			AppPrefs.expireSuggestionTime(parentActivity, (int)currentLocation.club.id);
		}
		refreshAddedItems();
	}

	/**
	 * Builds a fresh MenuOrder from the items AppPrefs stores under the club id, then copies tax,
	 * pickup limits, store number and a formatted address from the location.
	 */
	final void updateMenuOrder() {
		
		if (currentLocation.club != null) {
			currMenuOrder = new MenuOrder((int)currentLocation.club.id,
					AppPrefs.getMenuOrderItems(parentActivity, (int)currentLocation.club.id));
			currMenuOrder.setTaxes(currentLocation.taxRate);
			currMenuOrder.setLocationName(currentLocation.name);
			currMenuOrder.setPickupTime(currentLocation.pickup_time);
			// Each Calendar is cloned so the location's own times stay unchanged. For example,
			// opening at 10:00 gives an earliest pickup of 10:20, and closing at 21:00 gives a
			// latest pickup of 20:45.
			if (currentLocation.minWorkingTime != null) {
				Calendar temp = (Calendar) currentLocation.minWorkingTime.clone();
				temp.add(Calendar.MINUTE, 20);
				currMenuOrder.setMinPickupTime(temp);
			}
			if (currentLocation.maxWorkingTime != null) {
				Calendar temp = (Calendar) currentLocation.maxWorkingTime.clone();
				temp.add(Calendar.MINUTE, -15);
				currMenuOrder.setMaxPickupTime(temp);
			}
			currMenuOrder.setLatestPickupTime(currentLocation.latest_pickup_time);
			currMenuOrder.setStoreNumber(currentLocation.store_number);
			
			// Parts are joined in the order zip, state, city, street1, street2, skipping empty
			// ones. For example, zip "12345", city "Springfield" and street1 "Main St" give
			// "12345, Springfield, Main St ".
			StringBuilder sb = new StringBuilder();
			
			if (AppUtils.isNonEmptyString(currentLocation.zip)) {
				sb.append(currentLocation.zip).append(", ");
			}
			if (AppUtils.isNonEmptyString(currentLocation.state)) {
				sb.append(currentLocation.state).append(", ");
			}
			if (AppUtils.isNonEmptyString(currentLocation.city)) {
				sb.append(currentLocation.city).append(", ");
			}
			if (AppUtils.isNonEmptyString(currentLocation.street1)) {
				sb.append(currentLocation.street1).append(" ");
			}
			if (AppUtils.isNonEmptyString(currentLocation.street2)) {
				sb.append(currentLocation.street2);
			}
			
			currMenuOrder.setLocationAddress(sb.toString());
			
			// The geo address is set only when both coordinates are non-zero. Its form is "lat,
			// lng".
			if (currentLocation.latitude != 0.0 && currentLocation.longitude != 0.0) {
				currMenuOrder.setGeoAddress(currentLocation.latitude + ", " + currentLocation.longitude);
			}
		} else {
			currMenuOrder = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		

		// Stored items are reloaded only when the adapter already holds items. Otherwise the empty
		// message shows and checkout stays disabled.
		if (menuAddedOrderItemsAdapter != null && menuAddedOrderItemsAdapter.getCount() > 0) {
			menuAddedOrderItemsAdapter.setItems(AppPrefs.getMenuOrderItems(parentActivity, (int)currentLocation.club.id));
			
			refreshAddedItems();

			no_food_items_added.setVisibility(View.GONE);

			check_out_panel.setEnabled(true);
			
			check_out_btn.setEnabled(true);
			
		} else {
			no_food_items_added.setVisibility(View.VISIBLE);
			check_out_panel.setEnabled(false);
			check_out_btn.setEnabled(false);
		}
		
		// Runs after the block above, so a location without a menu can hide the panel and replace
		// the empty-state text.
		checkIsMenuAvailable(currentLocation);

		// Sets checkout's final state from the adapter count alone, overriding the settings made
		// above.
		check_out_btn
				.setEnabled(!(menuAddedOrderItemsAdapter == null || menuAddedOrderItemsAdapter.getCount() <= 0));
	}

	/**
	 * Removes the old rows first, then inflates every adapter row with getView and no recycled
	 * view, so the LinearLayout never shows duplicates.
	 */
	private void refreshAddedItems() {
		added_items.removeAllViews();

		if (menuAddedOrderItemsAdapter != null) {
			for (int i = 0; i < menuAddedOrderItemsAdapter.getCount(); i++) {
				View v = menuAddedOrderItemsAdapter.getView(i, null, null);
				added_items.addView(v);
			}
		}
	}

	/**
	 * An unavailable menu hides the ordering controls and shows the not-available text. Otherwise
	 * only view_prev, added_items and what_to_eat are made visible again.
	 */
	private void checkIsMenuAvailable(Location location) {

		if (location.isMenuAvailable == false) {
			check_out_panel.setVisibility(View.GONE);
			add_reward.setVisibility(View.GONE);
			view_prev.setVisibility(View.GONE);
			added_items.setVisibility(View.GONE);
			what_to_eat.setVisibility(View.GONE);

			no_food_items_added.setVisibility(View.VISIBLE);

			no_food_items_added
					.setText(parentActivity
							.getString(R.string.online_ordering_not_available_yet));
		} else {
			view_prev.setVisibility(View.VISIBLE);
			added_items.setVisibility(View.VISIBLE);
			what_to_eat.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by SuggestionDialog. The new items are saved under the club id so later calls to
	 * updateMenuOrder read them. The adapter is updated only when it already has items.
	 */
	@Override
	public void onMenuOrderChanged(MenuOrder order) {
		currMenuOrder = order;
		AppPrefs.saveMenuOrderItems(parentActivity, order.getOrderItems(), (int)currentLocation.club.id);
		
		if (menuAddedOrderItemsAdapter != null && menuAddedOrderItemsAdapter.getCount() > 0) {
			menuAddedOrderItemsAdapter.setItems(order.getOrderItems());
		}
	}
	
	/**
	 * Checks the user's email verification status. Status 2 opens the order screen with a freshly
	 * built order; any other result opens the email verification screen.
	 */
	class CheckEmailValidityTask extends AsyncTask<Void, Void, String>{

		/**
		 * Stays 0 when there is no current user or the request fails.
		 */
		private int validStatus = 0;
		final MyMealFragment fragment;

		private CheckEmailValidityTask(MyMealFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.checking));
		}

		@Override
		protected String doInBackground(Void... params) {
			// With no current user nothing is fetched and null is returned. validStatus stays 0,
			// so onPostExecute opens email verification.
			if (fragment.getCurrentUser() != null) {
				try {
					String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
					validStatus = APIServicesHelper.isEmailVerified(fragment.parentActivity, token);
				} catch (APIError e) {
					return e.getMessage();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String errorMsg) {
			fragment.closeProgressDialog();
			if (errorMsg != null) {
				fragment.showToast(errorMsg);
			} else if (validStatus == 2) {
				fragment.updateMenuOrder();
				ScreenNavigator.showMenuOrder(fragment.parentActivity, fragment.currMenuOrder);
			} else {
				ScreenNavigator.showEmailVerify(fragment.parentActivity);
			}
		}
	}
	/**
	 * Asks the server for a suggestion for the current order, shown in the title panel's progress
	 * indicator. A result opens SuggestionDialog; no result goes straight to the order screen.
	 */
	class CheckSuggestedItemsTask extends AsyncTask<Void, Void, String>{
		final MyMealFragment fragment;

		private MenuItemSuggestion suggestion = null;

		CheckSuggestedItemsTask(MyMealFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			fragment.showTitlePanelProgressIndicator();
		}

		@Override
		protected String doInBackground(Void... params) {
			// With no current user, suggestion stays null and checkout proceeds directly to the
			// order screen.
			if (fragment.getCurrentUser() != null) {
				try {
					String token = APIServicesHelper.getAccessToken(fragment.parentActivity);
					suggestion = APIServicesHelper.getSuggestionsForOrder(fragment.parentActivity, currMenuOrder, token);
				} catch (APIError e) {
					return e.getMessage();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String errorMsg) {
			fragment.hideTitlePanelProgressIndicator();
			if (errorMsg != null) {
				fragment.showToast(errorMsg);
			} else if (suggestion == null) {
				ScreenNavigator.showMenuOrder(fragment.parentActivity, currMenuOrder);
			} else {
				// Records the showing before the dialog opens, so the next checkout's
				// isSuggestionDue check sees it.
				AppPrefs.markSuggestionShown(fragment.parentActivity, (int)currentLocation.club.id);
				SuggestionDialog dialog = SuggestionDialog.getInstance(suggestion, currMenuOrder);
				dialog.setOnMenuOrderChangedListener(MyMealFragment.this);
				dialog.show(fragment.getFragmentManager(), "SuggestionDialog");
			}
		}
	}
}
