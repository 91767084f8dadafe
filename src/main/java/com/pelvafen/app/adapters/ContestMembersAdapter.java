/*
 * Shows the photos entered in a game contest as list rows, with voting and navigation. The
 * constructor sorts contest.members once by status, and positions then index that sorted list. For
 * status 1 each row has a radio button. While the user has not voted (ownVote 0), checking one
 * records selectedPosition for getSelectedMember and tells the ViewChangeListener; after voting
 * the buttons are disabled and mark the photo voted for. Like and dislike taps start a VoteTask2
 * that refreshes that row's counters. Taps on the photo, the title or the row open the contest
 * photo through ScreenNavigator.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvafen.app.model.Photo;
import com.pelvafen.app.model.game.GameContest;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.R;

import java.util.Collections;
import java.util.Comparator;

public class ContestMembersAdapter extends BaseAdapter {

    ClubScreen activity;
    GameContest contest;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    ViewChangeListener viewChangeListener;
    /**
     * True only around the setChecked calls in getView, so the programmatic state of a recycled
     * radio button is not taken as a user pick.
     */
    boolean suppressCallbacks = false;
    /**
     * Position of the member picked in this adapter, or -1 when none. It indexes contest.members
     * after sorting.
     */
    int selectedPosition = -1;

    public ContestMembersAdapter(ClubScreen activity, GameContest contest) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contest = contest;
        this.imageLoader = ImageLoader.getInstance(activity);
        // The contest must be non-null here, because sorting reads its status and members.
        sortMembers(this.contest.status);
    }

    @Override
    public int getCount() {
        int count = 0;
        if (contest != null) {
            count = contest.members.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        Object object = null;
        if (contest != null) {
            object = contest.members.get(i);
        }
        return object;
    }

    @Override
    public long getItemId(int i) {
        long id = 0;
        if (contest != null) {
            id = contest.members.get(i).id;
        }
        return id;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.game_contest_member, null);
        }

        view.setClickable(true);

        final Photo photo = contest.members.get(i);

        RadioButton radioButton = (RadioButton) view.findViewById(R.id.checked_member);
        // Only status 1 shows the radio button. With ownVote 0 the check follows selectedPosition,
        // so a rebound row shows only the recorded pick. Otherwise the button is disabled and
        // checked on the photo whose ownVote is 1.
        if (contest.status == 1) {
            radioButton.setVisibility(View.VISIBLE);
            suppressCallbacks = true;
            if (contest.ownVote == 0) {
                radioButton.setEnabled(true);
                radioButton.setChecked(selectedPosition == i);
            } else {
                radioButton.setEnabled(false);
                radioButton.setChecked(photo.ownVote == 1);
            }
            suppressCallbacks = false;

            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check is acted on; an uncheck changes nothing. The captured i is the
                    // row's position at bind time.
                    if (isChecked && !suppressCallbacks) {
                        selectedPosition = i;
                        if (viewChangeListener != null) {
                            viewChangeListener.onViewChanged(i);
                        }
                    }
                }
            });

        } else {
            radioButton.setVisibility(View.GONE);
        }

        // Every bound photo is given the current member count.
        photo.totalNumber = getCount();

        // The header shows only on the second row (position 1) of a status 2 contest whose
        // winner_id is 0 or more. With winner_id 5, row 1 shows the header and row 0 does not.
        boolean shouldShowHeaderTitle = false;
        if (contest.status == 2 && i == 1) {
            if (contest.winner_id >= 0) {
                shouldShowHeaderTitle = true;
            }
        }
        bindMemberView(view, photo, shouldShowHeaderTitle);

        return view;
    }

    /**
     * Fills one row from photo. displayTieWinners toggles the header title and picks the matching
     * minimum-height dimension. Click listeners are reset on every bind, so a recycled view acts
     * on the photo it now shows.
     */
    public void bindMemberView(View view, final Photo photo, boolean displayTieWinners) {

        RadioButton radioButton = (RadioButton) view.findViewById(R.id.checked_member);
        ImageView memberPhoto = (ImageView) view.findViewById(R.id.member_photo);
        TextView memberName = (TextView) view.findViewById(R.id.member_name);
        TextView photoDate = (TextView) view.findViewById(R.id.photo_date);
        TextView photoOwner = (TextView) view.findViewById(R.id.photo_owner);
        final TextView thumbDownCount = (TextView) view.findViewById(R.id.thumb_down_count);
        final TextView thumbUpCount = (TextView) view.findViewById(R.id.thumb_up_count);
        TextView commentsCount = (TextView) view.findViewById(R.id.comments_count);
        ImageView winnerCup = (ImageView) view.findViewById(R.id.winner_cup);
        TextView headerTitle = (TextView) view.findViewById(R.id.header_title);

        if (displayTieWinners) {
            headerTitle.setVisibility(View.VISIBLE);
            int paddingTop = (int) activity.getResources().getDimension(R.dimen.contest_item_with_header_min_height);
            view.setMinimumHeight(paddingTop);
        } else {
            headerTitle.setVisibility(View.GONE);
            int paddingTop = (int) activity.getResources().getDimension(R.dimen.contest_item_min_height);
            view.setMinimumHeight(paddingTop);
        }

        // photo.id is narrowed to int for the vote. The task writes the returned counts into the
        // two count views captured here.
        LinearLayout dislikeBtn = (LinearLayout) view.findViewById(R.id.dislike_btn);
        dislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VoteTask2(ContestMembersAdapter.this, (int) photo.id, false, thumbUpCount, thumbDownCount).execute(new Void[0]);
            }
        });
        LinearLayout likeBtn = (LinearLayout) view.findViewById(R.id.like_btn);
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VoteTask2(ContestMembersAdapter.this, (int) photo.id, true, thumbUpCount, thumbDownCount).execute(new Void[0]);
            }
        });
        imageLoader.displayImage(photo.photoURL, memberPhoto, 200);
        memberPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.showContestPhoto(activity, contest, photo);
            }
        });
        memberName.setText(photo.photo_title);
        memberName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.showContestPhoto(activity, contest, photo);
            }
        });
        photoDate.setText(DateUtils.formatMediumDate(photo.created_at));
        // A photo with no owner shows just the "By: " prefix.
        String ownerName = "By: " + (photo.owner != null ? photo.owner.getFullName() : "");
        photoOwner.setText(ownerName);
        String dislikes = "" + photo.dislikes;
        thumbDownCount.setText(dislikes);

        String likes = "" + photo.likes;
        thumbUpCount.setText(likes);

        // The match compares winner_id with photo.id narrowed to int.
        if (contest.winner_id == (int) photo.id) {
            winnerCup.setVisibility(View.VISIBLE);
        } else {
            winnerCup.setVisibility(View.GONE);
        }

        // commentsCount is shown only when the comments list is non-null; otherwise the row shows
        // 0.
        if (photo.comments != null) {
            String commentsDisplay = "" + photo.commentsCount;
            commentsCount.setText(commentsDisplay);
        } else {
            commentsCount.setText("0");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.showContestPhoto(activity, contest, photo);
            }
        });
    }

    /**
     * Returns null until a radio button has been checked.
     */
    public Photo getSelectedMember() {
        Photo photo = null;
        if (selectedPosition >= 0) {
            photo = contest.members.get(selectedPosition);
        }
        return photo;
    }

    public void setViewChangeListener(ViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    /**
     * Any status but 2 sorts by Photo's natural ordering reversed, so Photo must be Comparable.
     * Status 2 puts the most votes first. Collections.sort is stable, so equal counts keep their
     * prior order: votes 3, 7, 7 become 7, 7, 3.
     */
    private void sortMembers(int status) {
        if (status != 2) {
            Comparator<Photo> comparator = Collections.reverseOrder();
            Collections.sort(contest.members, comparator);
        } else {
            Comparator<Photo> comparator2 = new Comparator<Photo>() {
                @Override
                public int compare(Photo lhs, Photo rhs) {
                    return compareByVotes(lhs, rhs);
                }

                // most votes first
                public int compareByVotes(Photo photo1, Photo photo2) {
                    if (photo1.votesCount > photo2.votesCount) {
                        return -1;
                    } else if (photo1.votesCount == photo2.votesCount) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            };
            Collections.sort(contest.members, comparator2);
        }
    }
}
