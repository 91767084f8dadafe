/*
 * Parses the reply to a customer profile charge through Response.parse. When the reply has no
 * structured transactionResponse but carries a non-empty directResponse, that comma-separated
 * string is split. Its fields are copied by position into a new TransactionResponse, so callers
 * read the same fields in both cases.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.utils.Logger;

import org.simpleframework.xml.Root;

@Root(name = "createCustomerProfileTransactionResponse")
public class CreateCustomerProfileTransactionResponse extends TransactionResponseBase{

    // Falls back to the comma-separated direct response when no structured transaction response is present.
    public static CreateCustomerProfileTransactionResponse parse(String data){
        CreateCustomerProfileTransactionResponse respons = Response.parse(data, CreateCustomerProfileTransactionResponse.class);

        if(respons!=null && respons.transactionResponse==null && respons.directResponse!=null && respons.directResponse.length()>0) {
            // split drops trailing empty strings, so a reply that ends in empty fields gives a
            // shorter array.
            final String[] rslt = respons.directResponse.split(",");
            respons.transactionResponse = new TransactionResponse();

            try {
                // Positions used: 0 is the response code, 4 the auth code, 5 AVS, 6 the
                // transaction id, 37 the hash, 38 and 39 CVV and CAVV, and 50 and 51 the account
                // number and type.
                respons.transactionResponse.responseCode = rslt[0] != null ? Integer.parseInt(rslt[0]) : 0;
                respons.transactionResponse.authCode = rslt[4];
                respons.transactionResponse.avsResultCode = rslt[5];
                respons.transactionResponse.cvvResultCode = rslt[38];
                respons.transactionResponse.cavvResultCode = rslt[39];
                respons.transactionResponse.transId = rslt[6];
                respons.transactionResponse.refTransID = null;
                respons.transactionResponse.transHash = rslt[37];
                respons.transactionResponse.testRequest = "0";
                respons.transactionResponse.accountNumber = rslt[50];
                respons.transactionResponse.accountType = rslt[51];
             } catch (Exception e) {
                Logger.logException(e);
            }

        }
        return respons;
    }
}
