/*
 * Serializable flat record of one payment profile: billing name, company, address, phone and fax,
 * the card number, expiry date and holder name, and the profile id.
 */
package com.pelvafen.app.model.menu;

import java.io.Serializable;

public class AuthorizePaymentProfile implements Serializable {

	public String billing_firstName;
	public String billing_lastName;
	public String billing_company;
	public String payment_cardNumber;
	public String payment_expirationDate;
	public String billing_state;
	public String billing_phoneNumber;
	public String customerPaymentProfileId;
	public String billing_city;
	public String billing_faxNumber;
	public String billing_address;
	public String billing_country;
	public String payment_holderName;
	public String billing_zip;
	
}
