package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.model.member.Club;

/**
 * Base of everything that happens in a club and can carry its own chat: events, games, contests
 * and challenges.
 */
public class Activity extends Model {
	private static final long serialVersionUID = 3205914312735129427L;
	public String name;
	public String description;
	public boolean isMy;
	public long last_activity;
	/**
	 * May be null; readers check it before using its name.
	 */
	public Club parentClub;
	/**
	 * -1 until the activity's chat is known.
	 */
	public int chat_id = -1;
}
