/*
 * Shows one voucher or reward and lets the user either redeem it by QR code or claim it with
 * points. The voucher comes from the getInstance overload used: an object in the arguments, or a
 * reward id or event id that onResume hands to VoucherLoadTask or VoucherLoadByRewardIdTask. Those
 * tasks write parentReward and call updateUI back, which sets every view from parentReward and
 * picks the button's listener. ClaimRewardTask also works through this fragment, using
 * parentActivity and setCurrentUser.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

public class RewardFragment extends BaseFragment {
    private final static String REWARD_ID = "REWARD_ID";
    private final static String REWARD_OBJ = "REWARD_OBJ";
    private final static String EVENT_ID = "EVENT_ID"; // get voucher by event
    /**
     * Both default to -1 when missing from the arguments; onResume only treats values above zero
     * as ids to load.
     */
    int parentRewardId, parentEventId;
    /**
     * Filled from the arguments, saved state or one of the load tasks, which assign it from a
     * background thread before calling updateUI.
     */
    Voucher parentReward;
    /**
     * Refreshed from getCurrentUser at the start of each updateUI; claimClickListener compares its
     * available_points with the reward cost.
     */
    User currentUser;
    private View view, claim_points_panel, available_points_panel;
    private ImageView report_photo;
    private TextView report_title, report_desc, report_added, redeemed_status, report_valid, claim_points, my_wahoos_pts;
    private Button redeem_btn;
    /**
     * Fallback until onAttach replaces it with the R.color.wahoos_red resource; tints the expiry
     * and redemption text.
     */
    private int reportAddedColor = Color.RED;

    /*
     * Creates a fragment showing the given Voucher object
     */
    public static RewardFragment getInstance(Voucher parentReward) {
        RewardFragment f = new RewardFragment();
        Bundle args = new Bundle();
        args.putSerializable(REWARD_OBJ, parentReward); // saves the object
        f.setArguments(args);
        return f;
    }

    /*
     * get Voucher object from reward id
     */
    public static RewardFragment getInstance(int parentRewardId) {
        RewardFragment f = new RewardFragment();
        Bundle args = new Bundle();
        args.putSerializable(REWARD_ID, parentRewardId); // save reward id
        f.setArguments(args);
        return f;
    }

    /*
     * get Voucher from event id
     */
    public static RewardFragment getInstance(int parentRewardId, int parentEventId) {
        RewardFragment f = new RewardFragment();
        Bundle args = new Bundle();
        args.putSerializable(REWARD_ID, parentRewardId); // save reward id
        args.putSerializable(EVENT_ID, parentEventId); // save event id
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns -1 for a missing key, so an object-based instance has no id and
            // relies on REWARD_OBJ.
            parentRewardId = bundle.getInt(REWARD_ID, -1);
            parentEventId = bundle.getInt(EVENT_ID, -1);
            parentReward = (Voucher) bundle.getSerializable(REWARD_OBJ);
        }
        // Saved state, when present, overrides the arguments for the reward id and object, so a
        // recreated fragment with a saved voucher draws it directly instead of loading it.
        if (savedInstanceState != null) {
            parentRewardId = savedInstanceState.getInt(REWARD_ID);
            parentReward = (Voucher) savedInstanceState.getSerializable(REWARD_OBJ);
        }
        parentActivity.resetHeaderButtons();
        view = inflater.inflate(R.layout.reward_page, container, false);
        parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
        parentActivity.getBackButtonLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stepBackFragment();
            }
        });

        claim_points_panel = (View) findById(view, R.id.claim_points_panel);
        available_points_panel = (View) findById(view, R.id.available_points_panel);

        report_photo = (ImageView) findById(view, R.id.report_photo);
        report_title = (TextView) findById(view, R.id.report_title);
        report_desc = (TextView) findById(view, R.id.report_desc);
        report_added = (TextView) findById(view, R.id.report_added);
        redeemed_status = (TextView) findById(view, R.id.redeemed_status);
        redeem_btn = (Button) findById(view, R.id.redeem_btn);
        report_valid = (TextView) findById(view, R.id.report_valid);
        claim_points = (TextView) findById(view, R.id.claim_points);
        my_wahoos_pts = (TextView) findById(view, R.id.my_wahoos_pts);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            reportAddedColor = activity.getResources().getColor(R.color.wahoos_red);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order decides the source: a held object wins, then a reward id, then an event id, so
        // getInstance(0, 9) skips the reward-id branch and loads by event 9. With none valid, the
        // views keep their layout defaults.
        if (isAdded()) {
            if (parentReward != null) { // use parent object to display
                updateUI();
            } else if (parentRewardId > 0) { // load voucher by reward id
                new VoucherLoadTask(this).execute();
            } else if (parentEventId > 0) { // get voucher from event
                new VoucherLoadByRewardIdTask(this).execute();
            }
        }
    }

    /**
     * If from a reward, then just show as manual copon redemption
     * else if reward type then use points for reward
     */
    final void updateUI() {
        currentUser = getCurrentUser();
        // Nothing is drawn until parentReward is set and the fragment is attached, so a load that
        // finishes after detach changes no views.
        if (parentReward != null && isAdded()) {
            report_valid.setVisibility(View.VISIBLE);
            report_valid.setText("Valid at participating locations");

            // An event's description takes priority and is shown bold; a blank one hides the text
            // even when reward_description is set.
            if (parentReward.parentEvent != null) {
                if (parentReward.parentEvent.description != null && parentReward.parentEvent.description.trim().length() > 0) {
                    report_desc.setText(parentReward.parentEvent.description);
                    report_desc.setTypeface(null, Typeface.BOLD);
                } else {
                    report_desc.setVisibility(View.GONE);
                }
            } else if (parentReward.reward_description != null && parentReward.reward_description.trim().length() > 0) {
                report_desc.setText(parentReward.reward_description);
            } else {
                report_desc.setVisibility(View.GONE);
            }
            // show the expiration date if there is one
            if (parentReward.expires > 0) {
                report_added.setVisibility(View.VISIBLE);
                report_added.setTextColor(reportAddedColor);
                report_added.setText("Expires: " + DateUtils.mediumDateFormat.format(parentReward.expires * 1000));
                // Expiry and redeemed_status are exclusive at this point, but the redeemed and
                // points blocks below can show redeemed_status again.
                redeemed_status.setVisibility(View.GONE);
            } else {
                redeemed_status.setVisibility(View.VISIBLE);
                report_added.setVisibility(View.GONE); // hide this for other rewards
                // An expire_days of 0 gets the substitution notice; any other value, say 30,
                // appears in red inside the "valid for 30 days once it is claimed" sentence.
                if (parentReward.expire_days == 0) {
                    redeemed_status.setTextColor(Color.BLACK);
                    redeemed_status.setText("If item is no longer available at time of redemption, you may redeem for an item of equal or lesser value.");
                } else {
                    redeemed_status.setTextColor(Color.BLACK);
                    // Html.fromHtml turns the font tag into a colour span, which the SPANNABLE
                    // buffer type keeps.
                    redeemed_status.setText(Html.fromHtml("Reward will be valid for <font color='red'>" + parentReward.expire_days + "</font> days once it is claimed."),  TextView.BufferType.SPANNABLE);
                }
            }

            if (parentReward.image_url != null && parentReward.image_url.length() != 0) {
                report_photo.setVisibility(View.VISIBLE);
                // Loaded at the screen width in dp through the activity's web client; tapping it
                // opens the full image.
                parentActivity.getWebClient().displayImage(parentReward.image_url, report_photo, AppUtils.getScreenWidthDp(parentActivity));
                report_photo.setClickable(true);
                report_photo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //display full image
                        ScreenNavigator.showImageView(parentActivity, parentReward.image_url);
                    }
                });
            } else {
                report_photo.setVisibility(View.GONE);
            }

            // can be allowed to redeem coupon
            if (parentReward.isRedeemed) {
                // A redeemed voucher replaces whatever status text was set above with its
                // redemption date and time taken from updated_at, and hides the button.
                String text = getString(R.string.redemmed_at, DateUtils.formatShortDate(parentReward.updated_at), DateUtils.formatCompactTime(parentReward.updated_at));
                redeemed_status.setTextColor(reportAddedColor);
                redeemed_status.setText(text);
                redeemed_status.setVisibility(View.VISIBLE);
                redeem_btn.setVisibility(View.GONE);
            } else {
                redeem_btn.setVisibility(View.VISIBLE);
            }

            // Points mode needs points above zero and promo equal to 0; points 150 with promo 0
            // claims with points, while promo 1 falls back to manual redemption. This branch hides
            // the expiry line set above and does not show a button already hidden for a redeemed
            // voucher.
            if (parentReward.points > 0 && parentReward.promo == 0) {
                // represent reward using point system instead of directly showing manual reward detail page
                claim_points_panel.setVisibility(View.VISIBLE);
                available_points_panel.setVisibility(View.VISIBLE);
                report_title.setText(parentReward.reward);
                claim_points.setVisibility(View.VISIBLE);
                claim_points.setText("" + parentReward.points);
                my_wahoos_pts.setVisibility(View.VISIBLE);
                // Shows the balance from the user fetched at the top of this method beside the
                // reward cost.
                my_wahoos_pts.setText("" + currentUser.available_points);
                redeem_btn.setText("Claim Reward");
                report_added.setVisibility(View.GONE);
                redeem_btn.setOnClickListener(claimClickListener);
                redeemed_status.setVisibility(View.VISIBLE);
            } else {
                claim_points_panel.setVisibility(View.GONE);
                available_points_panel.setVisibility(View.GONE);
                claim_points.setVisibility(View.GONE);
                my_wahoos_pts.setVisibility(View.GONE);
                report_title.setText(parentReward.description);
                redeem_btn.setText("Redeem");
                redeem_btn.setOnClickListener(redeemClickListener);
                redeem_btn.setEnabled(true);
                if (parentReward.expires > 0) {
                    report_added.setVisibility(View.VISIBLE);
                    report_added.setTextColor(reportAddedColor);
                    report_added.setText("Expires: " + DateUtils.mediumDateFormat.format(parentReward.expires * 1000));
                } else report_added.setVisibility(View.GONE);
            }
        }
    }
    // shows voucher to execute redemption
    private final View.OnClickListener redeemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Already redeemed vouchers do nothing; otherwise the dialog shows a QR code of
            // voucher_number for staff to scan.
            if (!parentReward.isRedeemed) {
                ScreenNavigator.showQRCodeDialogWithText(parentActivity,
                        "You've got a " + parentReward.description,
                        "Scan with Sunfin's employee to receive reward",
                        parentReward.voucher_number);
            }
        }
    };
    // claims a reward using points
    private final View.OnClickListener claimClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Checked before any server call: 120 available against a cost of 150 shows a toast
            // and starts no task, while 150 against 150 is enough.
            int points = currentUser.available_points;
            if (points >= parentReward.points) {
                // ClaimRewardTask closes this screen and opens the claimed voucher on success.
                new ClaimRewardTask(RewardFragment.this, (int)parentReward.id).execute();
            }
            else showToast("You do not have enough points. Keep earning Sunfin\u2019s Points to claim this reward!");

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prefers the loaded voucher's id over the argument id, so a recreated fragment can reload
        // the same voucher; the object itself is saved alongside.
        outState.putInt(REWARD_ID, parentReward != null ? (int)parentReward.id : parentRewardId);
        outState.putSerializable(REWARD_OBJ, parentReward);
    }
}
