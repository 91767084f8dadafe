/*
 * Login name and transaction key sent with requests; the request constructors build it from
 * AuthorizeInfo.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "merchantAuthentication")
public class MerchantAuthentication implements Serializable {

    @Element
    public String name= "name";

    @Element
    public String transactionKey = "transactionKey";

    /**
     * Has no annotation, so it is kept in memory but not written to XML.
     */
    public String sandbox =null;

    public MerchantAuthentication(){}

    public MerchantAuthentication(String name, String transactionKey){
        this.name = name;
        this.transactionKey = transactionKey;
    }
}
