package com.pelvafen.app.adapters;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Vote;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * helper {@link AsyncTask} to post {@link Vote} for given {@link Photo} contest
 * 
 */
@SuppressWarnings("rawtypes")
public class VoteTask extends AsyncTask {

    /**
     * client screen
     */
    private ClubScreen activity;
    /**
     * photo to vote
     */
    private int photoId;
    /**
     * true for vote up
     */
    private boolean thumbUp;
    /**
     * voting result
     */
    private Vote vote;
    /**
     * upvote count view (maybe null)
     */
    private TextView upCountView;
    /**
     * downvote count view (maybe null)
     */
    private TextView downCountView;
    /**
     * upvote image
     */
    private ImageView upIcon;
    /**
     * downvote image
     */
    private ImageView downIcon;

    /**
     * Default ctor
     * 
     * @param activity
     *            client activity
     * @param photoId
     *            id of photo to vote
     * @param thumbUp
     *            true for vote up
     */
    public VoteTask(ClubScreen activity, int photoId, boolean thumbUp, TextView upCount, TextView downCount,
            ImageView downIcon, ImageView upIcon) {
        // The icon arguments come in down-then-up order, the reverse of the count arguments.
        this.activity = activity;
        this.photoId = photoId;
        this.thumbUp = thumbUp;
        this.upCountView = upCount;
        this.downCountView = downCount;
        this.downIcon = downIcon;
        this.upIcon = upIcon;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return postVote();
    }

    /**
     * send the vote
     * 
     * @param params
     * @return error message or null
     */
    protected String postVote(Void... params) {
        String accessToken;
        String error = null;
        try {

            accessToken = APIServicesHelper.getAccessToken(activity);
            // The vote result holds the new up and down totals used to refresh the counters.
            vote = APIServicesHelper.likeContestPhoto(activity, photoId, thumbUp, accessToken);

        } catch (APIError e) {
            Logger.logException(e);
            error = e.getMessage();
        }
        return error;
    }

    @Override
    protected void onPostExecute(Object result) {
        showVoteResult((String) result);
    }

    /**
     * Refresh views after {@link Vote} post
     * 
     * @param error
     */
    protected void showVoteResult(String error) {
        if (error != null) {
            activity.showToast(error);
        } else {
            // change buttons status and counters
            if (upCountView != null) {
                upCountView.setText("" + vote.voteUp);
            }
            if (downCountView != null) {
                downCountView.setText("" + vote.voteDown);
            }
            // Icons reflect the vote just sent; the active state moves to the pressed thumb and
            // the other goes back to inactive.
            if (thumbUp) {
                upIcon.setImageResource(R.drawable.thumb_up_active);
                downIcon.setImageResource(R.drawable.thumb_down);
            } else {
                downIcon.setImageResource(R.drawable.thumb_down_active);
                upIcon.setImageResource(R.drawable.thumb_up);
            }
        }
    }
}
