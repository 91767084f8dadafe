/*
 * Maps an optional tax element with amount, name and description.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements =  { "amount", "name", "description" })
@Root(name="tax")
public class Tax implements Serializable
{
	@Element(required=false)
	public String amount;
	
	@Element(required=false)
	public String name;
	
	@Element(required=false)
	public String description;
	
    // Empty constructor kept for creating instances when reading XML.
    public Tax()
    {
    	
    }
    
    // Sets all three fields directly; any of them may be null and is then left out.
    public Tax(String amount, String name, String description)
    {
   	 this.amount = amount;
   	 this.name = name;
   	 this.description = description;
    }
}
