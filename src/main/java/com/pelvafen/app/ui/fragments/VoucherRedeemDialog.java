/*
 * Collects a store code for one voucher and redeems that voucher on the server. The voucher comes
 * in through the argument bundle. The redeem button checks the code, hides the keyboard and starts
 * RedeemVoucherTask, which keeps the button disabled while the request runs. On success the
 * voucher is marked redeemed, isForceUpdate is set, the panel closes, and the voucher number is
 * shown as a QR code, or a toast confirms when there is no number.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * Confirmation panel over the voucher: the store's staff enter their store code and the voucher
 * is redeemed on the server; its QR code is shown afterwards.
 */
public class VoucherRedeemDialog extends BaseFragment {

	private static final String VOUCHER_OBJ = "VOUCHER_OBJ";

	/**
	 * Read again from the arguments on each view creation.
	 */
	Voucher voucher;
	private EditText merchantCodeText;
	private Button redeemBtn;

	public static VoucherRedeemDialog newInstance(Voucher voucher) {
		VoucherRedeemDialog fragment = new VoucherRedeemDialog();
		Bundle args = new Bundle();
		args.putSerializable(VOUCHER_OBJ, voucher);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			voucher = (Voucher) getArguments().getSerializable(VOUCHER_OBJ);
		}
		View view = inflater.inflate(R.layout.voucher_redeem_dialog, container, false);

		TextView descText = findById(view, R.id.voucher_redeem_desc);
		if (voucher != null) {
			// Falls back to the name only when the description is null; an empty description is
			// still shown as is.
			descText.setText(voucher.description != null ? voucher.description : voucher.name);
		}
		merchantCodeText = findById(view, R.id.voucher_redeem_code);

		redeemBtn = findById(view, R.id.voucher_redeem_btn);
		redeemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is trimmed, so input of only spaces counts as empty and shows the
				// validator error without a request.
				String code = merchantCodeText.getText().toString().trim();
				if (code.length() == 0) {
					merchantCodeText.setError(getStringFromActivityContext(R.string.validator_empty));
					return;
				}
				hideKeyboard(merchantCodeText);
				new RedeemVoucherTask(code).execute();
			}
		});

		Button cancelBtn = findById(view, R.id.voucher_redeem_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(merchantCodeText);
				closeFragment();
			}
		});
		return view;
	}

	public class RedeemVoucherTask extends AsyncTask<Void, Void, APIError> {

		private final String merchantCode;

		RedeemVoucherTask(String merchantCode) {
			this.merchantCode = merchantCode;
		}

		@Override
		protected void onPreExecute() {
			// Disabled during the request so a second tap cannot start another redemption.
			redeemBtn.setEnabled(false);
			showProgressDialog(getStringFromActivityContext(R.string.processing));
		}

		@Override
		protected APIError doInBackground(Void... params) {
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				APIServicesHelper.redeemVoucher(parentActivity, token, (int) voucher.id, merchantCode);
			} catch (APIError e) {
				Logger.logException(e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIError error) {
			closeProgressDialog();
			redeemBtn.setEnabled(true);
			// On an error the panel stays open with the button enabled again, so the code can be
			// corrected and sent once more.
			if (error != null) {
				showError(error);
				return;
			}
			voucher.isRedeemed = true;
			// The voucher lists reload when they show again.
			isForceUpdate = true;
			closeFragment();
			// A null or empty voucher number leads to the toast instead of the QR dialog.
			if (voucher.voucher_number != null && voucher.voucher_number.length() > 0) {
				ScreenNavigator.showQRCodeDialogWithText(parentActivity, "You've got a " + voucher.description,
						"Scan with the store's employee to receive your reward", voucher.voucher_number);
			} else {
				showToast(getStringFromActivityContext(R.string.redeemed));
			}
		}
	}
}
