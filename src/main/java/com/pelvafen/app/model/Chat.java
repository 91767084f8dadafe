package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.model.member.User;

import java.util.ArrayList;

/**
 * A chat with its last message. chatType is the companion's type: 0 a person, 1 a club, 2 to 5
 * an activity. Chats sort by the time of their last message, oldest first.
 */
public class Chat extends Model implements Comparable<Chat> {
	private static final long serialVersionUID = 4530218849503348106L;
	public String channel_name;
	public String sender_id;
	public String sender_service;
	public String service_id;
	public String senderFirstName;
	public String senderLastName;
	public String lastMessage;
	public long lastMessageTime;
	public int status;
	public int chatType;
	public Companion companion;
	/**
	 * Id of the club or activity the chat belongs to.
	 */
	public int parentId;
	public ArrayList<Message> history;

	/**
	 * Adds a message sent now by the given user to the history and makes it the last message.
	 */
	public Message addNewMessage(User sender, String text) {
		Message message = new Message();
		// sender must not be null.
		message.sender_id = sender.id;
		message.sender_service = sender.service;
		message.service = sender.service;
		message.service_id = sender.service_id;
		message.senderFirstName = sender.first_name;
		message.senderLastName = sender.last_name;
		// Seconds, like the server's times, so it compares with lastMessageTime of chats loaded
		// from the server.
		message.created_at = System.currentTimeMillis() / 1000;
		// A message written here is sent at the moment it is created.
		message.send_at = message.created_at;
		message.message = text;
		if (history == null)
			history = new ArrayList<Message>();
		history.add(message);
		lastMessage = text;
		lastMessageTime = message.created_at;
		return message;
	}

	@Override
	public int compareTo(Chat c) {
		// Compares the values instead of subtracting, so far-apart times cannot overflow.
		return Long.valueOf(lastMessageTime).compareTo(c.lastMessageTime);
	}
}
