/*
 * One message's code, text and description; each is optional and stays null when absent.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "message")
public class Message implements Serializable {

    @Element(required = false)
    public String code;

    @Element(required = false)
    public String description;

    @Element(required = false)
    public String text;
}
