/*
 * Maps the messages element; response classes compare its result code with "Error" or "Ok" and
 * read its message text.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "messages")
public class Messages implements Serializable
{
	@Element(required=false)
	public String resultCode;
	@Element(required=false)
	public Message message;
}
