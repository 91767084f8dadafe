/*
 * Base for fragments hosted by a ClubScreen activity. It keeps the activity from onAttach and
 * wires the top bar, title and toggle panels from a fragment's root view. It pops the back stack
 * and shows progress after a short delay. Three static fields are shared by every fragment:
 * imageLoader, isRefreshSilent and isForceUpdate. onRefreshEvent sets isRefreshSilent, which
 * silences progress calls until some fragment attaches again. Most helpers read parentActivity, so
 * they need onAttach to have run.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIErrorAlert;
import com.pelvafen.app.web.ImageLoader;

public class BaseFragment extends Fragment implements OnBackPressedListener {

	public static final String TAG = "brightlineapp";
	/**
	 * Static, so every fragment shares one instance, reassigned on each attach.
	 */
	protected static ImageLoader imageLoader;
	/**
	 * Delay in ms before progress appears; an operation closed sooner than this never shows it.
	 */
	private static final int PROGRESS_SHOW_DELLAY = 250;
	public ClubScreen parentActivity;
	
	/**
	 * Shared by every fragment; closeProgressDialog resets it to false.
	 */
	public static boolean isForceUpdate = false;
	
	protected TextView top_bar_title;
	protected ImageView top_bar_logo;

	protected CompoundButton leftButton, rightButton;
	protected RadioGroup toggle_panel_group;
	protected FrameLayout toggle_panel;
	
	protected TextView title_header_text;
	protected View title_progress_indicator;
	
	/**
	 * While true, showProgressDialog and showProgressDialogOld return at once;
	 * showProgressDialogForced ignores it.
	 */
	protected static boolean isRefreshSilent = false;
	protected RefreshListener refreshListener;
	/**
	 * The single pending delayed-progress timer; each show cancels it before replacing it.
	 */
	protected CountDownTimer countDownTimer = null;
	protected long startUpdateOperationTime = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ClubScreen, otherwise this cast throws ClassCastException.
		parentActivity = (ClubScreen) activity;

		imageLoader = ImageLoader.getInstance(parentActivity);
		// A fresh attach ends any silent refresh for all fragments, because the flag is static.
		isRefreshSilent = false;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logDebug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setRetainInstance(true); // this will force not to reset fragment when orientation changes
	}

	@Override
	public void onBackPressed() {
	}
	
	/**
	 * The cast is unchecked, so a mismatched target type fails with ClassCastException at the
	 * caller's assignment. A null root returns null.
	 */
	@SuppressWarnings("unchecked")
	final public <T> T findById(View view, int id) {
		if (view == null) {
			return null;
		}
		return (T) view.findViewById(id);
	}
	
	/**
	 * When detached, the lookup yields "" and showToast(String) then does nothing, because
	 * parentActivity is null.
	 */
	public void showToast(int stringId) {
		showToast(getStringFromActivityContext(stringId));
	}

	public void showToast(String msg) {
		if (parentActivity != null) {
			parentActivity.showToast(msg);
		}
	}

	public void showToast(String msg, int duration) {
		if (parentActivity != null) {
			parentActivity.showToast(msg, duration);
		}
	}
	
	protected void initTitlePanel(View fragmentRoot, String title) {
		title_header_text = findById(fragmentRoot, R.id.title_header_text);
		if (title_header_text != null && title != null) {
			title_header_text.setText(title);
		}
	}
	
	protected View getTitlePanelProgressIndicator(View fragmentRoot) {
		// Also cached in title_progress_indicator for later calls.
		title_progress_indicator = findById(fragmentRoot, R.id.title_progress_indicator);
		return title_progress_indicator;
	}
	
	/**
	 * Does nothing before the view exists or after it is destroyed.
	 */
	protected void showTitlePanelProgressIndicator() {
		if (getView() != null) {
			showTitlePanelProgressIndicator(getView());
		}
	}

	protected void showTitlePanelProgressIndicator(View fragmentRoot) {
		title_progress_indicator = findById(fragmentRoot, R.id.title_progress_indicator);
		if (title_progress_indicator != null) {
			title_progress_indicator.setVisibility(View.VISIBLE);
		}
	}

	protected void hideTitlePanelProgressIndicator() {
		if (getView() != null) {
			hideTitlePanelProgressIndicator(getView());
		}
	}

	protected void hideTitlePanelProgressIndicator(View fragmentRoot) {
		title_progress_indicator = findById(fragmentRoot, R.id.title_progress_indicator);
		if (title_progress_indicator != null) {
			title_progress_indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Logo mode: hides the title and shows the logo, whose click opens Home. initTopBarTitle does
	 * the reverse, so the last call wins.
	 */
	protected void initTopBarLogo(View fragmentRoot) {
		top_bar_title = (TextView) AppUtils.findView(fragmentRoot, R.id.top_bar_title);
		if (top_bar_title != null) {
			top_bar_title.setVisibility(View.GONE);
		}

		top_bar_logo = (ImageView) AppUtils.findView(fragmentRoot, R.id.top_bar_logo);
		if (top_bar_logo != null) {
			top_bar_logo.setVisibility(View.VISIBLE);
			top_bar_logo.setOnClickListener(new HomeClickListener(this));
		}
	}
	
	/**
	 * Needs onAttach to have run; the application must be App.
	 */
	public User getCurrentUser() {
		return ((App) this.parentActivity.getApplication()).getCurrentUser();
	}

	public void setCurrentUser(User user) {
		((App) this.parentActivity.getApplication()).setCurrentUser(user);
	}
	
	public Button getSubmitBtn(View view) {
		Button submit_btn = (Button) findById(view, R.id.submit_btn_right);
		return submit_btn;
	}
	
	protected View getBackBtnLeft(View fragmentRoot) {
		View back_btn_left = (View) findById(fragmentRoot, R.id.back_btn_left);
		return back_btn_left;
	}
	
	protected void initBackBtn(View fragmentRoot) {
		View back_btn_left = (View) findById(fragmentRoot, R.id.back_btn_left);
		if (back_btn_left != null) {
			back_btn_left.setVisibility(View.VISIBLE);
			back_btn_left.setOnClickListener(new BackClickListener(this));
		}
	}
	
	protected View getNextBtnRight(View fragmentRoot) {
		View next_btn_right = (View) findById(fragmentRoot, R.id.next_btn_right);
		return next_btn_right;
	}

	protected void initTopBarTitle(View fragmentRoot, String title) {
		top_bar_title = findById(fragmentRoot, R.id.top_bar_title);
		if (top_bar_title != null && title != null) {
			// The title becomes visible only when a non-null title is given, but the logo below is
			// hidden in every case.
			top_bar_title.setText(title);
			top_bar_title.setVisibility(View.VISIBLE);
		}
		top_bar_logo = (ImageView) AppUtils.findView(fragmentRoot, R.id.top_bar_logo);
		if (top_bar_logo != null) {
			top_bar_logo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null texts keep the labels from the layout.
	 */
	protected void initTogglePanel(View fragmentRoot, String leftButtonText, String rightButtonText) {
		toggle_panel = findById(fragmentRoot, R.id.toggle_panel);
		toggle_panel_group = findById(fragmentRoot, R.id.toggle_panel_group);
		leftButton = findById(fragmentRoot, R.id.left_button);
		rightButton = findById(fragmentRoot, R.id.right_button);
		if (leftButton != null && leftButtonText != null) {
			leftButton.setText(leftButtonText);
		}
		if (rightButton != null && rightButtonText != null) {
			rightButton.setText(rightButtonText);
		}
	}

	public void stepBackFragment() {
		this.parentActivity.onBackPressed();
	}

	/**
	 * popBackStackImmediate throws IllegalStateException after state is saved; the close is then
	 * skipped silently.
	 */
	public void closeFragment() {
		try {
			this.parentActivity.getSupportFragmentManager().popBackStackImmediate();
		} catch (IllegalStateException ignored) {
		}
	}
	
	public void closeFragmentAndUpdatePrev() {
		try {
			// The keyboard is hidden before the pop, while the focused view still belongs to this
			// fragment.
			AppUtils.hideKeyboardForFocusedView(this.parentActivity);
			this.parentActivity.getSupportFragmentManager().popBackStackImmediate();
			Fragment fragment = ScreenNavigator.findVisibleFragment((FragmentActivity) parentActivity);
			
			if(fragment != null) {
				if(fragment.isAdded() && fragment.isVisible()) {
					// onResume is called directly, outside the lifecycle, so the screen now on top
					// can refresh its data.
					fragment.onResume();
				}
			}
		} catch (IllegalStateException ignored) {
		}
	}

	public void clearBackStack() {
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			try {
				// A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop runs
				// asynchronously.
				manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (IllegalStateException ignored) {
			}
		}
	}

	public void backToFragmentName(String name) {
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			try {
				// Pops down to and including the newest entry named name; an unknown name pops
				// nothing.
				manager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (IllegalStateException ignored) {
			}
		}
	}

	public void showProgressDialog() {
		showProgressDialog("");
	}

	public void showProgressDialog(String message) {
		if (this.parentActivity == null || !isAdded() || isRefreshSilent || parentActivity.isFinishing()) {
			return;
		}
		// The earlier timer is cancelled before it is replaced, so closeProgressDialog reaches the
		// only pending one.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// With a 250 ms span and a 251 ms interval no tick comes first, and onFinish shows
		// progress after 250 ms unless closeProgressDialog cancels it.
		countDownTimer = new ProgressTimer(this, PROGRESS_SHOW_DELLAY, PROGRESS_SHOW_DELLAY + 1);
		countDownTimer.start();
	}
	
	public void showProgressDialogForced() {
		// Same delayed display, but it still shows during a silent refresh.
		if (this.parentActivity == null || !isAdded() || parentActivity.isFinishing()) {
			return;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new ForcedProgressTimer(this, PROGRESS_SHOW_DELLAY, PROGRESS_SHOW_DELLAY + 1);
		countDownTimer.start();
	}

	public void showProgressDialogOld(String message) {
		if (this.parentActivity == null || !isAdded() || isRefreshSilent || parentActivity.isFinishing()) {
			return;
		}
		if(parentActivity.getSupportFragmentManager() != null) {
			// Removes any earlier tagged dialog so only one stays on screen; errors from show are
			// swallowed.
			closeProgressDialog();
			DialogFragment dialogFragment = ProgressDialogFragment.newInstance(message);
			try {
				dialogFragment.show(getFragmentManager(), "progress_dialog");
			} catch (Exception e) {
			}
		}
	}

	public void closeProgressDialog() {
		if (this.parentActivity == null) {
			return;
		}
		if(countDownTimer != null) {
			// Cancelling stops a pending timer from showing progress after this close.
			countDownTimer.cancel();
		}

		// Runs even when the timer never fired, so hideProgress must accept nothing being shown.
		parentActivity.hideProgress();
		
		isForceUpdate = false;
	}
	
	public void closeProgressDialogOld() {
		if (this.parentActivity == null || !isAdded() || parentActivity.isFinishing()) {
			return;
		}
		FragmentManager fm = this.parentActivity.getSupportFragmentManager();
		if(fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			Fragment frag = fm.findFragmentByTag("progress_dialog");
			int nTryCount = 0;
			// At most two passes. Each pass commits a removal and executes it at once, so the next
			// lookup sees the result. A committed transaction can't be reused, hence the new one.
			while (frag != null && nTryCount < 2) {
				try {
					ft.remove(frag);
					ft.commit();
					fm.executePendingTransactions();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				nTryCount++;
				ft = fm.beginTransaction();
				frag = fm.findFragmentByTag("progress_dialog");
			}
		}
	}

	public void hideKeyboard(TextView textView) {
		if (textView == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) this.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both calls are tried and each failure is ignored independently.
		try {
			imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
		} catch (Exception ignored) {
		}
		try {
			imm.hideSoftInputFromInputMethod(textView.getWindowToken(), 0);
		} catch (Exception ignored) {
		}
	}

	public String getStringFromActivityContext(int resourceId) {
		if (parentActivity != null) {
			return parentActivity.getString(resourceId);
		} else {
			Logger.logDebug(TAG, "Can't get String for RecourseId = " + resourceId + " parentActivity not attached");
			// Returns "" when detached, so callers always get a non-null string.
			return "";
		}
	}

	/**
	 * Notifies the refresh listener; progress dialogs stay hidden during the refresh.
	 */
	public void onRefreshEvent() {
		if (this.refreshListener != null) {
			// Set only when a listener exists; it stays true for all fragments until the next
			// onAttach.
			BaseFragment.isRefreshSilent = true;
			this.refreshListener.onRefreshEvent();
		}
	}

	public RefreshListener getRefreshListener() {
		return refreshListener;
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	public void showAlertDialog(String message) {
		AppUtils.showAlertMessage(this.parentActivity, message);
	}

	/** Shows an API error: an alert for an APIErrorAlert, a toast otherwise. */
	void showError(APIError error) {
		if (error instanceof APIErrorAlert) {
			showAlertDialog(error.getMessage());
		} else {
			showToast(error.getMessage());
		}
	}

	/**
	 * Receives onRefreshEvent calls forwarded by the fragment.
	 */
	public interface RefreshListener {
		void onRefreshEvent();
	}
}
