/*
 * Builds and parses the XML request that charges a stored customer profile. The constructor fills
 * the inherited merchantAuthentication from AuthorizeInfo and keeps the ProfileTransAuthCapture.
 * That object is written nested inside a transaction element, between the authentication and the
 * extra options.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIParseError;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Order(elements = {"merchantAuthentication", "transaction", "extraOptions"})
@Root(name = "createCustomerProfileTransactionRequest")
@Namespace(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
public class CreateCustomerProfileTransactionRequest extends Request{

    public CreateCustomerProfileTransactionRequest(){}

    public CreateCustomerProfileTransactionRequest(AuthorizeInfo info, ProfileTransAuthCapture profileTransAuthCapture){
        if(info!=null){
            merchantAuthentication = new MerchantAuthentication(info.login_id, info.trans_key);
            merchantAuthentication.sandbox = info.sandbox;
        }

        this.profileTransAuthCapture = profileTransAuthCapture;
    }

    // Written as a CDATA section; by default it sets x_duplicate_window to 0.
    @Element(data = true, required = false)
    public String extraOptions = "x_duplicate_window=0";

    // Nests this field's element inside a transaction element instead of writing it directly under
    // the root.
    @Path("transaction")
    @Element(required = true)
    public ProfileTransAuthCapture profileTransAuthCapture;


    @Override
    public Request parse(String data) throws APIParseError {
        Serializer serializer = new Persister();
        try {
            // Drops text before the first '<' and reads non-strictly. Any failure is logged and
            // rethrown as APIParseError.
            return serializer.read(CreateCustomerProfileTransactionRequest.class, data.substring(data.indexOf("<")), false);
        } catch (Exception e) {
            Logger.logError("CreateCustomerProfileTransactionRequest", e.getMessage());
            throw new APIParseError(e.getMessage());
        }
    }

}
