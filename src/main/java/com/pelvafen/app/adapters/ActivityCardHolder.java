/*
 * View holder for an activity card row. bind looks up each child of the row once by id and stores
 * it in a package-private field, so adapter code in this package can reuse the references instead
 * of searching the view tree again. The casts assume the layout's view types: a missing id leaves
 * the field null, and a mismatched view type fails with ClassCastException at bind time.
 */
package com.pelvafen.app.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.wahoos.R;

public class ActivityCardHolder {
    FrameLayout expandButton;
    TextView addedView;
    Button joinButton;
    Button firstButton;
    TextView descView;
    ImageView helpNoteCloseButton;
    ImageView avatarView;
    ImageView eventPhotoView;
    Button secondButton;
    ImageView triangleIcon;
    View rulesView;
    TextView timeView;

    ImageView openActivityButton;
    ImageView iconView;
    TextView titleView;
    ImageView statusView;
    View helpNoteView;
    TextView rewardDescView;

    /**
     * Returns a new holder on each call and does not attach it to the row, so keeping it is up to
     * the caller.
     */
    static ActivityCardHolder bind(final View convertView2) {
        final ActivityCardHolder cardHolder = new ActivityCardHolder();
        cardHolder.iconView = (ImageView) convertView2.findViewById(R.id.icon);
        cardHolder.eventPhotoView = (ImageView) convertView2.findViewById(R.id.event_photo);
        cardHolder.statusView = (ImageView) convertView2.findViewById(R.id.status);
        cardHolder.avatarView = (ImageView) convertView2.findViewById(R.id.avatar);
        cardHolder.titleView = (TextView) convertView2.findViewById(R.id.activity_title);
        cardHolder.descView = (TextView) convertView2.findViewById(R.id.activity_desc);
        cardHolder.timeView = (TextView) convertView2.findViewById(R.id.activity_time);
        cardHolder.rewardDescView = (TextView) convertView2.findViewById(R.id.reward_desc);
        cardHolder.joinButton = (Button) convertView2.findViewById(R.id.join_button);
        cardHolder.expandButton = (FrameLayout) convertView2.findViewById(R.id.expand_btn);
        cardHolder.openActivityButton = (ImageView) convertView2.findViewById(R.id.open_activity);
        cardHolder.triangleIcon = (ImageView) convertView2.findViewById(R.id.triangle_icon);
        cardHolder.addedView = (TextView) convertView2.findViewById(R.id.activity_added);
        // rulesView and helpNoteView are stored as plain View, so any view type works for these
        // ids.
        cardHolder.rulesView = convertView2.findViewById(R.id.activity_rules);
        cardHolder.firstButton = (Button) convertView2.findViewById(R.id.first_btn);
        cardHolder.secondButton = (Button) convertView2.findViewById(R.id.second_btn);
        cardHolder.helpNoteView = convertView2.findViewById(R.id.help_note);
        cardHolder.helpNoteCloseButton = (ImageView) convertView2.findViewById(R.id.help_note_close);
        return cardHolder;
    }
}
