/*
 * A plain key and value pair of strings with no XML mapping.
 */
package com.pelvafen.app.model.menu.auth.bloomberg;

public class SerializableStringPair
{
	public String key;
	public String value;
}
