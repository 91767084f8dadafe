/*
 * Plain serializable data holder for one drink item, with public fields for its text, counts,
 * prices, merchant, sender and owner, and a selection flag; quantity starts at 1.
 */
package com.pelvafen.app.model.products;

import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.model.member.Merchant;
import com.pelvafen.app.model.member.User;

public class Drink extends Model {
	private static final long serialVersionUID = -3441478154472557667L;
	public String name;
	public String description;
	public String system;

	public int quantity = 1;
	public int tip;
	public int type;
	public int expires;

	public double price;
	public double price_without_tips;

	public Merchant merchant;
	public User receivedFrom;
	public User owner;

	public boolean isSelected;

	public String special;
}
