/*
 * Maps the transaction result: response code, authorization and verification codes, ids, hash,
 * test flag and account details, plus an error and a message each read from a wrapping element.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Order(elements = { "responseCode", "authCode", "avsResultCode",
		            "cvvResultCode", "cavvResultCode", "transId",
		            "refTransID", "transHash", "testRequest", 
		            "accountNumber", "accountType" })
@Root(name="transactionResponse")
public class TransactionResponse implements Serializable
{
    // An int, so it stays 0 when the element is missing.
    @Element(required = false)
	public int responseCode;

    @Element(required = false)
	public String authCode;

    @Element(required = false)
	public String avsResultCode;

    @Element(required = false)
	public String cvvResultCode;

    @Element(required = false)
	public String cavvResultCode;

    @Element(required = false)
	public String transId;

    @Element(required = false)
	public String refTransID;

    @Element(required = false)
	public String transHash;

    @Element(required = false)
	public String testRequest;

    @Element(required = false)
	public String accountNumber;

    @Element(required = false)
	public String accountType;

	// Read from the element inside errors; TransactionResponseBase takes its error text from here.
	@Element(required = false)  @Path(value="errors")
    public Error error;
   

	// Read from inside a messages element nested in transactionResponse.
	@Element(required = false)  @Path(value="messages")
    public Message message;
}
