/*
 * Reply to a one-off charge; parse hands the text and this class to TransactionResponseBase.parse,
 * which builds the instance.
 */
package com.pelvafen.app.model.menu.auth;

import org.simpleframework.xml.Root;

@Root(name = "createTransactionResponse")
public class CreateTransactionResponse extends TransactionResponseBase {
    public static CreateTransactionResponse parse(String data){
        return TransactionResponseBase.parse(data, CreateTransactionResponse.class);
    }
}
