package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.model.member.Merchant;
import com.pelvafen.app.model.member.User;

import java.math.BigDecimal;

/**
 * A reward or a bought item the user holds and redeems in a store, shown as a QR code of
 * voucher_number.
 */
public class Voucher extends Model implements Comparable<Voucher> {
	private static final long serialVersionUID = 3061765394021183227L;
	public String name;
	public String description;
	public String reward_description;
	public String reward;
	public String special;
	public String productId;
	public String voucher_number;
	public String image_url;
	public int transaction_id;
	public int user_id;
	public int product_name_id;
	public int points;
	public int price_type;
	public int quantity;
	public int status;
	/**
	 * 2 for a reward, 0 for anything else.
	 */
	public int item_type;
	public int promo;
	public BigDecimal universal;
	public BigDecimal unitPrice;
	public BigDecimal totalPrice;
	public boolean isGift;
	public boolean isReceived;
	public boolean isRedeemed;
	/**
	 * Starts true; status and isRedeemed do not change it in this class.
	 */
	public boolean canRedeem = true;
	/**
	 * Expiry time in seconds since the epoch.
	 */
	public long expires;
	/**
	 * expires is an absolute time in seconds, while expire_days is a count of days.
	 */
	public int expire_days;
	public long redemedTime;
	public User from_user;
	public User for_user;
	public Merchant merchant;
	public Event parentEvent;

	@Override
	public int compareTo(Voucher v) {
		// Oldest first, comparing the values so far-apart times cannot overflow.
		return Long.valueOf(created_at).compareTo(v.created_at);
	}
}
