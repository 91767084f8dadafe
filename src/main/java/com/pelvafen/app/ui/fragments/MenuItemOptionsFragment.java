package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.MenuOptionAdapter;
import com.pelvafen.app.adapters.OnCheckedItemsChangedListener;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * Edits the quantity and option groups of one menu item or meal. The item is either passed in
 * whole or loaded by id, and the top bar's action button stores it in the current order.
 */
public class MenuItemOptionsFragment extends BaseFragment implements OnCheckedItemsChangedListener {
	// this constant is used to create the bundle that will be passed to the
	// Fragment when instantiating it
	private static final String ITEM_KEY = "ITEM_KEY";
	/**
	 * Used only by the id-based factory; the other factory leaves it out, so getInt reads 0 for
	 * it.
	 */
	private static final String ITEM_ID_KEY = "ITEM_ID_KEY";

	private static final String LOCATION_ID_KEY = "LOCATION_ID_KEY";
	private static final String MEAL_FLAG_KEY = "MEAL_FLAG_KEY";
	
	private ImageView photo;
	private EditText itemCount;
	private ImageButton addButton;
	private TextView price;
	private ImageButton removeButton;
	private ListView options_list;

	int item_id;
	int club_id;
	boolean isMeal;

	MenuItem item;
	MenuOptionAdapter menuItemOptionsAdapter;

	private View mainView;

	/**
	 * Helper method that returns a new instance of MenuItemOptionsFragment this
	 * method should ensure that all parameters that are required for this
	 * Fragment to function properly are passed to the Fragment using a Bundle
	 */
	public static MenuItemOptionsFragment getInstance(MenuItem item, int location_id, boolean isMeal) {
		MenuItemOptionsFragment fragment = new MenuItemOptionsFragment();
		Bundle args = new Bundle();
		args.putSerializable(ITEM_KEY, item);
		args.putInt(LOCATION_ID_KEY, location_id);
		args.putBoolean(MEAL_FLAG_KEY, isMeal);
		fragment.setArguments(args);
		return fragment;
	}

	public static MenuItemOptionsFragment getInstance(int item_id, int location_id, boolean isMeal) {
		MenuItemOptionsFragment fragment = new MenuItemOptionsFragment();
		Bundle args = new Bundle();
		args.putInt(ITEM_ID_KEY, item_id);
		args.putInt(LOCATION_ID_KEY, location_id);
		args.putBoolean(MEAL_FLAG_KEY, isMeal);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Empty public constructor used by the framework when recreating
	 * fragments.
	 */
	public MenuItemOptionsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// retain this fragment when there is a configuration change
		setRetainInstance(true);

		// check for arguments
		Bundle arguments = getArguments();
		if (arguments != null) {
			// retrieve arguments
			// a retained fragment keeps the item it already holds, including any edits
			if (item == null) {
				item = (MenuItem) arguments.getSerializable(ITEM_KEY);
			}
			// When the fragment was built from an item, this key is absent and item_id becomes 0,
			// which is harmless because no load happens while item is set.
			item_id = arguments.getInt(ITEM_ID_KEY);
			club_id = arguments.getInt(LOCATION_ID_KEY);
			isMeal = arguments.getBoolean(MEAL_FLAG_KEY);
		}

		parentActivity.resetHeaderButtons();
		parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);

		mainView = inflater.inflate(R.layout.menu_item_options, container,
				false);

