package com.pelvafen.app.model.member;

import com.pelvafen.app.model.LocationGoogleAPI;
import com.pelvafen.app.model.Product;
import com.pelvafen.app.model.base.Model;

import java.util.ArrayList;

/**
 * Merchants sort by distance when both distances are known, known before unknown, otherwise by name.
 */
public class Merchant extends Model implements Comparable<Merchant> {
	private static final long serialVersionUID = -3827737442145233120L;
	public String name;
	public String description;
	public String email;
	public String phone;
	public String street;
	public String city;
	public String state;
	public ArrayList<LocationGoogleAPI> locationGoogleAPIs;
	public String zip;
	public String barname;
	public String status;
	public int club_id; // club object is not loaded but only id
	public String club_title;
	public String activation_key;
	public ArrayList<Product> products;
	public String merchant_code;
	public String url;
	/**
	 * -1 means unknown. compareTo uses distance only when it is above 0.
	 */
	public float distance = -1;

    @Override
	public int compareTo(Merchant m) {
		// A merchant with a known distance sorts before one without. If both distances are
		// 0 or less, both merchants fall back to name order.
		if (distance > 0 && m.distance > 0) {
			return (new Float(distance)).compareTo(m.distance);
		} else if (distance > 0 || m.distance > 0) {
			return distance > 0 ? -1 : 1;
		} else {
			return name.compareTo(m.name);
		}
	}

}
