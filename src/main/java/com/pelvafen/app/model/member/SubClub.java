/*
 * A titled sub-group that stores its parent's id and a membership flag.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.base.Model;

public class SubClub extends Model {
	public String title;
	public long parentId;
	public boolean isMember;

	public SubClub() {
	}

	public SubClub(String title) {
		this.title = title;
	}
}
