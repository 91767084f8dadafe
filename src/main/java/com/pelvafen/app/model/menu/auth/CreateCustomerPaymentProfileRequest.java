/*
 * Builds and parses the XML request that adds a payment profile to an existing customer profile.
 * The constructor copies the login id, transaction key and sandbox flag from AuthorizeInfo into
 * the inherited merchantAuthentication field. It then stores the payment profile and the customer
 * profile id, and Simple XML writes them in the order fixed on the class. parse reads such XML
 * back into a new instance.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIParseError;

import java.io.StringWriter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * merchantAuthentication comes from Request but is listed here so that it is written first.
 */
@Order(elements = { "merchantAuthentication", "customerProfileId", "paymentProfile", "validationMode" })
@Root(name = "createCustomerPaymentProfileRequest")
@Namespace(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
public class CreateCustomerPaymentProfileRequest extends Request{

    @Element(required = true)
    public String customerProfileId = "";

    @Element(required = false)
    public String validationMode = AuthorizeInfo.AUTH_VALIDATION_MODE;

    @Element(required = true)
    public PaymentProfile paymentProfile;

    public CreateCustomerPaymentProfileRequest(){}

    // A null info skips the authentication setup, and the other two arguments are stored as given.
    public CreateCustomerPaymentProfileRequest(AuthorizeInfo info, PaymentProfile paymentProfile, String customerProfileId){
        if(info!=null){
            merchantAuthentication = new MerchantAuthentication(info.login_id, info.trans_key);
            merchantAuthentication.sandbox = info.sandbox;
        }

        this.paymentProfile = paymentProfile;
        this.customerProfileId = customerProfileId;
    }

    @Override
    public Request parse(String data) throws APIParseError {
        Serializer serializer = new Persister();
        try {
            // Text before the first '<', such as a byte-order mark, is dropped. With no '<' at
            // all, indexOf gives -1 and substring throws, which the catch turns into
            // APIParseError. The false argument reads non-strictly, so unknown elements are
            // skipped.
            return serializer.read(CreateCustomerPaymentProfileRequest.class, data.substring(data.indexOf("<")), false);
        } catch (Exception e) {
            Logger.logError("CreateCustomerPaymentProfileRequest", e.getMessage());
            throw new APIParseError(e.getMessage());
        }
    }


    // Writes an instance with an empty payment profile and an empty bill-to to standard output, to
    // show the XML layout.
    public static void main(String[] argumts)
    {
        try {
            StringWriter output = new StringWriter();
            Serializer serializer = new Persister();

            CreateCustomerPaymentProfileRequest o = new CreateCustomerPaymentProfileRequest();
            o.paymentProfile = new PaymentProfile();
            o.paymentProfile.billTo = new BillTo();

            serializer.write(o, output);
            String xml = output.toString();
            System.out.println("xml: \n"+xml);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
