/*
 * Asks whether to add a suggested menu item to an order, showing the item's name and, when it has
 * one, a photo. The suggestion and the order travel in the arguments Bundle set by getInstance and
 * are read back in onCreateView, so they return when the fragment is recreated. Yes opens the
 * item's options or its category's item list and then dismisses. No dismisses and returns to the
 * order screen.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.menu.MenuItemSuggestion;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ImageLoader;

public class SuggestionDialog extends DialogFragment {

	/**
	 * Bundle keys used by both getInstance and onCreateView, so the two must stay the same
	 * strings.
	 */
	private static final String SUGGESTED_ITEM = "SUGGESTED_ITEM";
	private static final String MENU_ORDER_ITEM = "MENU_ORDER_ITEM";

	private ImageView item_photo;
	private TextView titleView;
	private Button yes_button;
	private Button no_button;

	MenuItemSuggestion suggestion;
	MenuOrder order;

	private OnMenuOrderChangedListener onMenuOrderChangedListener = null;

	public SuggestionDialog() {}

	/**
	 * Use this rather than the constructor: both objects go in as Serializable arguments, which
	 * the framework keeps when it recreates the fragment, unlike fields set directly.
	 */
	public static SuggestionDialog getInstance(MenuItemSuggestion suggestion, MenuOrder order) {
		SuggestionDialog f = new SuggestionDialog();
		Bundle args = new Bundle();
		args.putSerializable(SUGGESTED_ITEM, suggestion);
		args.putSerializable(MENU_ORDER_ITEM, order);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must run before content is set, which happens later when the view from
		// onCreateView is attached. The transparent background leaves only the layout's own
		// drawing visible.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			suggestion = (MenuItemSuggestion) args.getSerializable(SUGGESTED_ITEM);
			order = (MenuOrder) args.getSerializable(MENU_ORDER_ITEM);
		}

		View view = inflater.inflate(R.layout.suggestion_dialog, container, false);

		titleView = (TextView) AppUtils.findView(view, R.id.title);
		titleView.setText("Would you like to add " + suggestion.name + " to your order?");

		item_photo = (ImageView) AppUtils.findView(view, R.id.item_photo);

		yes_button = (Button) AppUtils.findView(view, R.id.yes_button);
		yes_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (suggestion != null) {
					// The screen is chosen by the ids. Item and category both positive opens that
					// item's options for the order's club. An item_id of zero or less with a
					// positive category opens the category's item list. A category_id of zero or
					// less navigates nowhere. Example: item 12 with category 3 shows item 12's
					// options.
					if (suggestion.item_id > 0 && suggestion.category_id > 0) {
						ScreenNavigator.showMenuItemOptions(getActivity(), suggestion.item_id, order.getClubId(), false);
					}
					else if (suggestion.item_id <= 0 && suggestion.category_id > 0) {
						ScreenNavigator.showMenuItems(getActivity(), suggestion.category_id, order.getClubId());
					}
				}
				// Dismisses in every case, even when no screen was opened.
				dismiss();
			}
		});

		no_button = (Button) AppUtils.findView(view, R.id.no_button);
		no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Returns to the order screen with the same order object that was passed in.
				ScreenNavigator.showMenuOrder(getActivity(), order);
			}
		});

		// A null or empty image URL hides the photo view instead of loading it.
		if (suggestion.image == null || suggestion.image.length() == 0) {
			item_photo.setVisibility(View.GONE);
		}
		else {
			item_photo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(getActivity()).displayImage(suggestion.image, item_photo);
		}

		return view;
	}

	public OnMenuOrderChangedListener getOnMenuOrderChangedListener() {
		return onMenuOrderChangedListener;
	}

	public void setOnMenuOrderChangedListener(OnMenuOrderChangedListener onMenuOrderChangedListener) {
		this.onMenuOrderChangedListener = onMenuOrderChangedListener;
	}

	public interface OnMenuOrderChangedListener {
		public void onMenuOrderChanged(MenuOrder order);
	}
}
