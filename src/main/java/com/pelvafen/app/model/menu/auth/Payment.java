/*
 * Maps the payment element, which wraps a single credit card element.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="payment")
public class Payment implements Serializable
{
	@Element
	public CreditCard creditCard;

    /**
     * creditCard is a required element, so the default constructor fills it so that writing a new
     * Payment does not meet a null.
     */
    public Payment()
    {
   	 creditCard = new CreditCard();
    }

    public Payment(CreditCard creditCard)
    {
   	 this.creditCard = creditCard;
    }
	
}
