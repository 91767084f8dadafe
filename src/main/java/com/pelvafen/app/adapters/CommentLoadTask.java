/*
 * Fetches another page of a contest photo's comments in the background and appends it to the
 * photo's comment list. It then adds rows for the new comments to an on-screen container. The task
 * is started by a load-more row built by ContestPhotoAdapter, or by an earlier run of this task,
 * and it reads and writes that adapter's per-position page counts and CommentAdapter map. The list
 * size saved in the background step decides which rows showComments adds.
 */
package com.pelvafen.app.adapters;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.Photo;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

/**
 * helper {@link AsyncTask} to load {@link Comment}s
 * 
 */
@SuppressWarnings("rawtypes")
class CommentLoadTask extends AsyncTask {

    /**
     * source adapter
     */
    final ContestPhotoAdapter adapter;
    /**
     * {@link Photo} to load {@link Comment}s
     */
    Photo photo;
    /**
     * position index
     */
    int position;
    /**
     * comment count before loading
     */
    private int previousCommentCount = 0;
    /**
     * comment page to load
     */
    private int page;
    /**
     * container for comments
     */
    LinearLayout commentsList;

    /**
     * default ctor
     * 
     * @param adapter
     *            source adapter
     * @param photo
     *            {@link Photo} containing {@link Comment}s
     * @param commentsList
     *            UI container for {@link Comment}s
     * @param position
     *            {@link Photo} index
     * @param page
     *            comment page
     */
    CommentLoadTask(ContestPhotoAdapter adapter, Photo photo, LinearLayout commentsList, int position, int page) {
        this.adapter = adapter;
        this.photo = photo;
        this.position = position;
        this.page = page;
        this.commentsList = commentsList;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadComments((Void[]) params);
    }

    /**
     * load the requested comment page and append it to the photo's comments
     * 
     * @param params
     * @return error message or null
     */
    protected String loadComments(Void... params) {
        if (photo != null) {
            String accessToken;
            try {
                accessToken = APIServicesHelper.getAccessToken(adapter.activity);
                if (photo.comments == null) {
                    photo.comments = new ArrayList<>();
                    previousCommentCount = 0;
                }
                // Records the size before appending. If 10 comments are already shown, rows are
                // built later for index 10 and up; if the fetch below throws, the size stays at 10
                // and no rows are added.
                previousCommentCount = photo.comments.size();
                photo.comments.addAll(APIServicesHelper.getPhotoContestComments(adapter.activity, (int) photo.id,
                        page, accessToken));
            } catch (APIError e) {
                Logger.logException(e);
                return e.getMessage();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            // A non-null result is an error message, so the shared page count goes back by one
            // (for example from 3 to 2), and the next load-more click asks for page 3 again.
            adapter.commentPageCounts.put(position, page - 1);
        }
        // showComments runs after an error as well, so the load-more row it removes is put back
        // and the user can try again.
        showComments((String) result);
    }

    /**
     * update container views
     * 
     * @param result
     */
    @SuppressWarnings("unchecked")
    protected void showComments(String result) {

        CommentAdapter commentAdapter = new CommentAdapter(adapter.activity, photo.comments);
        adapter.commentAdapters.put(position, commentAdapter);
        // others
        if (commentsList.getChildCount() > 0) {
            // Removes the container's last child, taken to be the load-more row that started this
            // task; a new one is appended below if more comments remain.
            commentsList.removeViewAt(commentsList.getChildCount() - 1);
        }
        // Only comments added by this run get rows, each with a one-pixel divider above it; going
        // from 10 to 20 comments appends 20 views.
        for (int i = previousCommentCount; i < commentAdapter.getCount(); i++) {
            View divider = new View(adapter.activity);
            divider.setBackgroundResource(R.color.red_theme_stroke);
            commentsList.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            commentsList.addView(commentAdapter.getView(i, null, null));
        }
        // Compares loaded comments with the server total: 20 of 25 keeps a load-more row, and 25
        // of 25 ends paging.
        if (commentAdapter.getCount() < photo.commentsCount) {
            View dummyView = adapter.inflater.inflate(R.layout.comment_item, null);
            ((TextView) dummyView.findViewById(R.id.name)).setText("");
            ((TextView) dummyView.findViewById(R.id.comment)).setText(adapter.activity.getString(R.string.load_more));
            ((TextView) dummyView.findViewById(R.id.comment)).setTypeface(Typeface.DEFAULT_BOLD);
            ((TextView) dummyView.findViewById(R.id.comment_added)).setText("");
            dummyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The page count is read at click time, not when the row was built, so a
                    // rollback after a failed load is used.
                    int nextPage = adapter.commentPageCounts.get(position) + 1;
                    adapter.commentPageCounts.put(position, nextPage);
                    new CommentLoadTask(adapter, photo, commentsList, position, nextPage).execute(new Void[0]);
                }
            });
            commentsList.addView(dummyView);
        }
    }
}
