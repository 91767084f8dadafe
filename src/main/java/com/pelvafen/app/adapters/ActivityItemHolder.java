/*
 * Keeps references to the child views of one activity list row. fromView searches a row view once
 * and returns a new holder. It fills the fields inherited from ActivityViewHolder with
 * findViewById, and the vote, last-comment, photo and comment fields declared here with
 * AppUtils.findView. Each lookup is cast to a fixed widget type, so the layout must use matching
 * view types for these ids.
 */
package com.pelvafen.app.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.ui.view.SquareImageView;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;

public class ActivityItemHolder extends ActivityViewHolder {
    /**
     * Vote counters and icons. fromView fills them, and they have package access so code in this
     * package reads them directly.
     */
    TextView thumbDownCount;
    ImageView thumbDownIcon;
    TextView thumbUpCount;
    ImageView thumbUpIcon;
    TextView lastCommentDate;
    TextView lastCommentName;
    TextView lastComment;
    TextView commentsCount;

    /**
     * Cast to SquareImageView, so the contest_photo view in the layout must be that class or a
     * subclass.
     */
    SquareImageView contestPhoto;

    Button addCommentButton;
    View lastCommentPanel;
    View photoPreviewPanel;

    /**
     * Builds a fresh holder on every call and does not attach it to the view, so the caller must
     * keep the result. With findViewById, an id missing from the layout leaves its field null. A
     * view of another type under a known id throws ClassCastException on the cast.
     */
    public static ActivityItemHolder fromView(View v) {
        ActivityItemHolder holder = new ActivityItemHolder();
        holder.iconView = (ImageView) v.findViewById(R.id.icon);
        holder.statusView = (ImageView) v.findViewById(R.id.status);
        holder.avatarView = (ImageView) v.findViewById(R.id.avatar);
        holder.titleView = (TextView) v.findViewById(R.id.activity_title);
        holder.descView = (TextView) v.findViewById(R.id.activity_desc);
        holder.timeView = (TextView) v.findViewById(R.id.activity_time);
        holder.joinButton = (Button) v.findViewById(R.id.join_button);
        holder.expandButton = (FrameLayout) v.findViewById(R.id.expand_btn);
        holder.openActivityButton = (ImageView) v.findViewById(R.id.open_activity);
        holder.triangleIcon = (ImageView) v.findViewById(R.id.triangle_icon);
        holder.addedView = (TextView) v.findViewById(R.id.activity_added);
        holder.rulesView = v.findViewById(R.id.activity_rules);
        holder.firstButton = (Button) v.findViewById(R.id.first_btn);
        holder.secondButton = (Button) v.findViewById(R.id.second_btn);
        holder.helpNoteView = (View) v.findViewById(R.id.help_note);
        holder.helpNoteCloseButton = (ImageView) v.findViewById(R.id.help_note_close);

        holder.lastCommentPanel = (View) AppUtils.findView(v, R.id.last_comment_panel);
        holder.photoPreviewPanel = (View) AppUtils.findView(v, R.id.photo_preview_panel);
        holder.lastCommentName = (TextView) AppUtils.findView(v, R.id.last_comment_name);
        holder.lastCommentDate = (TextView) AppUtils.findView(v, R.id.last_comment_date);
        holder.lastComment = (TextView) AppUtils.findView(v, R.id.last_comment);

        holder.contestPhoto = (SquareImageView) AppUtils.findView(v, R.id.contest_photo);

        holder.thumbDownIcon = (ImageView) AppUtils.findView(v, R.id.thumb_down);
        holder.thumbDownCount = (TextView) AppUtils.findView(v, R.id.thumb_down_count);
        holder.thumbUpIcon = (ImageView) AppUtils.findView(v, R.id.thumb_up);
        holder.thumbUpCount = (TextView) AppUtils.findView(v, R.id.thumb_up_count);
        holder.addCommentButton = (Button) AppUtils.findView(v, R.id.add_comment);
        holder.commentsCount = (TextView) AppUtils.findView(v, R.id.num_comments_count);
        return holder;
    }
}
