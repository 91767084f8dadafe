/*
 * Takes the order and payment info as serialized arguments, adds one radio button per saved card
 * ahead of the layout's new-card button, and on Done validates the input with applyCard before
 * closing and handing the order back. applyCard checks the security code for every choice, then
 * either records the saved card's payment profile id or validates and writes a new card's number,
 * expiry and billing name and zip. The new-card panel is visible only while the new-card button is
 * checked.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.model.menu.AuthorizePaymentProfile;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.model.menu.auth.BillTo;
import com.pelvafen.app.wahoos.R;

/**
 * Picks the card an order is paid with: one of the cards saved in the customer profile, with its
 * security code, or a new card, which may be saved. The choice is written into the order and the
 * listener gets the order back.
 */
public class MenuOrderCardPayFragment extends BaseFragment {

	public interface OnCardSelectedListener {
		void onCardSelected(MenuOrder order, AuthorizeInfo authorizeInfo);
	}

	private static final String ORDER_OBJ = "ORDER_OBJ";
	private static final String AUTH_OBJ = "AUTH_OBJ";

	/**
	 * Read from the arguments in onCreate; applyCard writes the chosen card into it before it goes
	 * back to the listener.
	 */
	MenuOrder menuOrder;
	AuthorizeInfo authorizeInfo;
	private OnCardSelectedListener onCardSelectedListener;

	private RadioGroup cardsGroup;
	private View newCardPanel;
	private EditText cardNumText, monthText, yearText, cvvText, firstNameText, lastNameText, zipText;
	private CheckBox saveCardCheck;

