/*
 * A plain holder of flags with no logic of its own. user_id ties the flags to one user, and every
 * flag is false until it is filled.
 */
package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;

/**
 * The user's push and privacy settings; each flag is on when the server sends 1.
 */
public class Settings extends Model {
	private static final long serialVersionUID = 8412657703391655264L;
	public int user_id;
	public boolean events;
	public boolean games;
	public boolean contests;
	public boolean challenges;
	public boolean drinks;
	public boolean push_promos;
	public boolean push_messages;
	public boolean push_rewards;
	public boolean push_private_messages;
	public boolean push_public_messages;
	public boolean show_location;
	public boolean show_clubs;
	public boolean post_to_facebook;
	public boolean show_photos;
	public boolean comments;
	public boolean checkins;
	public boolean checkin_reminders;
	public boolean event_reminders;
}
