package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;

/**
 * A push notification. type tells what it is about (for example 4 a voucher, 8 a club chat, 11 an
 * event, 12 a challenge request, 6 to 10 and 15 chat messages); parentObjectId is the id of that object. status 0 is unread.
 * Notifications sort by created_at, oldest first.
 */
public class Notification extends Model implements Comparable<Notification> {
	private static final long serialVersionUID = -8297131634405176402L;
	public int type;
	public int status;
	public String message;
	public String header;
	public String clubName;
	public int chat_id;
	public long parentObjectId;
	public int club_id;
	public int sender_id;
	public int points;
	public int available_points;
	public int you;
	public int chat_type;
	public String game_type;
	public String channel_name;
	/**
	 * Cleared once the user has seen the message list.
	 */
	public boolean isNew = true;

	/**
	 * Chat messages of a club (8), a pick'em game (9), a game 29 (10) or a challenge (15).
	 */
	public boolean isGameOrClubMessageType() {
		// Private and public messages (6, 7) are not in this set; isMessageMessageType adds them.
		return type == 8 || type == 9 || type == 10 || type == 15;
	}

	/**
	 * Every chat message: private and public messages (6, 7) and game or club chat messages.
	 * These count on the chat counter, not on the notification badge.
	 */
	public boolean isMessageMessageType() {
		// Voucher, event and challenge request notifications (4, 11, 12) fall outside this set and
		// count on the badge.
		return type == 6 || type == 7 || isGameOrClubMessageType();
	}

	@Override
	public int compareTo(Notification n) {
		// Compares the values instead of subtracting, so far-apart times cannot overflow.
		return Long.valueOf(created_at).compareTo(n.created_at);
	}
}
