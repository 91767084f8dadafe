/*
 * Builds one ViewPager page per contest member photo, showing the picture, the owner's avatar,
 * vote counts and icons, and the first comments, and wires buttons for voting, posting and loading
 * more comments. The page views, the background tasks CommentPostTask, CommentLoadTask and
 * VoteTask, and this adapter share state. commentPageCounts holds the last requested comment page
 * per position, commentAdapters holds the CommentAdapter for each position, and
 * commentFocusPending asks the next page build to open the comment input. Posting a comment resets
 * the page to 1 and ends in notifyDataSetChanged, which rebuilds every page through
 * instantiateItem and bindComments.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.Photo;
import com.pelvafen.app.model.game.GameContest;
import com.pelvafen.app.model.game.GameContestAllStar;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.fragments.BaseFragment;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.R;

import java.util.HashMap;

/**
 * Contests allstar/jackass photo adapter
 * 
 */
public class ContestPhotoAdapter extends PagerAdapter {

    /**
     * client screen
     */
    ClubScreen activity;
    /**
     * source fragment
     */
    BaseFragment fragment;
    /**
     * contest
     */
    GameContest contest;
    /**
     * handler used to post deferred UI work
     */
    private Handler handler;
    /**
     * inflater for page and comment views
     */
    LayoutInflater inflater;
    /**
     * loader for photos and avatars
     */
    private ImageLoader imageLoader;
    /**
     * used to show the soft keyboard
     */
    InputMethodManager inputMethodManager;
    /**
     * true when the comment input should be opened on the next page build
     */
    boolean commentFocusPending = false;
    /**
     * loaded comment page for every contest photo
     */
    HashMap<Integer, Integer> commentPageCounts;
    /**
     * {@link CommentAdapter} for every contest photo
     */
    HashMap<Integer, CommentAdapter> commentAdapters;

    /**
     * default ctor
     * 
     * @param activity
     *            client screen
     * @param contest
     *            contest
     * @param fragment
     *            source fragment
     */
    public ContestPhotoAdapter(ClubScreen activity, GameContest contest, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.contest = contest;
        this.handler = new Handler();
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(activity);
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both maps are keyed by the member's index in contest.members, which is also the pager
        // position.
        this.commentPageCounts = new HashMap<Integer, Integer>();
        this.commentAdapters = new HashMap<Integer, CommentAdapter>();

        // for correct paging
        if (contest.members != null) {
            // Seeds page 1 and a CommentAdapter for each member index so that load-more clicks
            // find a page count to increment; with null members both maps stay empty.
            for (int i = 0; i < contest.members.size(); i++) {
                this.commentPageCounts.put(i, 1);
                this.commentAdapters.put(i, new CommentAdapter(activity, contest.members.get(i).comments));
            }
        }
    }

