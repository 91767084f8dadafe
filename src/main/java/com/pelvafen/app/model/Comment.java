package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.model.member.User;

/**
 * A comment on a contest photo.
 */
public class Comment extends Model implements Comparable<Comment> {
	private static final long serialVersionUID = 7393021583341938214L;
	public User user;
	public int user_id;
	public int contest_item;
	public String text;

	/** Ordered by creation time, oldest first. */
	public int compareTo(Comment c) {
		// Compares the values instead of subtracting, so far-apart times cannot overflow.
		return Long.valueOf(created_at).compareTo(c.created_at);
	}
}
