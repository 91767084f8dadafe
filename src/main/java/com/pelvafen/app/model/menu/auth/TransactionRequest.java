/*
 * Maps a transaction request with type, amount, payment, order details, line items, tax, shipping,
 * billing address and settings, written in the @Order sequence.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Order(elements = { "transactionType", "amount", 
		            "payment", "order/invoiceNumber", "order/description", 
		            "lineItems", "tax", "shipping", "billTo", "transactionSettings" })
@Root(name="transactionRequest")
public class TransactionRequest implements Serializable
{
	// Defaults to authCaptureTransaction and amount "0" until the caller sets real values.
	@Element
	public String transactionType = "authCaptureTransaction";
	
	@Element 
	public String amount = "0";

	@Element(required=false)
	public Tax tax;

	@Element(required=false)
	public Object shipping;
	
	@Element(required=true)
	public Payment payment;
	
	// Both order fields share a single order element in the output.
	@Element(required=false)  @Path(value="order") // optional
    public String invoiceNumber;

	@Element(required=false)  @Path(value="order") // optional
    public String description;
	
	@Element(required=false)
	public BillTo billTo;

    @Element(required=false)
    public TransactionSettings transactionSettings;

    @Element(required=true)
    public LineItems lineItems;


    // Only transactionSettings is created here; payment and lineItems are required and must be set
    // before writing.
    public TransactionRequest()
    {
   	 transactionSettings = new TransactionSettings();
    }
}
