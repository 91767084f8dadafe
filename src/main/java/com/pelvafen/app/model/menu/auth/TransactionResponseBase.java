/*
 * Holds a parsed transaction reply and judges its outcome from two sources: the top-level result
 * code and any error text in the nested transaction response. parse reads the text into a
 * subclass, and then errorCheck throws on failure or isSuccess reports success.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;

import java.io.Serializable;
import java.lang.reflect.Constructor;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.core.Persister;

public class TransactionResponseBase implements Serializable
{
  @Element(required = false)
  public Messages messages;

  @Element(name="transactionResponse", required = false)
  public TransactionResponse transactionResponse;

  @Element(required = false)
  public String refId;

  @Element(required = false)
  public String directResponse;
	
  public boolean isErrorResponse ()
  {
    // An error is either an "Error" result code or non-empty error text, so a reply marked "Ok"
    // with error text still counts as an error.
    return (messages != null && "Error".equals(messages.resultCode)) || 
      (getErrorText() != null && getErrorText().length() > 0);
  }
	
  public String getResponseMessage ()
  {
    return (messages != null && messages.message != null) ? messages.message.text : null;
  }
   
  public String getErrorText()
  {
    return (transactionResponse != null && transactionResponse.error != null) ? 
     transactionResponse.error.errorText : null;   
  }
	
  public void errorCheck() throws APIError
  {
    // Error text comes before the response message. With an "Error" code and neither text present,
    // nothing is thrown.
    if(isErrorResponse())
    {
      if (getErrorText() != null)
        throw new APIError(getErrorText());    
      if (getResponseMessage() != null)
        throw new APIError(getResponseMessage());      
    }
  }

  public boolean isSuccess ()
  {
    // Requires "Ok" and null error text; for example, "Ok" with empty error text is neither
    // success nor error.
    return (messages != null && "Ok".equals (messages.resultCode)) && getErrorText() == null;		
  }
	
  /**
   * Same steps as Response.parse: it needs a public no-argument constructor, reads in non-strict
   * mode, and logs and returns null on failure.
   */
  public static <T> T parse(String pString, Class<? extends T> pClass)
  {
    try
    {
      Constructor<? extends T> ctor = pClass.getConstructor();
      ctor.newInstance();
		
      Persister serializer = new Persister();
		
      try
      {
        // Text before the first "<" is skipped; with no "<", substring(-1) throws and null is
        // returned.
        String strXML = pString.substring(pString.indexOf("<"));
        T response = serializer.read (pClass, strXML, false);
			
        return response;	
      } catch (Exception pE) {
        Logger.logError(pClass.getName(), pE.getMessage());
      }	 
    } catch (Exception pE) {
      Logger.logException(pE);
    }		
    return null;
  }	  	    
}
