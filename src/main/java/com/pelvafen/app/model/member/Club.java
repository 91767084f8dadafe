/*
 * Club record with address, contact, membership, geolocation, chat and activity data. Clubs sort
 * by name ignoring case. A club whose id is not -1 yields a chat channel name built from that id.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.Activity;
import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.base.Model;

import java.util.ArrayList;

public class Club extends Model implements Comparable<Club> {

	private static final long serialVersionUID = -4020598583587617240L;
	/**
	 * Starts as an empty string, so clubs built with the no-argument or id constructors still
	 * compare as an empty name.
	 */
	public String name = "";
	public String promo_code;
	public String street1;
	public String street2;
	public String city;
	public String location;
	public String state;
	public String description;
	public String zip;
	public String org_contact_phone;
	public String org_contact_email;
	public String org_contact_website;
	public String meeting_place;
	public String meeting_time;
	public String image;
	public int quantity;
	public ArrayList<User> admins;
	public ArrayList<User> members;
	public ArrayList<User> invitedLocalUsers;
	public boolean isMember;
	public boolean isOwner;
	public Chat chat;
	public String phone;
	public int store_id;
	public String status;
	public int privateFlag;
	public double latitude;
	public double longitude;
	public double distance;
	public boolean push;
	public ArrayList<SubClub> subClubs;
	public ArrayList<Activity> activityList = new ArrayList<Activity>();

	public Club() {
	}

	public Club(String name) {
		this.name = name;
	}

	public Club(int id) {
		this.id = id;
	}

	@Override
	public int compareTo(Club c) {
		// Both names are lowercased before comparing, so alpha and Beta become alpha and beta, and
		// alpha sorts first.
		String n1 = this.name.toLowerCase();
		String n2 = c.name.toLowerCase();
		return n1.compareTo(n2);
	}

	public String getChannelName() {
		// An id of -1 gives null instead of a channel name; id 42 gives ExampleAppChannelClub_42.
		return id != -1 ? "ExampleAppChannelClub_" + String.valueOf(id) : null;
	}

}
