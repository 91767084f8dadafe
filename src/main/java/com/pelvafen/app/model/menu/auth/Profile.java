/*
 * Maps a customer profile with id, description, email and one payment profile.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = { "merchantCustomerId", "description", "email", "paymentProfiles" })
@Root(name="profile")
public class Profile implements Serializable
{
	// description and email start empty so these required elements are never null.
	@Element
	public String description = "";

	@Element
	public String email = "";
	
	@Element(required=false)
	public String merchantCustomerId;

	@Element
	public PaymentProfile paymentProfiles;
}