	/**
	 * The order and payment info travel in the arguments bundle, which the fragment keeps across
	 * recreation.
	 */
	public static MenuOrderCardPayFragment getInstance(MenuOrder menuOrder, AuthorizeInfo authorizeInfo) {
		MenuOrderCardPayFragment fragment = new MenuOrderCardPayFragment();
		Bundle args = new Bundle();
		args.putSerializable(ORDER_OBJ, menuOrder);
		args.putSerializable(AUTH_OBJ, authorizeInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			menuOrder = (MenuOrder) getArguments().getSerializable(ORDER_OBJ);
			authorizeInfo = (AuthorizeInfo) getArguments().getSerializable(AUTH_OBJ);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity.resetHeaderButtons();
		parentActivity.showBackButton();

		View view = inflater.inflate(R.layout.card_pay, container, false);
		initTitlePanel(view, "Credit Card");

		cardsGroup = findById(view, R.id.card_pay_cards_group);
		newCardPanel = findById(view, R.id.card_pay_new_card_panel);
		cardNumText = findById(view, R.id.card_pay_number);
		monthText = findById(view, R.id.card_pay_month);
		yearText = findById(view, R.id.card_pay_year);
		cvvText = findById(view, R.id.card_pay_cvv);
		firstNameText = findById(view, R.id.card_pay_first_name);
		lastNameText = findById(view, R.id.card_pay_last_name);
		zipText = findById(view, R.id.card_pay_zip);
		saveCardCheck = findById(view, R.id.card_pay_save_card);

		// One radio button per saved card, tagged with its payment profile; the last one is a new card.
		if (authorizeInfo != null && authorizeInfo.customerProfile != null && authorizeInfo.customerProfile.paymentProfiles != null) {
			// Each button shows the profile's card number field as the gateway gave it.
			for (AuthorizePaymentProfile profile : authorizeInfo.customerProfile.paymentProfiles) {
				RadioButton button = new RadioButton(parentActivity);
				button.setText("Card " + profile.payment_cardNumber);
				button.setTextColor(0xFF212121);
				button.setTag(profile);
				// A generated id lets the group check the button and lets applyCard find it by the
				// checked id.
				button.setId(View.generateViewId());
				// Inserting before the last child keeps the new-card button last: with two
				// profiles the first goes in at index 0 when there is 1 child, the second at index
				// 1 when there are 2, giving card, card, new card.
				cardsGroup.addView(button, cardsGroup.getChildCount() - 1);
			}
		}
		cardsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The new-card fields show only while the new-card button is checked.
				newCardPanel.setVisibility(checkedId == R.id.card_pay_new_card ? View.VISIBLE : View.GONE);
			}
		});
		// The first saved card is checked, or the new card when none is saved.
		cardsGroup.check(cardsGroup.getChildAt(0).getId());
		// Set directly as well, in case check does not change the checked button and so fires no
		// callback.
		newCardPanel.setVisibility(cardsGroup.getCheckedRadioButtonId() == R.id.card_pay_new_card ? View.VISIBLE : View.GONE);

		Button doneBtn = findById(view, R.id.card_pay_done_btn);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On invalid input the screen stays open with the error on the field.
				if (applyCard()) {
					hideKeyboard(cvvText);
					closeFragment();
					if (onCardSelectedListener != null) {
						onCardSelectedListener.onCardSelected(menuOrder, authorizeInfo);
					}
				}
			}
		});
		return view;
	}

	/**
	 * Writes the chosen card into the order; false, with the field marked, if an entry is invalid.
	 */
	final boolean applyCard() {
		String cvv = cvvText.getText().toString().trim();
		// Checked first, so a saved card needs it too: 123 and 1234 pass, 12 and 12a fail.
		if (!cvv.matches("\\d{3,4}")) {
			cvvText.setError("Enter the 3 or 4 digit security code");
			return false;
		}
		View checked = cardsGroup.findViewById(cardsGroup.getCheckedRadioButtonId());
		// Only the buttons added for saved cards carry a payment profile tag; any other checked
		// button leads to the new-card checks below.
		if (checked != null && checked.getTag() instanceof AuthorizePaymentProfile) {
			// A saved card is neither new nor saved again; only its profile id and the security
			// code go into the order.
			menuOrder.setNewCard(false);
			menuOrder.setSaveCard(false);
			menuOrder.setSelectedCustomerPaymentProfileId(((AuthorizePaymentProfile) checked.getTag()).customerPaymentProfileId);
			menuOrder.setCardCode(cvv);
			return true;
		}

		// Spaces and dashes are dropped, so 4111 1111-1111 1111 becomes 16 digits and passes; 13
		// to 19 digits are accepted.
		String number = cardNumText.getText().toString().replaceAll("[\\s-]", "");
		if (!number.matches("\\d{13,19}")) {
			cardNumText.setError("Enter a valid card number");
			return false;
		}
		int month;
		try {
			// Text that is not a number becomes 0, which the range check rejects.
			month = Integer.parseInt(monthText.getText().toString().trim());
		} catch (NumberFormatException e) {
			month = 0;
		}
		if (month < 1 || month > 12) {
			monthText.setError("Month 1-12");
			return false;
		}
		String year = yearText.getText().toString().trim();
		// A two-digit year gets a 20 prefix, so 27 becomes 2027; anything not four digits
		// afterwards, such as 227, is rejected.
		if (year.matches("\\d{2}")) {
			year = "20" + year;
		}
		if (!year.matches("\\d{4}")) {
			yearText.setError("Year, e.g. 2027");
			return false;
		}

		BillTo billTo = new BillTo();
		billTo.firstName = firstNameText.getText().toString().trim();
		billTo.lastName = lastNameText.getText().toString().trim();
		billTo.zip = zipText.getText().toString().trim();

		menuOrder.setNewCard(true);
		// The profile id is cleared so no earlier saved-card choice stays in the order.
		menuOrder.setSelectedCustomerPaymentProfileId(null);
		menuOrder.setCardNum(number);
		// The month is zero-padded: 3 becomes 03, while 11 stays 11.
		menuOrder.setCardMonth(month < 10 ? "0" + month : Integer.toString(month));
		menuOrder.setCardYear(year);
		menuOrder.setCardCode(cvv);
		menuOrder.setSaveCard(saveCardCheck.isChecked());
		menuOrder.setBillTo(billTo);
		// the card holder and the user's email name the gateway's customer profile for a saved card
		menuOrder.setFirstName(billTo.firstName);
		menuOrder.setLastName(billTo.lastName);
		// The email is null when no user is signed in.
		menuOrder.setEmail(getCurrentUser() != null ? getCurrentUser().email : null);
		return true;
	}

	public void setOnCardSelectedListener(OnCardSelectedListener listener) {
		this.onCardSelectedListener = listener;
	}
}
