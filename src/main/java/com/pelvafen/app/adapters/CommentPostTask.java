package com.pelvafen.app.adapters;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvafen.app.model.Photo;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

/**
 * helper {@link AsyncTask} to add {@link Comment} for given {@link Photo} contest
 * 
 */
@SuppressWarnings("rawtypes")
class CommentPostTask extends AsyncTask {

    /**
     * source adapter
     */
    private final ContestPhotoAdapter adapter;
    /**
     * {@link Photo} to add the {@link Comment} to
     */
    private Photo photo;
    /**
     * comment input field
     */
    private EditText commentInput;
    /**
     * comment count view
     */
    private TextView commentCountView;

    /**
     * Default ctor
     * 
     * @param adapter
     *            source adapter
     * @param photo
     *            photo to add the comment to
     * @param commentInput
     *            {@link Comment} input field
     * @param commentCountView
     *            {@link Comment} count field to update
     */
    CommentPostTask(ContestPhotoAdapter adapter, Photo photo, EditText commentInput, TextView commentCountView) {
        this.adapter = adapter;
        this.photo = photo;
        this.commentInput = commentInput;
        this.commentCountView = commentCountView;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the network call; clearing the flag stops rebuilt pages
        // from reopening the comment input.
        AppUtils.hideKeyboard(adapter.activity, commentInput);
        adapter.commentFocusPending = false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return postComment((Void[]) params);
    }

    /**
     * post the entered comment and reload the first comment page
     * 
     * @param params
     * @return error message or null
     */
    protected String postComment(Void... params) {
        // Blank or whitespace-only input sends nothing, yet refreshAfterPost still runs and
        // rebuilds the pages.
        if (commentInput.getText().toString().trim().length() > 0) {
            String accessToken;
            try {
                accessToken = APIServicesHelper.getAccessToken(adapter.activity);
                // refresh count
                photo.commentsCount = APIServicesHelper.addPhotoContestComment(adapter.activity, (int) photo.id,
                        commentInput.getText().toString(), accessToken);
                // reload comments
                photo.comments = APIServicesHelper.getPhotoContestComments(adapter.activity, (int) photo.id, 1,
                        accessToken);
            } catch (APIError e) {
                Logger.logException(e);
                return e.getMessage();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        refreshAfterPost((String) result);
    }

    /**
     * Refresh views after {@link Comment} post
     * 
     * @param result
     */
    protected void refreshAfterPost(String result) {
        // Also runs when the post failed; the error text is then shown and the input is kept.
        if (result != null) {
            adapter.activity.showToast(result);
            return;
        }
        commentInput.setText("");
        commentCountView.setText("" + photo.commentsCount);
        // The flag is set on the fragment, and then every pager page is rebuilt from the updated
        // photo.
        adapter.fragment.isForceUpdate = true;
        adapter.notifyDataSetChanged();
    }
}
