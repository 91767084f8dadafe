/*
 * One error code and its text, read from an error element; missing values stay null.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "error")
public class Error implements Serializable{

    @Element(required = false)
    public String errorCode;

    @Element(required = false)
    public String errorText;
}
