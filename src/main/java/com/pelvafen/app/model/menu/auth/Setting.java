/*
 * Maps one name and value pair, which defaults to duplicateWindow with value "0".
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = { "settingName", "settingValue" })
@Root(name="setting")
public class Setting implements Serializable
{
	// The fields are package-private, but Simple writes annotated fields whatever their access.
	@Element(required = false)
	String settingName = "duplicateWindow";

	@Element(required=false)
	String settingValue = "0";
}
