/*
 * Builds and parses the XML request that creates a customer profile. The two-argument constructor
 * keeps the AuthorizeInfo, stores the profile, and fills the inherited merchantAuthentication from
 * the login id, transaction key and sandbox flag. billTo stays out of the XML while it is null.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIParseError;

import java.io.StringWriter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "createCustomerProfileRequest")
@Namespace(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
public class CreateCustomerProfileRequest extends Request {

    @Element(required = true)
    public Profile profile;

    @Element(required = false)
    public String validationMode = AuthorizeInfo.AUTH_VALIDATION_MODE;

    @Element(required = false)
    public BillTo billTo;

    /**
     * Has no Simple XML annotation, so it is held in memory only and never written.
     */
    private AuthorizeInfo authorizeInfo;

    /**
     * Starts with an empty Profile so the required profile element is not null on write.
     */
    public CreateCustomerProfileRequest(){
        profile = new Profile();
    }

    /**
     * Unlike the no-argument constructor, this one stores a null profile argument as it is.
     */
    public CreateCustomerProfileRequest(AuthorizeInfo authorizeInfo, Profile profile){
        this.authorizeInfo = authorizeInfo;
        this.profile = profile;
        if(authorizeInfo!=null){
            merchantAuthentication = new MerchantAuthentication(authorizeInfo.login_id, authorizeInfo.trans_key);
            merchantAuthentication.sandbox = authorizeInfo.sandbox;
        }
    }

    @Override
    public Request parse(String data) throws APIParseError {
        Serializer serializer = new Persister();
        try {
            // Drops any text before the first '<' and reads non-strictly. Any failure, including
            // text with no '<', is logged and rethrown as APIParseError.
            return serializer.read(CreateCustomerProfileRequest.class, data.substring(data.indexOf("<")), false);
        } catch (Exception e) {
            Logger.logError("CreateCustomerProfileRequest", e.getMessage());
            throw new APIParseError(e.getMessage());
        }
    }

    /**
     * Prints the XML for a profile that holds one empty payment profile.
     */
    public static void main(String[] argumts)
    {
        try {
            StringWriter output = new StringWriter();
            Serializer serializer = new Persister();

            CreateCustomerProfileRequest o = new CreateCustomerProfileRequest();
            o.profile.paymentProfiles = new PaymentProfile();

            serializer.write(o, output);
            String xml = output.toString();
            System.out.println("xml: \n"+xml);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
