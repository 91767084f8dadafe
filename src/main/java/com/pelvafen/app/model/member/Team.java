/*
 * Team record with names, image, conference, league and sport, plus winner and reserved flags and
 * a score. The constructors set either both names or an inherited id together with a name.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.base.Model;

public class Team extends Model {
	
	private static final long serialVersionUID = 128662873548334097L;
	public String name;
	public String shortName;
	public String description;
	public String image;
	public String conference;
	public boolean isWinner;
	public boolean reserved;
	public int score;
	
	//Leagues where team plays
    public String league;
    //Team sport
    public String sport;



	public Team() {
	}

	public Team(String name, String shortName) {
		this.name = name;
		this.shortName = shortName;
	}
	/**
	 * Sets the inherited id, so a team can be built straight from an id and name pair.
	 */
	public Team(int team_id, String team_name) {
        this.id = team_id;
        this.name = team_name;
    }
}
