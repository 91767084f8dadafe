/*
 * Maps a payment profile element with customer type, billing address and payment, written in that
 * fixed order. A small main method writes a default profile to XML with the Simple framework and
 * prints it.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;
import java.io.StringWriter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Order(elements = { "customerType", "billTo", "payment" })
@Root(name="paymentProfile")
public class PaymentProfile implements Serializable
{
	@Element(required=false)
	public String customerType;

	@Element(required=false)
	public BillTo billTo;

	@Element(required=false)
	public Payment payment;
	
    // Only payment is created here; customerType and billTo stay null and, being optional, are
    // left out of the output.
    public PaymentProfile()
    {
   	 payment = new Payment();
    }
    
    // Writes a default profile and prints the XML; any exception is printed as a stack trace
    // rather than thrown.
    public static void main(String [] pArgz)
    {
   	 try 
   	 {
   		 PaymentProfile profile = new PaymentProfile();
		
   		 StringWriter writer = new StringWriter();
		
   		 Persister serializer = new Persister();
   		 serializer.write(profile, writer);
		
   		 String strXml = writer.toString();
		
   		 System.out.println("xml: \n" + strXml);
   	 } catch (Exception e) {
   		 e.printStackTrace();
   	 }
    }    
}
