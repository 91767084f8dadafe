/*
 * Root holding a required Groups list.
 */
package com.pelvafen.app.model.menu.auth.bloomberg;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class WMData
{
	/**
	 * Required, so reading fails when the Groups list is absent.
	 */
	@ElementList(name = "Groups", required = true)
	public List<Group> groups;
}
