package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;
import com.pelvafen.app.model.member.User;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A purchase: what was bought, for whom, and the voucher it produced.
 */
public class Transaction extends Model implements Comparable<Transaction> {
	private static final long serialVersionUID = -1843466130917253750L;
	public String name;
	public String description;
	public int product_name_id;
	public String productId;
	public String transactionId;
	public String currencyType;
	public String service;
	public String user_service_email;
	public String merchantName;
	/**
	 * BigDecimal keeps amounts exact; each stays null until set.
	 */
	public BigDecimal tax;
	public BigDecimal unitPrice;
	public BigDecimal totalPrice;
	public BigDecimal universal;
	public int quantity;
	public int left;
	public int experation_date;
	public int voucher_id;
	public User for_user;
	public ArrayList<User> for_users;
	/**
	 * The user a purchase is made for; -1 for the buyer.
	 */
	public long targetUserId = -1L;

	@Override
	public int compareTo(Transaction t) {
		// Oldest first, comparing the values so far-apart times cannot overflow.
		return Long.valueOf(created_at).compareTo(t.created_at);
	}
}
