/*
 * Stores a favorite sport with its league and team, all as plain strings.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.base.Model;

public class FavSport extends Model {
	private static final long serialVersionUID = -1183561780864677919L;
	public String sport;
	public String league;
	public String team;
}
