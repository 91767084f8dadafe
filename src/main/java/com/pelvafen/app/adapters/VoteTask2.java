/*
 * Casts one like or dislike on a contest photo off the UI thread and shows the outcome.
 * doInBackground gets an access token and sends the vote, returning null on success or the
 * APIError message on failure. onPostExecute then either shows that message as a toast through the
 * adapter's activity or writes the returned up and down counts into the two views.
 */
package com.pelvafen.app.adapters;

import android.os.AsyncTask;
import android.widget.TextView;

import com.pelvafen.app.model.Vote;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

final class VoteTask2 extends AsyncTask {
    /**
     * Set on the background thread by castVote and read in showVoteResult only when no error
     * message came back. AsyncTask makes that write visible to onPostExecute.
     */
    private Vote vote;
    final ContestMembersAdapter outer;
    private int photoId;
    private boolean voteUp;
    private TextView upCountView;
    private TextView downCountView;

    @Override
    protected Object doInBackground(Object[] params) {
        return castVote((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showVoteResult((String) result);
    }

    VoteTask2(ContestMembersAdapter adapter, int photoId, boolean voteUp, TextView upCountView, TextView downCountView) {
        super();
        outer = adapter;
        this.photoId = photoId;
        this.voteUp = voteUp;
        this.upCountView = upCountView;
        this.downCountView = downCountView;
    }

    @Override
    protected void onPreExecute() {
    }

    protected String castVote(Void... params) {
        String msg = null;
        try {
            String token = APIServicesHelper.getAccessToken(outer.activity);
            vote = APIServicesHelper.likeContestPhoto(outer.activity, photoId, voteUp, token);
        } catch (APIError e) {
            Logger.logException(e);
            msg = e.getMessage();
        }
        return msg;
    }

    protected void showVoteResult(String msg) {
        if (msg != null) {
            outer.activity.showToast(msg);
        } else {
            if (upCountView != null) {
                String likeString = "" + vote.voteUp;
                upCountView.setText(likeString);
            }
            if (downCountView != null) {
                String dislikeString = "" + vote.voteDown;
                downCountView.setText(dislikeString);
            }
        }
    }
}
