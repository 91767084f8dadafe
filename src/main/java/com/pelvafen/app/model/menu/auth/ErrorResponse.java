/*
 * Error reply that holds the required messages block and the direct response string.
 */
package com.pelvafen.app.model.menu.auth;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "ErrorResponse")
@Namespace(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
public class ErrorResponse implements Serializable{

    @Element
    public Messages messages;

    /**
     * Reads the string element found inside validationDirectResponseList; both elements are
     * required when reading.
     */
    @Element(name = "string")
    @Path("validationDirectResponseList")
    public String directResponce;
}
