/*
 * A named list of vouchers; rewards starts as an empty list rather than null.
 */
package com.pelvafen.app.model;

import com.pelvafen.app.model.base.Model;

import java.util.ArrayList;

/**
 * A named group of rewards.
 */
public class RewardGroup extends Model {
	private static final long serialVersionUID = -7806934716009652178L;
	public String name;
	public ArrayList<Voucher> rewards = new ArrayList<Voucher>();
}
