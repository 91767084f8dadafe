/*
 * Builds and parses the XML request that removes one payment profile from a customer profile. The
 * constructor fills the inherited merchantAuthentication from AuthorizeInfo and stores both ids,
 * which are written after the authentication in the order fixed on the class.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIParseError;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Order(elements = {"merchantAuthentication", "customerProfileId", "customerPaymentProfileId"})
@Root(name = "deleteCustomerPaymentProfileRequest")
@Namespace(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
public class DeleteCustomerPaymentProfileRequest extends Request{

    @Element(required = true)
    public String customerProfileId;

    @Element(required = true)
    public String customerPaymentProfileId;

    // Both ids are required elements, so a null id makes writing fail; a null info skips the
    // authentication setup.
    public DeleteCustomerPaymentProfileRequest(AuthorizeInfo info, String customerProfileId, String customerPaymentProfileId){
        if(info!=null){
            merchantAuthentication = new MerchantAuthentication(info.login_id, info.trans_key);
            merchantAuthentication.sandbox = info.sandbox;
        }

        this.customerProfileId = customerProfileId;
        this.customerPaymentProfileId = customerPaymentProfileId;
    }

    @Override
    public Request parse(String data) throws APIParseError {
        Serializer serializer = new Persister();
        try {
            // Drops text before the first '<' and reads non-strictly. Any failure is logged and
            // rethrown as APIParseError.
            return serializer.read(DeleteCustomerPaymentProfileRequest.class, data.substring(data.indexOf("<")), false);
        } catch (Exception e) {
            Logger.logError("DeleteCustomerPaymentProfileRequest", e.getMessage());
            throw new APIParseError(e.getMessage());
        }
    }
}