    @Override
    public int getCount() {
        return contest.members.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the inflated page view itself, so the view serves as its own key
        // object.
        return (arg0 == arg1);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, and
        // CommentPostTask relies on this to redraw comments after a post.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final Photo photo = contest.members.get(position);
        // Use different view layouts for AllStar Game
        View view;
        // AllStar contests use their own layout and every other contest type gets the jackass
        // layout; both layouts must contain every id looked up below.
        if (contest instanceof GameContestAllStar) {
            view = inflater.inflate(R.layout.game_contest_photo_allstar, null, false);
        } else {
            view = inflater.inflate(R.layout.game_contest_photo_jackass, null, false);
        }

        final ImageView contestPhoto = findView(view, R.id.contest_photo);
        final ImageView avatar = findView(view, R.id.avatar);
        // Avatar source order is the owner's picture URL, then a Facebook graph image built from
        // service_id, then a bundled drawable chosen by gender, with male for any other or missing
        // gender.
        if (photo.owner.picture != null && photo.owner.picture.length() > 0) {
            imageLoader.displayThumbnail(photo.owner.picture, avatar);
        } else if ("Facebook".equalsIgnoreCase(photo.owner.service)
                && AppUtils.isNonEmptyString(photo.owner.service_id)) {
            String picUrl = "http://graph.facebook.com/" + photo.owner.service_id + "/picture?type=small";
            imageLoader.displayThumbnail(picUrl, avatar);
        } else if ("Female".equalsIgnoreCase(photo.owner.gender)) {
            avatar.setImageResource(R.drawable.female);
        } else {
            avatar.setImageResource(R.drawable.male);
        }
        final TextView photoDate = findView(view, R.id.photo_date);
        final TextView thumbDownCount = findView(view, R.id.thumb_down_count);
        final TextView thumbUpCount = findView(view, R.id.thumb_up_count);
        final TextView name = findView(view, R.id.name);
        final TextView desc = findView(view, R.id.desc);
        final TextView owner = findView(view, R.id.owner);
        final ImageView thumbDown = findView(view, R.id.thumb_down);
        final ImageView thumbUp = findView(view, R.id.thumb_up);
        final TextView numCommentsCount = findView(view, R.id.num_comments_count);
        final LinearLayout commentsPanel = findView(view, R.id.comments_panel);
        final LinearLayout addCommentPanel = findView(view, R.id.add_comment_panel);
        final EditText commentText = findView(view, R.id.comment_text);
        Button commentSend = findView(view, R.id.send_comment);
        commentSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Photo photo = contest.members.get(position);
                // Resets the page count to 1 because the post task reloads only the first comment
                // page into photo.comments.
                commentPageCounts.put(position, 1);
                new CommentPostTask(ContestPhotoAdapter.this, photo, commentText, numCommentsCount)
                        .execute(new Void[0]);
            }
        });
        // initialize Add Comment button click event
        Button addComment = findView(view, R.id.add_comment);
        addComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the comment list for the input panel and asks for the soft keyboard.
                addCommentPanel.setVisibility(View.VISIBLE);
                commentsPanel.setVisibility(View.GONE);
                commentText.requestFocus();
                inputMethodManager.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // commentFocusPending opens the input panel on a rebuilt page. The work is posted to the
        // handler, so it runs after this method returns and the view has been added to the
        // container; CommentPostTask clears the flag before posting.
        if (commentFocusPending) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    addCommentPanel.setVisibility(View.VISIBLE);
                    commentsPanel.setVisibility(View.GONE);
                    commentText.requestFocus();
                    inputMethodManager.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        ImageView gameLogo = findView(view, R.id.game_logo);
        View descriptionDivider = findView(view, R.id.description_divider);
        TextView position2 = findView(view, R.id.position);
        TextView totalPhotos = findView(view, R.id.total_photos);
        // click handler
        gameLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contest != null) {
                    ScreenNavigator.showContest(activity, contest);
                }
            }
        });

        final LinearLayout firstComment = findView(view, R.id.first_comment);
        final LinearLayout commentsList = findView(view, R.id.comments_list);

        if (contest != null && photo != null) {
            photoDate.setText(DateUtils.formatDateTime(photo.created_at));
            // Show comments for AllStar and Jackass
            commentAdapters.put(position, new CommentAdapter(activity, photo.comments));
            bindComments(firstComment, commentsList, photo, position);
            // Each photo stores the member count as its total, which is shown in total_photos
            // below next to its index.
            photo.totalNumber = getCount();
            imageLoader.displayImage(photo.photoURL, contestPhoto);
            thumbDownCount.setText("" + photo.dislikes);
            thumbUpCount.setText("" + photo.likes);
            name.setText(photo.photo_title);
            desc.setText(photo.description);
            owner.setText("Posted by: " + photo.owner.getFullName());
            // user thumb up/down status
            if (photo.userLike == 1) {
                // Reached for userLike 1 (up vote); -1 makes the down icon active, 0 makes neither
                // active, and any other value leaves the layout's images unchanged.
                thumbUp.setImageResource(R.drawable.thumb_up_active);
                thumbDown.setImageResource(R.drawable.thumb_down);
            } else if (photo.userLike == -1) {
                thumbUp.setImageResource(R.drawable.thumb_up);
                thumbDown.setImageResource(R.drawable.thumb_down_active);
            } else if (photo.userLike == 0) {
                thumbUp.setImageResource(R.drawable.thumb_up);
                thumbDown.setImageResource(R.drawable.thumb_down);
            }

            numCommentsCount.setText("" + photo.commentsCount);
        }
        thumbDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click starts a new VoteTask for this photo, passing false for a down vote;
                // the task updates both counters and icons when the server answers.
                new VoteTask(activity, (int) photo.id, false, thumbUpCount, thumbDownCount, thumbDown, thumbUp)
                        .execute(new Void[0]);
            }
        });
        thumbUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new VoteTask(activity, (int) photo.id, true, thumbUpCount, thumbDownCount, thumbDown, thumbUp)
                        .execute(new Void[0]);
            }
        });

        // Styling follows the same split as the layout choice: AllStar gets the purple logo
        // colours and everything else gets the jackass look.
        if (contest instanceof GameContestAllStar) {
            gameLogo.setImageResource(R.drawable.all_star);
            descriptionDivider.setBackgroundColor(this.activity.getResources().getColor(R.color.purple_divider_color));
            position2.setTextColor(this.activity.getResources().getColor(R.color.purple_divider_color));
        } else {
            gameLogo.setImageResource(R.drawable.jackass);
            descriptionDivider.setBackgroundColor(this.activity.getResources().getColor(R.color.orange_divider_color));
            position2.setTextColor(this.activity.getResources().getColor(R.color.contest_description_text_color));
        }

        position2.setText("" + photo.index);
        totalPhotos.setText("" + photo.totalNumber);

        // Adding at index 0 and returning this same view is what isViewFromObject compares
        // against.
        container.addView(view, 0);
        return view;
    }

    /**
     * Add {@link Comment}s to panel
     * 
     * @param firstComment
     * @param commentsList
     * @param photo
     * @param position
     */
    private void bindComments(final LinearLayout firstComment, final LinearLayout commentsList, final Photo photo,
            final int position) {
        // Renders from the CommentAdapter just stored for this position; with none, or an empty
        // list, both panels keep the layout's contents.
        CommentAdapter commentAdapter = commentAdapters.get(position);
        if (commentAdapter != null && commentAdapter.getCount() > 0) {
            // reinit content
            firstComment.removeAllViews();
            // Both containers are cleared first so that a rebuilt page does not repeat rows.
            commentsList.removeAllViews();
            // first
            firstComment.addView(commentAdapter.getView(0, null, null));
            // others
            for (int i = 1; i < commentAdapter.getCount(); i++) {
                // Comments after the first go into commentsList, each behind a one-pixel divider.
                View divider = new View(activity);
                divider.setBackgroundResource(R.color.red_theme_stroke);
                commentsList.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                commentsList.addView(commentAdapter.getView(i, null, null));
            }
            // With 10 of 25 comments loaded, comment 0 goes in firstComment and commentsList gets
            // 9 dividers, 9 comments, one more divider and the load-more row, 20 children in all;
            // CommentLoadTask later removes only that last child.
            if (commentAdapter.getCount() < photo.commentsCount) {
                View divider = new View(activity);
                divider.setBackgroundResource(R.color.red_theme_stroke);
                commentsList.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                View dummyView = inflater.inflate(R.layout.comment_item, null);
                ((TextView) dummyView.findViewById(R.id.name)).setText("");
                ((TextView) dummyView.findViewById(R.id.comment)).setText(activity.getString(R.string.load_more));
                ((TextView) dummyView.findViewById(R.id.comment)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) dummyView.findViewById(R.id.comment_added)).setText("");
                dummyView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Page counts are per position and shared with CommentLoadTask, which
                        // lowers this value again if the fetch fails; page 1 becomes 2 on the
                        // first click.
                        int nextPage = commentPageCounts.get(position) + 1;
                        commentPageCounts.put(position, nextPage);
                        new CommentLoadTask(ContestPhotoAdapter.this, photo, commentsList, position, nextPage)
                                .execute(new Void[0]);
                    }
                });
                commentsList.addView(dummyView);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

    // Typed findViewById helper
    @SuppressWarnings("unchecked")
    public final <T> T findView(View f, int id) {
        // Unchecked cast: T is inferred from the assignment target, so a wrong view type fails at
        // that assignment with ClassCastException, not here.
        return (T) f.findViewById(id);
    }

    public void setCommentFocusPending(boolean commentFocusPending) {
        // Callers set this so that the next page build opens the comment input; CommentPostTask
        // clears it when posting.
        this.commentFocusPending = commentFocusPending;
    }
}
