/*
 * Serializable customer profile record holding identifiers, description, email and a list of
 * AuthorizePaymentProfile entries.
 */
package com.pelvafen.app.model.menu;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthorizeCustomerProfile implements Serializable {

	public String merchantCustomerId;
	public String description;
	public String email;
	public String customerProfileId;
	public ArrayList<AuthorizePaymentProfile> paymentProfiles;
	
}
