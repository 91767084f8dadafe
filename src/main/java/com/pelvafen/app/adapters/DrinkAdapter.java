/*
 * Shows a bar's drinks as rows with a checkbox that acts like a radio button, so at most one row,
 * the one at selectedPosition, appears checked. Each bind sets the price label from the merchant's
 * bar name, the prices with or without tips, any special terms, an expiry counted in days and an
 * icon for the drink type. Ticking a box stores that row as selected and redraws the list so the
 * other boxes clear; getSelectedDrink then returns the chosen drink.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.member.Merchant;
import com.pelvafen.app.model.products.Drink;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.Calendar;
import java.util.List;

public class DrinkAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Drink> drinks;
	private Context context;
	/**
	 * Index of the chosen row; it starts at 0, so the first drink is selected before any tap.
	 */
	int selectedPosition = 0;
	/**
	 * Raised while getView sets a box's checked state, so the old listener on a recycled box
	 * ignores that change.
	 */
	boolean suppressCheckListener = false;
	private String barName;
	/**
	 * Fixed at construction, so every row's expiry counts from the same instant, one hour after
	 * the adapter was built.
	 */
	private Calendar expiryBase;

	public DrinkAdapter(Context context, List<Drink> drinks, Merchant merchant) {
		this.context = context;
		this.drinks = drinks;
		if (merchant != null) {
			barName = merchant.barname;
		}
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		expiryBase = Calendar.getInstance();
		expiryBase.add(Calendar.HOUR, 1); // expiry dates are counted from one hour ahead
	}

	@Override
	public int getCount() {
		return drinks.size();
	}

	@Override
	public Object getItem(int position) {
		return drinks != null ? drinks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return drinks != null ? drinks.get(position).id : 0L;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.price_item, null);
		}
		view.setClickable(false);

		final Drink drink = (Drink) drinks.get(position);

		if (drink != null) {

			CheckBox checkbox = (CheckBox) view
					.findViewById(R.id.product_checkbox);

			ImageView icon = (ImageView) view.findViewById(R.id.product_icon);
			TextView name = (TextView) view.findViewById(R.id.product_name);
			TextView allPrice = (TextView) view
					.findViewById(R.id.product_all_bar_price);
			TextView allPriceLabel = (TextView) view
					.findViewById(R.id.product_all_bar_price_label);
			TextView specialTermsLabel = (TextView) view
					.findViewById(R.id.special_terms_label);
			TextView specialTerms = (TextView) view
					.findViewById(R.id.special_terms);
			TextView expiration = (TextView) view
					.findViewById(R.id.product_expiration);
			TextView totalPrice = (TextView) view
					.findViewById(R.id.product_total_price);
			TextView totalPriceLabel = (TextView) view
					.findViewById(R.id.product_total_price_label);

			if (barName != null) {
				String barNameType = null;
				// long bar names are shortened to their first word
				if (barName.length() > 7) {
					// Only the first space-separated word is kept; for example, "North Dock" (10
					// chars) gives "North price:", while a name of 7 chars or fewer is used whole.
					String[] barWords = barName.split(" ");
					barNameType = barWords[0];
				} else {
					barNameType = barName;
				}
				allPriceLabel.setText((barNameType != null ? barNameType : "")
						+ " price:");
			} else {
				allPriceLabel.setText(context
						.getText(R.string.all_bar_price_label));
			}

			// check status management by selection of radio buttons
			// setting checked status has effect of calling
			// onCheckedListener, which will reset all status and notifyupdate
			suppressCheckListener = true;
			// The listener from an earlier bind is still attached at this point, which is why the
			// flag is raised around this call.
			checkbox.setChecked(position == selectedPosition);
			suppressCheckListener = false;
			// Re-attached on every bind so it captures this row's position; an uncheck leaves the
			// selection unchanged, and the redraw checks the selected box again.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean status) {
					if (!suppressCheckListener) {
						if (status) {
							selectedPosition = position;
						}
						notifyDataSetChanged();
					}
				}
			});

			if (drink.expires > 0) {
				// Cloned so that adding days never moves the shared base; for example, expires 3
				// gives the base plus three days.
				Calendar exp = (Calendar) expiryBase.clone();
				exp.add(Calendar.DAY_OF_YEAR, drink.expires);
				expiration.setText("Expires: "
						+ DateUtils.describeElapsed(exp.getTimeInMillis()));
				expiration.setVisibility(View.VISIBLE);
			} else {
				expiration.setVisibility(View.GONE);
			}

			// With tip 1 the main price shows the amount without tips and the total row shows the
			// full price; any other value shows only the price.
			if (drink.tip == 1) {
				totalPrice.setVisibility(View.VISIBLE);
				totalPriceLabel.setVisibility(View.VISIBLE);
				allPrice.setText(AppUtils
						.formatCurrency(drink.price_without_tips));
				totalPrice.setText(AppUtils.formatCurrency(drink.price));
			} else {
				totalPrice.setVisibility(View.GONE);
				totalPriceLabel.setVisibility(View.GONE);
				allPrice.setText(AppUtils.formatCurrency(drink.price));
			}

			if (drink.special != null && drink.special.length() > 0) {
				specialTerms.setText(drink.special);
				specialTerms.setVisibility(View.VISIBLE);
				specialTermsLabel.setVisibility(View.VISIBLE);
				// if discounted or specialty, give emphasis to regular price
				allPrice.setTextColor(context.getResources().getColor(
						R.color.drink_discount_price_color));
			} else {
				specialTermsLabel.setVisibility(View.GONE);
				specialTerms.setVisibility(View.GONE);
				allPrice.setTextColor(context.getResources().getColor(
						R.color.drink_price_color));
			}

			// Unknown type codes fall back to the beer icon, the same as type 1.
			switch (drink.type) {
			case 1:
				icon.setImageResource(R.drawable.beer_drink_icon);
				break;
			case 2:
				icon.setImageResource(R.drawable.wine_drink_icon);
				break;
			case 3:
				icon.setImageResource(R.drawable.shot_drink_icon);
				break;
			case 4:
				icon.setImageResource(R.drawable.well_drink_icon);
				break;
			case 5:
				icon.setImageResource(R.drawable.cocktail_drink_icon);
				break;
			default:
				icon.setImageResource(R.drawable.beer_drink_icon);
			}

			name.setText(drink.name);
		}
		return view;
	}

	// returns the currently selected drink
	public Drink getSelectedDrink() {
		// Uses the stored index directly, so the list must hold at least selectedPosition + 1
		// drinks.
		return (Drink) drinks.get(selectedPosition);
	}

	public void setSelectedPosition(int pos) {
		// Positions at or beyond the count are ignored, and the old selection is kept.
		if (pos < getCount()) {
			selectedPosition = pos;
			notifyDataSetChanged();
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
