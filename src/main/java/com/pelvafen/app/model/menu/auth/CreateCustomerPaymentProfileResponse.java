/*
 * Reply to adding a payment profile; it counts as successful when the base check passes or when a
 * non-blank customerPaymentProfileId came back.
 */
package com.pelvafen.app.model.menu.auth;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "createCustomerPaymentProfileResponse")
public class CreateCustomerPaymentProfileResponse extends Response{

    @Element(required = false)
    public String customerPaymentProfileId;

    @Override
    public boolean isSuccess() {
        if(super.isSuccess() ||( customerPaymentProfileId!=null && customerPaymentProfileId.trim().length()>0)){
            return true;
        }
        return false;
    }
}