		// A passed item is being edited ("Save"); otherwise the item is loaded by id and added
		// ("Add").
		if (arguments == null || arguments.getSerializable(ITEM_KEY) == null) {
			parentActivity.getSubmitButtonRight().setText("Add");
		} else {
			parentActivity.getSubmitButtonRight().setText("Save");
		}
		parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);

		parentActivity.getSubmitButtonRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the load has not finished yet, item is still null and the task reports "No
				// Menu items added" instead of saving.
				new AddMenuItemTask(MenuItemOptionsFragment.this).execute();
			}
		});

		photo = (ImageView) findById(mainView, R.id.photo);
		itemCount = (EditText) findById(mainView, R.id.item_count);
		price = (TextView) findById(mainView, R.id.price);
		addButton = (ImageButton) findById(mainView, R.id.plus_btn);
		removeButton = (ImageButton) findById(mainView, R.id.minus_btn);
		options_list = (ListView) findById(mainView, R.id.options_list);

		if (item != null) {
			// set image if item
			imageLoader.displayImage(item.getImage(), photo, 200);

		}

		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item != null) {
					//add one to current number
					if (item.getQuantity() + 1 <= item.getMaxNumber())
						item.setQuantity(item.getQuantity() + 1);
					updateItemView();
				}
			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item != null) {
					//remove one from current number
					if (item.getQuantity() > item.getMinNumber())
						item.setQuantity(item.getQuantity() - 1);
					updateItemView();
				}
			}
		});
		itemCount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Empty or non-numeric text leaves 0 here. For example, clearing the field sets
				// quantity to 0, which the save task later rejects.
				int itemValue = 0;
				
				try {
					itemValue = Integer.parseInt(arg0.toString());
				} catch (Exception e) {
					showToast("Quantity must be a number");
				}
				
				//if entered value exceeds 99, set max of 99
				itemValue = itemValue > 99 ? 99 : itemValue;
				// Typed values are capped only at 99, not at the item's min or max number.
				// updateItemView's setText also lands here and writes back the same quantity.
				if (item != null) {
					item.setQuantity(itemValue);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// update item view
		updateItemView();

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// After a retained configuration change the item survives, so the view is only redrawn
		// instead of refetched.
		if (item == null) {
			new LoadMenuItemTask(this).execute();
		} else {
			updateItemView();
		}
	}

	/**
	 * Does nothing until an item exists. It rebuilds the option adapter from the item on every
	 * call, so option state lives in the item's option groups.
	 */
	final void updateItemView() {
		if (item != null) {
			initTitlePanel(mainView, item.getName());

			// set image
			imageLoader.displayImage(item.getImage(), photo, 200);

			//load initial quantity
			itemCount.setText("" + item.getQuantity());
			price.setText(item.getQuantity() + "x " + AppUtils.formatCurrency(item.getSingleItemTotalPrice()));

			// load options
			menuItemOptionsAdapter = new MenuOptionAdapter(parentActivity, item.getOptionGroups());
			menuItemOptionsAdapter.setCheckedItemsListener(this);
			options_list.setAdapter(menuItemOptionsAdapter);

			// Buttons are enabled only while a step stays within min and max number; the action
			// button needs a quantity above 0.
			addButton.setEnabled(item.getQuantity() < item.getMaxNumber() ? true : false);
			removeButton.setEnabled(item.getQuantity() > item.getMinNumber() ? true : false);
			parentActivity.getSubmitButtonRight().setEnabled(item.getQuantity() <= 0 ? false : true);

			//for item type 2, disable the quantity buttons
			if (item.getItemType() == 2) {
				addButton.setEnabled(false);
				removeButton.setEnabled(false);
			}
		}
	}

	/**
	 * When any of the option items is checked, update the price
	 */
	@Override
	public void onCheckedItemsChanged() {
		// Called only by the adapter, which is created after item is set, so item is non-null
		// here.
		price.setText(item.getQuantity() + "x " + AppUtils.formatCurrency(item.getSingleItemTotalPrice()));
	}

	/**
	 * Load details for this fragment
	 */
	public static class LoadMenuItemTask extends AsyncTask<Void, Void, String> {
		/**
		 * Holds the fragment directly and writes its item from the background thread;
		 * onPostExecute reads it on the UI thread.
		 */
		final MenuItemOptionsFragment fragment;

		public LoadMenuItemTask(MenuItemOptionsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			fragment.showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String error;

			try {
				//get access token
				String accessToken = APIServicesHelper
						.getAccessToken(fragment.parentActivity);

				// isMeal picks the meal lookup instead of the menu item lookup for the same id.
				if (fragment.isMeal) {
					//check if its a meal
					fragment.item = APIServicesHelper.getMeal(fragment.parentActivity, fragment.item_id,
							accessToken);
				} else {
					// get details for this item
					fragment.item = APIServicesHelper.getMenuItem(fragment.parentActivity, fragment.item_id,
							accessToken);
				}
				
				// A freshly loaded item starts at its minimum quantity.
				if (fragment.item != null) {
					//set quantity
					fragment.item.setQuantity(fragment.item.getMinNumber());
				}

				error = null;
			} catch (APIError e) {
				Logger.logException(e);

				// get the error message
				error = e.getMessage();

			}

			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			fragment.closeProgressDialog();

			// The view is refreshed even after an error; with a null item it stays unchanged.
			if (error != null) {
				fragment.showToast(error);
			}

			// update the adapter
			fragment.updateItemView();
		}
	}

	/**
	 * Add (or edit) menu item
	 */
	public static class AddMenuItemTask extends AsyncTask<Void, Void, String> {
		/**
		 * The result string returned by doInBackground, not this field, decides the toast or the
		 * navigation.
		 */
		final MenuItemOptionsFragment fragment;
		String error = null;

		public AddMenuItemTask(MenuItemOptionsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			if (fragment.item != null) {
				if (fragment.item.getQuantity() > 0) {
					//save menu option object state
					fragment.item.setOptionGroups(fragment.menuItemOptionsAdapter.getOptionGroups());
					//save item as part of the current order
					AppPrefs.saveMenuOrderItem(fragment.parentActivity, fragment.item, fragment.club_id);
				} else {
					error = "Quantity can't be zero";
				}
			} else {
				error = "No Menu items added";
			}

			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			if (error != null) {
				//show error
				fragment.showToast(error);
			} else {
				// show my meal screen
				fragment.parentActivity.getDrawer().returnToFragment("MyMeal");
			}
		}
	}
}
