/*
 * Checkout screen for a menu order: it shows the total with tax, lets the user pick a pickup time
 * and a card, and starts payment. onCreateView reads the order from the arguments, derives the
 * allowed pickup window and wires three controls. The time panel opens the picker, the payment
 * panel loads gateway settings and opens card selection, and the place-order button calls
 * startPayment. startPayment checks the card and the time, then launches one of the payment tasks.
 * Those tasks share state with this fragment through its package-level fields and use its helpers
 * to build charges, refresh the user and show store errors.
 */
package com.pelvafen.app.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.model.menu.auth.CreditCard;
import com.pelvafen.app.model.menu.auth.LineItems;
import com.pelvafen.app.model.menu.auth.Payment;
import com.pelvafen.app.model.menu.auth.PaymentProfile;
import com.pelvafen.app.model.menu.auth.ProfileTransAuthCapture;
import com.pelvafen.app.model.menu.auth.Tax;
import com.pelvafen.app.ui.dialog.ErrorCallDialog;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class MenuOrderFragment extends BaseFragment {
	/**
	 * Argument key under which getInstance stores the order and onCreateView reads it back.
	 */
	private final static String MENU_ORDER_OBJ = "MENU_ORDER_OBJ";

	/**
	 * Minimum lead time between ordering and pickup, used for the default time, the lower bound
	 * and the final check.
	 */
	public static final int MIN_ORDER_TIME_MINUTES = 20;
	MenuOrder menuOrder;
	/**
	 * Loaded by GetAuthorizeInfoTask; startPayment reads customerProfile from it on the new-card
	 * save path, so card selection must have gone through that task first.
	 */
	AuthorizeInfo authorizeInfo = null;
	Calendar selectedTime = null;
	Calendar minTime = null;
	Calendar maxTime = null;
	/**
	 * Set by startPayment before it launches a payment task, and cleared when a task other than
	 * PayWithoutSaveTask finishes.
	 */
	boolean isPaymentProcessed = false;

	ImageView time_warning_label;
	ImageView card_warning_label;

	/**
	 * Becomes true only through the time picker with an order present; startPayment will not
	 * proceed while it is false.
	 */
	boolean isTimeSelected = false;
	private Button place_order_btn;
	private TextView order_price;
	private View select_credit_card;
	/**
	 * -1 until a payment task posts the order.
	 */
	int orderID = -1;

	public static MenuOrderFragment getInstance(MenuOrder menuOrder) {
		MenuOrderFragment f = new MenuOrderFragment();
		Bundle arg = new Bundle();
		// The order travels as a Serializable argument, so it must be serializable.
		arg.putSerializable(MENU_ORDER_OBJ, menuOrder);
		f.setArguments(arg);
		return f;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Retaining the instance keeps these fields across configuration changes while tasks still
		// hold a reference to this fragment.
		setRetainInstance(true);
		if (getArguments() != null) {
			menuOrder = (MenuOrder) getArguments().getSerializable(
					MENU_ORDER_OBJ);
		}
		parentActivity.resetHeaderButtons();
		parentActivity
				.getHeaderPanel().setVisibility(View.VISIBLE);

		View v = inflater.inflate(R.layout.menu_order, container, false);
		initTitlePanel(v, "Place Order");

		this.order_pickup_time_panel = (View) findById(v,R.id.order_pickup_time_panel);
		order_pickup_time_panel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A time can be picked only after a card is selected.
				if(isCardSelected()){
					if(selectedTime==null)
						selectedTime = DateUtils.minutesFromNow(MIN_ORDER_TIME_MINUTES);
					showTimePickerDialog();
				} else {
					card_warning_label.setImageResource(R.drawable.ic_action_warning);
					card_warning_label.setVisibility(View.VISIBLE);
					showToast("You first must select a credit card for payment");
				}
			}
		});

		pickup_time = (TextView) findById(v,R.id.pickup_time);
		order_price = (TextView) findById(v,R.id.order_price);
		if(menuOrder!=null){
			// Shown total is price plus price times the tax rate: a total of 20.00 at a rate of
			// 0.08 gives 21.6 before formatting.
			order_price.setText(AppUtils.formatCurrency(menuOrder.getTotalPrice()+menuOrder.getTotalPrice()*menuOrder.getTaxes()));


			//Min Date.......................................
			Calendar min = DateUtils.minutesFromNow(MIN_ORDER_TIME_MINUTES);

			if(menuOrder.getMinPickupTime()!=null){
				if(menuOrder.getMinPickupTime().before(min))
					selectedTime = min;
				else
					selectedTime = menuOrder.getMinPickupTime();
				minTime = (Calendar)selectedTime.clone();
			} else {
				minTime = min;
			}
			//Max Date.......................................
			if(menuOrder.getLatestPickupTime()!=null && menuOrder.getLatestPickupTime().length()>0){
				// Latest-pickup text takes precedence over getMaxPickupTime.
				maxTime = DateUtils.parseTime(menuOrder.getLatestPickupTime());
			} else if(    menuOrder.getMaxPickupTime()!=null    )    {
				maxTime = menuOrder.getMaxPickupTime();
			}

			if(minTime!=null && maxTime!=null){

				// Example: minTime at 23:30 and maxTime parsed to 00:30 on the same day; max is
				// before min, so 24 hours are added and the window runs past midnight.
				if(maxTime.before(minTime)){
					//do correction for 24:00
					maxTime.add(Calendar.HOUR_OF_DAY, 24);
				}
			}
		}
		// time warning
		time_warning_label = (ImageView) findById(v,R.id.time_warning_label);

		// card warning
		card_warning_label = (ImageView) findById(v,R.id.card_warning_label);
		card_warning_label.setVisibility(View.GONE);

		this.select_credit_card = (View) findById(v,R.id.payment_method);
		select_credit_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is created on each tap, since an AsyncTask can run only once.
				new MenuOrderFragment$GetAuthorizeInfoTask(MenuOrderFragment.this).execute();
			}
		});

		place_order_btn = (Button) findById(v,R.id.place_order_btn);
		place_order_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order price excludes tax; tax is added when the charge amount is built.
				menuOrder.setOrderPrice(BigDecimal.valueOf(menuOrder.getTotalPrice()));
				startPayment();
			}
		});

		if(selectedTime==null)
			selectedTime = DateUtils.minutesFromNow(MIN_ORDER_TIME_MINUTES);

		// Nothing is shown yet, because isTimeSelected starts false.
		updatePickupTime();
		return v;
	}

	private View order_pickup_time_panel;
	TextView pickup_time;

	private void updatePickupTime() {
		if(isTimeSelected){
			String value = DateUtils.timeFormat.format(selectedTime.getTime());
			pickup_time.setText(value);
		}
	}



	/**
	 * Start payment depending on payment type
	 */
	final void startPayment() {
		
		// The checks run in the order card, time chosen, time still valid; each failure shows a
		// warning and returns without starting a task.
		if (isCardSelected()) {

			if(isTimeSelected){
				if(isTimeSelectedCorrect()){
					// The label text, set by the time picker, becomes the order's pickup time.
					menuOrder.setPickupTime(pickup_time.getText()
							.toString());
					menuOrder.setDate(selectedTime);

					//authorize.net
					if (menuOrder.isNewCard()) {// new credit card
						isPaymentProcessed = true;
						if (menuOrder.isSaveCard()) {// need to save card

							// With no stored customer profile, one is created with the card;
							// otherwise the card is added to the existing profile.
							if(authorizeInfo.customerProfile==null)
								new MenuOrderFragment$CreateProfileTask(this).execute();
							else
								new MenuOrderFragment$AddCreditCardTask(this).execute();

						} else {
							// just place new order
							new MenuOrderFragment$PayWithoutSaveTask(this).execute();
						}
					} else {// used existing credit card
						isPaymentProcessed = true;
						new MenuOrderFragment$PayWithExistingCreditCardTask(this).execute();

					}
				}
			} else {
				time_warning_label.setVisibility(View.VISIBLE);
				showToast("Please, select Pickup Time");
			}


		} else {
			card_warning_label.setImageResource(R.drawable.ic_action_warning);
			card_warning_label.setVisibility(View.VISIBLE);
			showToast("You must select a credit card for payment");
		}


	}



	private boolean isTimeSelectedCorrect() {
		boolean ret = false;

		// Copied into a new Calendar, so the check never changes selectedTime.
		Date date = selectedTime.getTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);


		// Compared with now plus 19 minutes, giving a minute's grace. Example: at 12:00 a pick of
		// 12:20 is checked at 12:00:50 against 12:19:50 and passes.
		if (calendar.before(DateUtils.minutesFromNow(MIN_ORDER_TIME_MINUTES-1))) {


			time_warning_label.setVisibility(View.VISIBLE);

			showToast("Pickup time must be at least "+MIN_ORDER_TIME_MINUTES+" minutes from time of order. Good food takes time! Please pick another pickup time.");

		} else {

			time_warning_label.setVisibility(View.GONE);
			ret = true;
		}
		return ret;
	}

	/**
	 * Is credit card selected
	 */
	final boolean isCardSelected() {
		// For a new card, a card number is required; for a stored card, only a security code is
		// required. && binds tighter than ||.
		return menuOrder != null && (menuOrder.isNewCard()
				&& menuOrder.getCardNum() != null
				&& menuOrder.getCardNum().length() > 0
				|| !menuOrder.isNewCard() && menuOrder.getCardCode() != null
				&& menuOrder.getCardCode().length() > 0);
	}


	/**
	 * Show dialog for time select
	 */
	public void showTimePickerDialog() {
		// Ensures the picker dialog always has a time to open at.
		if (selectedTime == null) {
			selectedTime = Calendar.getInstance();
		}
		MenuOrderFragment$TimePickerFragment newFragment = new MenuOrderFragment$TimePickerFragment(this);
		newFragment.show(parentActivity.getSupportFragmentManager(), "timePicker");
	}


	/**
	 * Builds the same card shape as CreateProfileTask, except that customerType is not set.
	 */
	static PaymentProfile generatePaymentProfile(MenuOrder menuOrder){
		PaymentProfile paymentProfile = new PaymentProfile();
		paymentProfile.billTo = menuOrder.getBillTo();
		paymentProfile.payment = new Payment();
		String cardNum = menuOrder.getCardNum();
		String expirationDate = menuOrder.getCardYear() + "-"+ menuOrder.getCardMonth();
		paymentProfile.payment.creditCard = new CreditCard(cardNum, expirationDate);
		paymentProfile.payment.creditCard.cardCode = menuOrder.getCardCode();

		return paymentProfile;
	}

	final ProfileTransAuthCapture generateProfileTransAuthCapture(String customerProfileId, String customerPaymentProfileId, String cardCode){
		ProfileTransAuthCapture profileTransAuthCapture = new ProfileTransAuthCapture();
		// Amount is the total plus total times the rate, rounded to cents; 20.00 at 0.08 becomes
		// "21.6" through Double.toString.
		profileTransAuthCapture.amount = Double.toString(AppUtils.roundToCents(menuOrder.getTotalPrice()+(menuOrder.getTotalPrice()*menuOrder.getTaxes())));
		profileTransAuthCapture.lineItems = new LineItems();
		// Callers set menuOrder.id from orderID first, so the line item names the posted order.
		profileTransAuthCapture.lineItems.itemId = menuOrder.id+"";
		profileTransAuthCapture.lineItems.name = "Order "+menuOrder.id ;
		profileTransAuthCapture.lineItems.description = menuOrder.getAdditionalInfo();
		profileTransAuthCapture.lineItems.quantity = "1";
		profileTransAuthCapture.lineItems.unitPrice = Double.toString(AppUtils.roundToCents(menuOrder.getTotalPrice()));

		// A tax line is added only for a positive rate.
		if(menuOrder.getTaxes()>0d){
			profileTransAuthCapture.tax = new Tax(Double.toString(AppUtils.roundToCents(menuOrder.getTotalPrice()*menuOrder.getTaxes())), "Tax", "Taxes");
		}



		profileTransAuthCapture.customerProfileId = customerProfileId;
		profileTransAuthCapture.customerPaymentProfileId = customerPaymentProfileId;
		profileTransAuthCapture.cardCode = cardCode;
		// The invoice number and description are derived here; the task branches that charge a
		// newly added payment profile overwrite them with the same values.
		profileTransAuthCapture.invoiceNumber = Integer.toString((int)menuOrder.id);
		profileTransAuthCapture.description = menuOrder.getStoreNumber()+"";
		return profileTransAuthCapture;
	}

	final void updateUserInfo() {
		try {
			// Runs on the calling task's background thread.
			String token = APIServicesHelper.getAccessToken(parentActivity);
			User u = APIServicesHelper.getCurrentUser(parentActivity, token);
			if(u!=null)
				((App)parentActivity.getApplication()).setCurrentUser(u);
		} catch (APIError apiError) {
			// The APIError is printed and swallowed, so a refresh failure after payment never
			// turns into a task error.
			apiError.printStackTrace();
		}
	}

	////////////////////////////////////
	//STORE ERROR PROCESSING
	////////////////////////////////////
	final boolean isStoreNetworkError(String err) {
		// The marker text identifies errors that end with a store phone number.
		return err.contains("call the store to place an order:");
	}

	final void showErrorDialog(String err) {
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		int pos = err.indexOf("order: ");
		// Everything after "order: " is taken as the phone number; isStoreNetworkError has already
		// confirmed that the marker is present.
		final String phone = err.substring(pos+"order: ".length(), err.length());
		ErrorCallDialog dialog = new ErrorCallDialog(parentActivity, "Error", err);
		dialog.setCallAction(new Runnable() {
			@Override
			public void run() {
				try {
					// ACTION_DIAL opens the dialer with the number filled in, without placing the
					// call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					showToast("No Caller app found");
				}
			}
		});
		dialog.show(fm, "fragment_alert");
	}
}
