/*
 * Holds an organization's website, email and phone contact strings. The three-argument constructor
 * sets them together, and the no-argument constructor leaves all three null.
 */
package com.pelvafen.app.model.member;

import com.pelvafen.app.model.base.Model;

public class Organization extends Model {
	public String org_contact_website;
	public String org_contact_email;
	public String org_contact_phone;

	public Organization() {

	}

	public Organization(String org_contact_website, String org_contact_email,
			String org_contact_phone) {
		this.org_contact_website = org_contact_website;
		this.org_contact_email = org_contact_email;
		this.org_contact_phone = org_contact_phone;
	}
}
