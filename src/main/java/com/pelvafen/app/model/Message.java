package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;

/**
 * One chat message. Messages sort by created_at, oldest first. send_at is the local send time of a
 * message written on this device, in seconds.
 */
public class Message extends Model implements Comparable<Message> {
	private static final long serialVersionUID = -3018553204716381760L;
	public String message;
	public String service;
	public String sender_service;
	public String service_id;
	/**
	 * Set from the sender's id when a message is written on this device.
	 */
	public long sender_id;
	public String senderFirstName;
	public String senderLastName;
	public long send_at;

	@Override
	public int compareTo(Message m) {
		// Messages from the same second compare equal.
		return Long.valueOf(created_at).compareTo(m.created_at);
	}
}
