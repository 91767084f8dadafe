package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.model.member.User;

import java.util.ArrayList;

/**
 * One photo entered in a contest, with its votes and comments.
 */
public class Photo extends Model implements Comparable<Photo> {
	private static final long serialVersionUID = -5004218735902816431L;
	public long parentContestId;
	/**
	 * Position in the contest, numbered from 1.
	 */
	public int index;
	/**
	 * Number of photos in the contest, for showing "index of totalNumber".
	 */
	public int totalNumber;
	public String location;
	public int likes;
	public int dislikes;
	public int votesCount;
	public String photoURL;
	public String description;
	public String photo_title;
	public int ownVote;
	public int userLike;
	public User owner;
	/**
	 * Starts empty, not null; commentsCount is a separate field, not this list's size.
	 */
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	public int commentsCount;

	/** Ordered by creation time, oldest first. */
	public int compareTo(Photo p) {
		return Long.valueOf(created_at).compareTo(p.created_at);
	}
}
