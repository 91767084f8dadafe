/*
 * Base for request types that write themselves to XML and that subclasses parse back from text.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.web.APIParseError;
import com.pelvafen.app.web.APISerializeError;

import java.io.Serializable;
import java.io.StringWriter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.core.Persister;

public abstract class Request implements Serializable
{
	/**
	 * Created at construction so that this required element is present as soon as a subclass is
	 * written.
	 */
	@Element(required=true)
	public MerchantAuthentication merchantAuthentication = new MerchantAuthentication();

	/**
	 * Writes this object with a new Persister; any failure becomes an APISerializeError that
	 * carries only the original message.
	 */
	public String toXML() throws APISerializeError
	{
		try
		{
			StringWriter writer = new StringWriter();

			Persister serializer = new Persister();
			serializer.write(this, writer);

			return writer.toString();
		} catch (Exception pE) {
			throw new APISerializeError(pE.getMessage());
		}
	}

	abstract public Request parse(String pData) throws APIParseError;
}
