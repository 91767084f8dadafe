package com.pelvafen.app.model.menu.auth.bloomberg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One entry of WMData's Groups list.
 */
@Root(name = "Group")
public class Group
{
	/**
	 * An entry without a name attribute still parses, with name left null.
	 */
	@Attribute(name = "name", required = false)
	public String name;
}
