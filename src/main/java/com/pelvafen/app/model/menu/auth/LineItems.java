/*
 * Wrapper that holds one lineItem and an optional taxable flag, and also inherits the fields of
 * LineItem.
 */
package com.pelvafen.app.model.menu.auth;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "LineItems")
public class LineItems extends LineItem{

    @Element(required = false)
    public LineItem lineItem;

    @Element(required = false)
    public String taxable;
}
