/*
 * Contest activity that holds photo entries, voting, likes and comment data, plus list view state
 * such as isExpanded. Instances sort by created_at through compareTo, and the two shown subclasses
 * add no state of their own.
 */
package com.pelvafen.app.model.game;

import com.pelvafen.app.model.Activity;
import com.pelvafen.app.model.Comment;
import com.pelvafen.app.model.Photo;
import com.pelvafen.app.model.Vote;
import com.pelvafen.app.model.member.User;

import java.util.ArrayList;

public class GameContest extends Activity implements Comparable<GameContest> {
	private static final long serialVersionUID = 962093775062898849L;
	public int year;
	public String week;
	public int type;
	public int status;
	public long endtime;
	/**
	 * Starts as an empty list, so entries can be added without a null check; votes and comments
	 * start null.
	 */
	public ArrayList<Photo> members = new ArrayList<Photo>();
	public int winner_id;

	public boolean isWinner;
	public int ownVote;
	public int userLike;
	public int likes;
	public int dislikes;
	public int item_id;
	public ArrayList<Vote> votes;
	public int votesCount;
	public ArrayList<Comment> comments;
	public int commentsCount;
	public User submittedBy;
	public Comment latestComment;
	public String latestPhoto;
	public String latestPhotoOwnerName;
	/**
	 * Whether the contest's row is expanded in the list.
	 */
	public boolean isExpanded;

	/** Ordered by creation time, oldest first. */
	public int compareTo(GameContest c) {
		// Boxing created_at allows a long comparison without subtraction overflow, e.g. 100
		// against 250 gives a negative result, so the earlier contest sorts first.
		return Long.valueOf(created_at).compareTo(c.created_at);
	}
}
