/*
 * One invoice line, written as a lineItem element. Every field is an optional string in fixed
 * order, and CreateTransactionRequest fills all five of them for one line covering the whole
 * order.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "lineItem")
@Order(elements = {"itemId", "name", "description", "quantity", "unitPrice"})
public class LineItem implements  Serializable{
    @Element(required = false)
    public String itemId;
    @Element(required = false)
    public String name;
    @Element(required = false)
    public String description;
    @Element(required = false)
    public String quantity;
    @Element(required = false)
    public String unitPrice;

    public LineItem(){
    }

}
