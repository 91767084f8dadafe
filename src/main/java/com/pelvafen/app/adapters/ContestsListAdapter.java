/*
 * Turns a list of game contests into list rows, keeping only contests whose status matches the
 * mode and, when asked, only types 1 and 2, sorted in descending order. getView picks one of two
 * row layouts by whether the contest is a GameContestAllStar, reuses a cached ActivityItemHolder,
 * and hands the filling of the row to the static bindView. bindView sets titles, panels, vote
 * counts, avatars and button actions from the contest's type, status and resultsMode. Row clicks
 * tell an optional ItemClickListener and then open a screen through ScreenNavigator chosen by
 * contest type. Thumb taps change the contest's like fields in place before starting a VoteTask.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvafen.app.model.game.GameContest;
import com.pelvafen.app.model.game.GameContestAllStar;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for game contests. All-star contests and the other contests use two different row
 * layouts.
 */
public class ContestsListAdapter extends BaseAdapter {
    ClubScreen screen;
    private LayoutInflater inflater;
    /**
     * allContests is the source list as passed in; items holds the filtered and sorted rows and is
     * rebuilt only by refilter.
     */
    private List<GameContest> allContests;
    private List<GameContest> items;
    /**
     * In results mode only status 2 contests are listed, and bindView shows the week and club name
     * instead of the club and photo owner.
     */
    private boolean resultsMode;
    /**
     * When true, only contests of type 1 or 2 are kept by refilter.
     */
    private boolean filterByType = false;

    /**
     * Told the clicked position before the row opens its contest screen; null means rows only
     * navigate.
     */
    ItemClickListener itemClickListener = null;

    /**
     * -1 means no row has been picked yet for the first-time help note; the first position getView
     * is asked for becomes the pick and stays so.
     */
    private int selectedPosition = -1;

    /**
     * refilter runs only from this constructor, so the row set reflects the contents of the
     * contests list at construction time.
     */
    public ContestsListAdapter(ClubScreen screen, List<GameContest> contests,
                               boolean resultsMode, boolean filterByType) {
        this.screen = screen;
        this.resultsMode = resultsMode;
        this.filterByType = filterByType;
        inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allContests = contests;
        refilter();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is the contest's own id, or 0 when no rows exist.
        return items != null ? items.get(i).id : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final GameContest contest = items.get(position);
        final ActivityItemHolder holder;
        // Because getViewTypeCount and getItemViewType split rows into two types, a recycled view
        // passed in here always comes from the same layout as this position needs, so its tagged
        // holder fits.
        if (view == null) {
            View v;
            if (getItemViewType(position) == 0) {
                v = inflater.inflate(R.layout.activity_item_red, null);
            } else {
                v = inflater.inflate(R.layout.activity_item_orange, null);
            }
            // The holder caches the row's child views and is stored in the tag so later binds skip
            // lookups.
            holder = ActivityItemHolder.fromView(v);
            v.setTag(holder);
            view = v;
        } else {
            holder = (ActivityItemHolder) view.getTag();
        }

        view.setClickable(true);
        bindView(screen, holder, contest, resultsMode);
        // A new listener is set on every bind so it captures this call's position and contest
        // rather than those of the row the view last showed.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClickEvent(position);
                }

