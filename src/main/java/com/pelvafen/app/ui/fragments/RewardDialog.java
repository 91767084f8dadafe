/*
 * Shows a single reward voucher in a dialog: its description, expiry date and optional image, plus
 * buttons to close or open the full voucher. The three getInstance overloads supply either a
 * Voucher object, a reward id, or a reward id with an event id. onCreateView reads these
 * arguments. onResume either shows the given voucher at once or starts one of the two load tasks.
 * A task stores the fetched voucher in parentReward and calls updateUI on success, or shows the
 * error and dismisses the dialog on failure.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.dialog.BaseDialogFragment;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.ImageLoader;

import java.util.ArrayList;

public class RewardDialog extends BaseDialogFragment
{
    private static final String REWARD_OBJ = "REWARD_OBJ"; //key for a voucher to be passed to the dialog on creation
    private static final String REWARD_ID = "REWARD_ID"; //key for the voucher id
    private static final String EVENT_ID = "EVENT_ID"; //key for the event id

    private View dialog_panel; // wraps all views
    private ArrayList<Voucher> rewards;

    /**
     * Set from the arguments, or by a load task once its request returns.
     */
    Voucher parentReward;
    /**
     * -1 when absent. onResume treats any value of 0 or below as not supplied.
     */
    int parentRewardId;
    int parentEventId;

    //Views
    private TextView voucher_desc;
    private Button redeem_later_btn;
    private ImageView voucher_pic;
    private TextView voucher_expires;
    private Button view_voucher_btn;

    public static RewardDialog getInstance(Voucher reward)
    {
        RewardDialog frag = new RewardDialog();
        Bundle args = new Bundle();
        args.putSerializable(REWARD_OBJ, reward);
        frag.setArguments(args);
        return frag;
    }

    public static RewardDialog getInstance(int rewardId)
    {
        RewardDialog frag = new RewardDialog();
        Bundle args = new Bundle();
        // The int is boxed to an Integer, which onCreateView reads back with getInt.
        args.putSerializable(REWARD_ID, rewardId);
        frag.setArguments(args);
        return frag;
    }

    public static RewardDialog getInstance(int rewardId, int eventId)
    {
        RewardDialog frag = new RewardDialog();
        Bundle args = new Bundle();
        args.putSerializable(REWARD_ID, rewardId);
        // When both ids are positive, onResume loads by the reward id, so the event id is then not
        // used. For example, getInstance(12, 7) runs VoucherLoadByVoucherIdTask with id 12.
        args.putSerializable(EVENT_ID, eventId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = this.getArguments();
        if( args != null )
        {
            // A missing key yields -1, so the two getInstance(int...) forms and the Voucher form
            // can share this code.
            parentRewardId = args.getInt(REWARD_ID, -1);
            parentEventId = args.getInt(EVENT_ID, -1);
            // Null unless created with getInstance(Voucher), which is what routes onResume to load
            // over the network.
            parentReward = (Voucher) args.getSerializable(REWARD_OBJ);
        }

        View view = inflater.inflate(R.layout.reward_dialog, container, false);
        dialog_panel = (View)findById(view, R.id.dialog_panel);
        voucher_pic = (ImageView)findById(view, R.id.voucher_pic);
        voucher_desc = (TextView)findById(view, R.id.voucher_desc);
        voucher_expires = (TextView)findById(view, R.id.voucher_expires);
        view_voucher_btn = (Button)findById(view, R.id.view_voucher_btn);
        redeem_later_btn = (Button)AppUtils.findView(view, R.id.redeem_later_btn);
        redeem_later_btn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Redeem later only closes the dialog and makes no request.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if( parentReward == null )
        {
            // With no voucher and neither id positive, no task starts and updateUI is not called,
            // so the voucher fields are never filled.
            if( parentRewardId > 0 ) new VoucherLoadByVoucherIdTask(this).execute();
            else if( parentEventId > 0 ) new VoucherLoadByRewardIdTask(this).execute();
        }
        else updateUI();
    }

    /**
     * Looks up the voucher by parentEventId via getVoucherByReward, despite the class name.
     */
    public static class VoucherLoadByRewardIdTask extends AsyncTask<Void, Void, String> {
        final RewardDialog dialog;

        public VoucherLoadByRewardIdTask(RewardDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try
            {
                String accessToken = APIServicesHelper.getAccessToken(dialog.getActivity());
                dialog.parentReward = APIServicesHelper.getVoucherByReward(dialog.getActivity(), dialog.parentEventId, accessToken);

                // A null result is turned into an APIError, so it follows the same logging,
                // message and dismiss path as a request failure.
                if( dialog.parentReward == null ) throw new APIError("Can't load Reward");
            }
            catch (APIError exception)
            {
                Logger.logException(exception);
                return exception.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage)
        {
            // On failure the dialog shows the message and closes instead of staying empty.
            if( errorMessage != null )
            {
                dialog.showToast(errorMessage);
                dialog.dismiss();
            }
            else dialog.updateUI();
        }
    }

    /**
     * Looks up the voucher by parentRewardId via getRewardVoucher.
     */
    public static class VoucherLoadByVoucherIdTask extends AsyncTask<Void, Void, String>
    {
        final RewardDialog dialog;

        public VoucherLoadByVoucherIdTask(RewardDialog dialog)
        {
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            try
            {
                String accessToken = APIServicesHelper.getAccessToken(dialog.getActivity());
                dialog.parentReward = APIServicesHelper.getRewardVoucher(dialog.getActivity(), dialog.parentRewardId, accessToken);

                if( dialog.parentReward == null ) throw new APIError("Can't load Reward");
            }
            catch (APIError exception)
            {
                Logger.logException(exception);
                return exception.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage)
        {
            if( errorMessage != null )
            {
                // The toast uses the host activity as its context directly.
                Toast.makeText( dialog.getActivity(), errorMessage, Toast.LENGTH_SHORT ).show();
                dialog.dismiss();
            }
            else dialog.updateUI();
        }
    }

    final void updateUI()
    {
        // The panel is made visible only once a voucher exists.
        if( parentReward != null )
        {
            dialog_panel.setVisibility(View.VISIBLE);
            voucher_desc.setText(parentReward.description);
            // expires is in seconds and is scaled to milliseconds for the formatter. For example,
            // 90 becomes 90000. The 1000L literal makes the product a long.
            voucher_expires.setText("Expires: " + DateUtils.mediumDateFormat.format(parentReward.expires*1000L));

            // A null or empty image URL hides the picture, and ImageLoader is not called.
            if( parentReward.image_url == null || parentReward.image_url.length() == 0 )
            {
                voucher_pic.setVisibility(View.GONE);
            }
            else
            {
                voucher_pic.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getActivity()).displayImage(parentReward.image_url, voucher_pic);
            }

            view_voucher_btn.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    RewardDialog.this.dismiss();
                    // parentReward is read when the button is tapped, so the navigation gets the
                    // voucher most recently set on the dialog.
                    ScreenNavigator.showReward(RewardDialog.this.getActivity(), RewardDialog.this.parentReward);
                }
            });

        }
    }
}
