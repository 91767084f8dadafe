/*
 * Base for parsed replies, holding the messages block, a transaction response and a direct
 * response string. Callers use parse to build a subclass from raw text and then errorCheck or
 * isSuccess to read the outcome from the result code.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;

import java.io.Serializable;
import java.lang.reflect.Constructor;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.core.Persister;

public abstract class Response implements Serializable
{
    @Element(required=false)
    public Messages messages;
    
    @Element(name="transactionResponse", required=false) 
    public TransactionResponse transactionResponse;

    /**
     * Read from the string element nested under validationDirectResponseList.
     */
    @Element(name="string", required=false)
    @Path(value="validationDirectResponseList")
    public String directResponse;

    /**
     * The match is case-sensitive, and a missing messages element counts as no error.
     */
    public boolean isErrorResponse()
    {
   	 return messages != null && "Error".equals(messages.resultCode);
    }

    public String getResponseMessage()
    {
   	 return (messages != null && messages.message != null) ? messages.message.text : null;
    }

    /**
     * The APIError message may be null when messages has no message element.
     */
    public void errorCheck() throws APIError
    {
   	 if(isErrorResponse())
   		 throw new APIError(getResponseMessage());
    }

    public boolean isSuccess()
    {
   	 return messages != null && "Ok".equals(messages.resultCode);		
    }

    /**
     * Returns null on any failure, whether the class has no public no-argument constructor or the
     * text cannot be read.
     */
    public static <T> T parse(String pString, Class<? extends T> pClass)
    {
   	 try
   	 {
   		 // Fails here when there is no public no-argument constructor; the instance built is then
   		 // thrown away.
   		 Constructor<? extends T> ctor = pClass.getConstructor();
   		 ctor.newInstance();

   		 Persister serializer = new Persister();

   		 try 
   		 {
   			 // Drops anything before the first "<". For text with no "<" the index is -1 and
   			 // substring throws, so the inner catch logs and null is returned.
   			 String strXML = pString.substring(pString.indexOf("<"));
   			 // The false argument turns off strict mode, so elements with no matching field are
   			 // skipped rather than failing the read.
   			 T response = (T) serializer.read(pClass, strXML, false);

   			 return response;	
   		 } catch (Exception pE) {
   			 Logger.logError(pClass.getName(), pE.getMessage());
   		 }	 

   	 } catch (Exception pE) 	{
   		 Logger.logException(pE);
   	 }		
   	 return null;
    }
}