                // Types 1 and 2 open the contest screen; types 3 and 4 open the photo screen by
                // contest id and item_id; any other type only notifies the listener.
                if (contest.type == 1) {
                    ScreenNavigator.showContest(screen, contest);
                } else if (contest.type == 3) {
                    ScreenNavigator.showContestPhotoById(screen, (int) contest.id, contest.item_id);
                } else if (contest.type == 2) {
                    ScreenNavigator.showContest(screen, contest);
                } else if (contest.type == 4) {
                    ScreenNavigator.showContestPhotoById(screen, (int) contest.id, contest.item_id);
                }
            }
        });

        // check contest help popup and selected row
        if (selectedPosition == -1)
            selectedPosition = position;

        // set visibility of help note view
        if (selectedPosition == position && AppPrefs.isFirstTimeContestHelpPopupEnabled(screen))
            holder.helpNoteView.setVisibility(View.VISIBLE);
        else
            holder.helpNoteView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // return the total number of view types. this value should never change
        // at runtime
        return 2;
    }

    /**
     * Must stay in step with getView, where type 0 inflates the red layout and type 1 the orange
     * one.
     */
    @Override
    public int getItemViewType(int position) {
        // return a value between 0 and (getViewTypeCount - 1)
        return items.get(position) instanceof GameContestAllStar ? 0 : 1;
    }

    /**
     * Static and driven only by its arguments, so it touches no adapter fields; because the holder
     * may be recycled from another contest, each branch sets the visibility, text and listeners it
     * relies on.
     */
    public static void bindView(final ClubScreen screen,
                                final ActivityItemHolder holder,
                                final GameContest contest, boolean resultsMode) {

        // Join and expand buttons are hidden for photo types 3 and 4, and for any contest where
        // ownVote is 1.
        if (contest.type == 3 || contest.type == 4 || contest.ownVote == 1) {
            holder.expandButton.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.GONE);
        } else {
            holder.expandButton.setVisibility(View.VISIBLE);
            holder.joinButton.setVisibility(View.VISIBLE);
        }

        // Types 1 and 2 get fixed titles and hide the comment and photo panels; types 3 and 4 show
        // the contest's own name.
        if (contest.type == 1) {
            holder.titleView.setText("All Star Photo Contest");
            holder.lastCommentPanel.setVisibility(View.GONE);
            holder.photoPreviewPanel.setVisibility(View.GONE);
        } else if (contest.type == 3) {
            holder.titleView.setText(contest.name);
        } else if (contest.type == 2) {
            holder.titleView.setText("Jackass Photo Contest");
            holder.lastCommentPanel.setVisibility(View.GONE);
            holder.photoPreviewPanel.setVisibility(View.GONE);
        } else if (contest.type == 4) {
            holder.titleView.setText(contest.name);
        }

        // Photo contests show a preview, vote counts, latest comment and the submitter's avatar
        // instead of the club and week lines.
        if (contest.type == 3 || contest.type == 4) {
            // show photo preview
            if (contest.latestPhoto != null) {
                holder.photoPreviewPanel.setVisibility(View.VISIBLE);
                screen.getWebClient().displayImage(contest.latestPhoto, holder.contestPhoto);

                // Concatenating with an empty string turns the numeric counts into text.
                holder.thumbUpCount.setText("" + contest.likes);
                holder.thumbDownCount.setText("" + contest.dislikes);
                holder.commentsCount.setText("" + contest.commentsCount);

                // userLike is 1 for a thumbs-up, -1 for a thumbs-down, and anything else leaves
                // both icons plain.
                if (contest.userLike == 1) {
                    holder.thumbUpIcon.setImageResource(R.drawable.thumb_up_active);
                    holder.thumbDownIcon.setImageResource(R.drawable.thumb_down);
                } else if (contest.userLike == -1) {
                    holder.thumbUpIcon.setImageResource(R.drawable.thumb_up);
                    holder.thumbDownIcon.setImageResource(R.drawable.thumb_down_active);
                } else {
                    holder.thumbUpIcon.setImageResource(R.drawable.thumb_up);
                    holder.thumbDownIcon.setImageResource(R.drawable.thumb_down);
                }

                holder.thumbUpIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts only when the user has not already liked: userLike and likes are
                        // changed on the model first, then VoteTask gets the count and icon views
                        // so it can refresh them.
                        if (contest.userLike != 1) {
                            contest.userLike = 1;
                            contest.likes++;
                            new VoteTask(screen, contest.item_id, true, holder.thumbUpCount, holder.thumbDownCount,
                                    holder.thumbDownIcon, holder.thumbUpIcon).execute();
                        }
                    }
                });

                holder.thumbDownIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mirror of the like handler: only acts when not already disliked, sets
                        // userLike to -1 and adds one to dislikes before starting VoteTask.
                        if (contest.userLike != -1) {
                            contest.userLike = -1;
                            contest.dislikes++;
                            new VoteTask(screen, contest.item_id, false, holder.thumbUpCount, holder.thumbDownCount,
                                    holder.thumbDownIcon, holder.thumbUpIcon).execute();
                        }
                    }
                });

                if (contest.submittedBy != null) {
                    holder.descView.setText("Posted by: " + contest.submittedBy.getFullName());
                } else {
                    holder.descView.setText("");
                }
            } else {
                holder.photoPreviewPanel.setVisibility(View.GONE);
                // Listeners are cleared so a recycled row without a photo cannot send votes for
                // the contest it showed before.
                holder.thumbUpIcon.setOnClickListener(null);
                holder.thumbDownIcon.setOnClickListener(null);
            }

            // set comment button action
            holder.addCommentButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the photo screen for this contest with the flag set to true.
                    ScreenNavigator.showContestPhotoByIdWithFlag(screen, (int) contest.id, contest.item_id, true);
                }
            });

            if (contest.latestComment != null) {
                holder.lastCommentPanel.setVisibility(View.VISIBLE);
                holder.lastComment.setText(contest.latestComment.text);
                holder.lastCommentName.setText(contest.latestComment.user.getFullName());
                // Timestamps are in seconds; the 1000L factor makes the product a long even if
                // created_at is an int, so 1,700,000,000 s becomes 1,700,000,000,000 ms instead of
                // overflowing past 2,147,483,647.
                holder.lastCommentDate.setText(DateUtils.describeElapsed(contest.latestComment.created_at * 1000L) + "ago");
            } else {
                holder.lastCommentPanel.setVisibility(View.GONE);
            }

            if (contest.submittedBy != null) {
                // The avatar falls back in order: the submitter's picture URL, then a Facebook
                // graph picture built from service_id, then a female drawable when gender is
                // "Female", else the male drawable.
                holder.avatarView.setVisibility(View.VISIBLE);

                if (contest.submittedBy.picture != null && contest.submittedBy.picture.length() > 0)
                    screen.getWebClient().displayThumbnail(contest.submittedBy.picture, holder.avatarView);
                else if ("Facebook".equalsIgnoreCase(contest.submittedBy.service) && AppUtils.isNonEmptyString(contest.submittedBy.service_id))
                    screen.getWebClient().displayThumbnail("http://graph.facebook.com/"
                            + contest.submittedBy.service_id + "/picture?type=small", holder.avatarView);
                else if ("Female".equalsIgnoreCase(contest.submittedBy.gender))
                    holder.avatarView.setImageResource(R.drawable.female);
                else
                    holder.avatarView.setImageResource(R.drawable.male);
            } else
                holder.avatarView.setVisibility(View.GONE);

        } else {
            // show the week in results mode, the club name otherwise

            if (resultsMode) {
                holder.timeView.setText(contest.week);
            } else {
                // With no parent club the line is blanked so a recycled row shows no stale name.
                if (contest.parentClub != null) {
                    holder.timeView.setText(contest.parentClub.name);
                } else {
                    holder.timeView.setText("");
                }
            }

            if (resultsMode) {
                if (contest.parentClub != null) {
                    holder.descView.setText(contest.parentClub.name);
                } else {
                    holder.descView.setText("");
                }
            } else if (contest.latestPhotoOwnerName != null) {
                holder.descView.setText("By: " + contest.latestPhotoOwnerName);
            } else {
                holder.descView.setText("");
            }

            // A latest photo that is blank after trimming counts as missing, and the avatar view
            // is hidden.
            if (contest.latestPhoto != null && contest.latestPhoto.trim().length() > 0) {
                screen.getWebClient().displayThumbnail(contest.latestPhoto, holder.avatarView);
                holder.avatarView.setVisibility(View.VISIBLE);
            } else {
                holder.avatarView.setVisibility(View.GONE);
            }
        }

        // set generic item info
        holder.addedView.setText(
                DateUtils.describeElapsed(contest.created_at * 1000L) + "ago");

        // Status 0 reads Submit Photo, 1 reads Vote and 2 reads Results; any other value leaves
        // the button text as it was.
        if (contest.status == 0) {
            holder.joinButton.setText("Submit Photo");
        } else if (contest.status == 1) {
            holder.joinButton.setText("Vote");
        } else if (contest.status == 2) {
            holder.joinButton.setText("Results");
        }

        holder.joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The join button opens the contest screen for every status.
                ScreenNavigator.showContest(screen, contest);
            }
        });

        holder.expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The expanded flag is kept on the contest object itself, and the rules panel and
                // triangle icon are switched to match its new value.
                contest.isExpanded = !contest.isExpanded;
                if (contest.isExpanded) {
                    holder.rulesView.setVisibility(View.VISIBLE);
                    holder.triangleIcon.setImageResource(R.drawable.triangle_up);
                } else {
                    holder.rulesView.setVisibility(View.GONE);
                    holder.triangleIcon.setImageResource(R.drawable.triangle_down);
                }
            }
        });

        holder.helpNoteCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing a visible note hides it and turns the first-time preference off, so
                // getView stops showing the note on later binds; tapping when hidden shows it
                // again.
                if (holder.helpNoteView.getVisibility() == View.VISIBLE) {
                    holder.helpNoteView.setVisibility(View.GONE);
                    AppPrefs.setFirstTimeContestHelpPopupEnabled(screen, false);
                } else
                    holder.helpNoteView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds internal list of data rows (list items) by filtering all contests
     */
    private void refilter() {
        // The existing list is cleared rather than replaced so the adapter keeps one list
        // instance.
        if (items == null)
            items = new ArrayList<GameContest>();
        else
            items.clear();

        if (allContests != null) {
            for (GameContest item : allContests) {
                // For example, with resultsMode false and filterByType true, a status 0 type 2
                // contest is kept while a status 1 type 3 contest and any status 2 contest are
                // dropped.
                if (resultsMode) {
                    if (item.status == 2) {
                        if (filterByType && (item.type == 1 || item.type == 2))
                            items.add(item);
                        else if (!filterByType)
                            items.add(item);
                    }
                } else {
                    if (item.status != 2) {
                        if (filterByType && (item.type == 1 || item.type == 2))
                            items.add(item);
                        else if (!filterByType)
                            items.add(item);
                    }
                }
            }
        }

        // Collections.reverseOrder uses GameContest's natural Comparable ordering, so the largest
        // contests by that ordering come first.
        Comparator<GameContest> comparator = Collections.reverseOrder();
        // Sort in descending order.
        Collections.sort(items, comparator);
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
}
