/*
 * Maps a charge against stored customer and payment profile ids, listing amount, line items,
 * optional tax and shipping, order details, flags and card code. Field order in the XML comes from
 * the @Order list, not from the declaration order.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * The three order entries name paths, so invoiceNumber, description and purchaseOrderNumber are
 * written together inside a single order element.
 */
@Order(elements = 
{ 
   "amount",				// REQUIRED
   "tax",					// OPTIONAL
   "shipping",				// OPTIONAL
   "lineItems",				// REQUIRED
   "customerProfileId",		// REQUIRED
   "customerPaymentProfileId", // REQUIRED
   "customerShippingAddressId",	// OPTIONAL
   "order/invoiceNumber",   // OPTIONAL
   "order/description",     // OPTIONAL
   "order/purchaseOrderNumber",   // OPTIONAL
   "taxExempt",				// OPTIONAL  default "false"
   "recurringBilling",      // OPTIONAL  default "false"
   "cardCode"				// REQUIRED
})
@Root(name="profileTransAuthCapture")
public class ProfileTransAuthCapture implements Serializable
{
	@Element
	public String amount;

	@Element(required=false)
	public Tax tax;
	
	// Declared as Object, so any value can be assigned and it is written using the type it has at
	// runtime.
	@Element(required=false)
	public Object shipping;

	@Element
	public LineItems lineItems;
	
	@Element
	public String customerProfileId;
	
	@Element(required=true)
	public String customerPaymentProfileId;

	@Element(required=false)   // optional
    public String customerShippingAddressId;

    @Element(required=false)  @Path("order") // optional
    public String invoiceNumber;

    @Element(required=false)  @Path("order") // optional
    public String description;
    
    @Element(required=false)  @Path("order") // optional
    public String purchaseOrderNumber;
    
    // taxExempt and recurringBilling default to "false", so both are written unless a caller sets
    // them to null.
    @Element(required=false)
    public String taxExempt = "false";
    
    @Element(required=false)
    public String recurringBilling = "false";
    
    @Element(required=true)
    public String cardCode;

}
