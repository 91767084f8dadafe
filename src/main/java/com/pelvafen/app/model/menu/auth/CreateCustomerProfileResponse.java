/*
 * Reply to creating a customer profile, holding the new profile id and the list of payment profile
 * ids. duplicationCheck must run on an error reply before isSuccess is asked. For a
 * duplicate-record error it takes the existing profile id out of the message text, and isSuccess
 * then reports success because the id is non-blank. Any other error message is raised as APIError.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.web.APIError;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * strict = false lets reading skip elements that have no matching field, such as the shipping and
 * validation lists in the samples.
 */
@Root(name = "createCustomerProfileRequest", strict = false)
@Namespace(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
public class CreateCustomerProfileResponse extends Response {
    @Element(required = false)
    public String customerProfileId;
    @ElementList(entry = "numericString", required = false)
    public List<String> customerPaymentProfileIdList;

    /**
     * Sample error reply that main reads; it begins with a byte-order mark before the XML
     * declaration.
     */
    private static final String errorResponce=
    "\uFEFF"+"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
    "<createCustomerProfileResponse xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"AnetApi/xml/v1/schema/AnetApiSchema.xsd\">\n" +
    "\t<messages>\n" +
    "\t\t<resultCode>Error</resultCode>\n" +
    "\t\t<message>\n" +
    "\t\t\t<code>E00007</code>\n" +
    "\t\t\t<text>User authentication failed due to invalid authentication values.</text>\n" +
    "\t\t</message>\n" +
    "\t</messages>\n" +
    "</createCustomerProfileResponse>";

    /**
     * Sample reply with a duplicate-record message in the form that duplicationCheck parses.
     */
    private static final String errorResponce2 =
    "\uFEFF"+"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
    "<createCustomerProfileResponse xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"AnetApi/xml/v1/schema/AnetApiSchema.xsd\">\n" +
    "\t<messages>\n" +
    "\t\t<resultCode>Error</resultCode>\n" +
    "\t\t<message>\n" +
    "\t\t\t<code>E00039</code>\n" +
    "\t\t\t<text>A duplicate record with ID 27682945 already exists.</text>\n" +
    "\t\t</message>\n" +
    "\t</messages>\n" +
    "\t<customerPaymentProfileIdList />\n" +
    "\t<customerShippingAddressIdList />\n" +
    "\t<validationDirectResponseList>\n" +
    "\t\t<string>1,1,1,(TESTMODE) This transaction has been approved.,000000,P,0,none,Test transaction for ValidateCustomerPaymentProfile.,1.00,CC,auth_only,,,,,,,,,,,,qqq@qqq.qqq,,,,,,,,,0.00,0.00,0.00,FALSE,none,AE7BEE370C558E2471B4BF2D59A11011,,,,,,,,,,,,,XXXX0027,Visa,,,,,,,,,,,,,,,,</string>\n" +
    "\t</validationDirectResponseList>\n" +
    "</createCustomerProfileResponse>";

    /**
     * A reply that is not an error leaves everything unchanged.
     */
    public void duplicationCheck() throws APIError{
        if(isErrorResponse()){
            if(getResponseMessage().contains("duplicate record with ID")){
                // Worked example: for "A duplicate record with ID 27682945 already exists.", "ID "
                // is found at 24.
                final int idIndex = getResponseMessage().indexOf("ID ");
                if(idIndex>0){
                    // The search starts past "ID " at 27, and the next space is at 35.
                    final int idIndex2 = getResponseMessage().indexOf(" ", idIndex+3);
                    // If no space follows the id, customerProfileId stays unset.
                    if(idIndex2 > 0 && idIndex2 > idIndex){
                        // substring(27, 35) gives "27682945", the id of the existing profile.
                        customerProfileId = getResponseMessage().substring(idIndex+3, idIndex2);
                    }
                }
            }else{
                // Any error other than a duplicate is raised to the caller.
                throw new APIError(getResponseMessage());
            }
        }
    }

    @Override
    public boolean isSuccess() {
        // A non-blank id counts as success even when the base check sees an error, which covers an
        // id recovered by duplicationCheck.
        if(super.isSuccess() || (customerProfileId!=null && customerProfileId.trim().length()>0)){
            return true;
        }
        return false;
    }

    /**
     * Reads the first sample non-strictly and prints a message only if reading throws.
     */
    public static void main(String argsp[]){
        try{
            CreateCustomerProfileResponse r = new Persister().read(CreateCustomerProfileResponse.class, errorResponce, false);
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }
}
