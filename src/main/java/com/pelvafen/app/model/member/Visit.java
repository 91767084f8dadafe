package com.pelvafen.app.model.member;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.base.Model;

import java.util.Calendar;

/**
 * 
 * Этот класс описывает объекты последних посещений пользователя
 * 
 * 
 */
public class Visit extends Model {
	public Calendar date;
	public Location location;
	public String name;
	public String locationName;
}
