/*
 * Billing contact, written as a billTo element through Simple XML. Every field is an optional
 * string, so a null field is left out of the XML. CreateTransactionRequest fills only first name,
 * last name and phone.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "billTo")
@Order(elements = {"firstName", "lastName", "company", "address", "city", "state", "zip", "country", "phoneNumber", "faxNumber"})
public class BillTo implements Serializable{

    @Element(required = false)
    public String firstName;
    @Element(required = false)
    public String lastName;
    @Element(required = false)
    public String company;
    @Element(required = false)
    public String address;
    @Element(required = false)
    public String city;
    @Element(required = false)
    public String state;
    @Element(required = false)
    public String zip;
    @Element(required = false)
    public String country;
    @Element(required = false)
    public String phoneNumber;
    @Element(required = false)
    public String faxNumber;


    public BillTo() {
    }
}
