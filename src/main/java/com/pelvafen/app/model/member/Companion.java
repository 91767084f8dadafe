/*
 * Lightweight contact entry that converts to and from User, or stands in for an activity and its
 * chat_id. The user conversion sets type 0, and the activity conversion picks the type from the
 * activity's class.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.Activity;
import com.pelvafen.app.model.Challenge;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.model.game.Game29;
import com.pelvafen.app.model.game.GamePickEm;

public class Companion extends Model {
	private static final long serialVersionUID = 2113905155589403811L;
	public String name;
	public String service;
	public String service_id;
	public String gender;
	public String locale;
	public String picture;
	public int type;
	public int chat_id = -1;

	public static User companionToUserConvert(Companion c) {

		User usr = new User();
		usr.id = c.id;
		usr.service = c.service;
		usr.service_id = c.service_id;
		usr.gender = c.gender;
		usr.locale = c.locale;
		usr.picture = c.picture;
		try {
			// Splits on single spaces. Ann Lee gives Ann and Lee, and Ann Marie Lee gives Ann and
			// Marie. With a one-word name, parts[1] throws and the empty catch leaves last_name
			// null.
			String[] parts = c.name.split(" ");
			usr.first_name = parts[0];
			if (parts.length > 0) {
				usr.last_name = parts[1];
			}
		} catch (Exception e) {

		}
		return usr;
	}

	public static Companion userToCompanionConvert(User u) {
		Companion companion = new Companion();
		companion.id = u.id;
		companion.service = u.service;
		companion.service_id = u.service_id;
		companion.gender = u.gender;
		companion.locale = u.locale;
		companion.picture = u.picture;
		// A null part is joined as the text null, so Ann with a null last name becomes Ann null.
		companion.name = u.first_name + " " + u.last_name;
		companion.type = 0;
		return companion;
	}

	public static Companion gameToCompanionConvert(Activity a) {
		Companion companion = new Companion();
		companion.id = a.id;
		// Event gives 2, GamePickEm 3, Game29 4 and Challenge 5; any other activity keeps type 0.
		if (a instanceof Event) {
			companion.type = 2;
		} else if (a instanceof GamePickEm) {
			companion.type = 3;
		} else if (a instanceof Game29) {
			companion.type = 4;
		} else if (a instanceof Challenge) {
			companion.type = 5;
		}
		companion.chat_id = a.chat_id;
		return companion;
	}
}
