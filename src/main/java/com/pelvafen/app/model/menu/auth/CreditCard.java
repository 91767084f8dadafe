/*
 * Card details written as a creditCard element, with the number, expiry and optional code in fixed
 * order.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "creditCard")
@Order(elements = {"cardNumber", "expirationDate", "cardCode"})
public class CreditCard implements Serializable{

    // Both required elements start with non-null defaults so a default instance can be written.
    // The two-argument constructor replaces them, and it stores null arguments as given.
    @Element
    public String cardNumber = "cardNumber";

    @Element
    public String expirationDate = "expirationDate";

    @Element(required = false)
    public String cardCode;

    public CreditCard(){}

    public CreditCard(String cardNumber, String expirationDate){
        this.cardNumber = cardNumber;
        this.expirationDate = expirationDate;
    }
}
