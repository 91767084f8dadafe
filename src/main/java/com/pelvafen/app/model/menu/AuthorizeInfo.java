/*
 * Model carrying login id, checksum, sandbox flag, key and object strings, plus an attached
 * AuthorizeCustomerProfile.
 */
package com.pelvafen.app.model.menu;

import com.pelvafen.app.model.base.Model;

public class AuthorizeInfo extends Model {
	private static final long	serialVersionUID		= -5843028185631926724L;
	
	/**
	 * Static and non-final, so one value is shared by all instances and any code may reassign it.
	 */
	public static String	AUTH_VALIDATION_MODE	= null;
	
	public String			login_id;
	public String			checksum;
	
	public String			sandbox;
	public String			trans_key;
	public String			object;
	
	public AuthorizeCustomerProfile customerProfile;

}
