/*
 * Builds the XML request for a one-off charge of a menu order. The three-argument constructor
 * fills merchantAuthentication from AuthorizeInfo. When an order is given, it uses the order id as
 * refId and builds the TransactionRequest with the amount, payment, invoice number, one line item
 * for the whole order, an optional tax and a bill-to name and phone. authorizeInfo and menuOrder
 * carry no annotations, so they stay out of the XML.
 */
package com.pelvafen.app.model.menu.auth;

import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIParseError;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "createTransactionRequest")
@Namespace(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
public class CreateTransactionRequest extends Request{

    @Element(required = true)
    public String refId = "refId";

    @Element(required = true)
    public TransactionRequest transactionRequest;

    public AuthorizeInfo authorizeInfo;

    public MenuOrder menuOrder;

    public CreateTransactionRequest(){}

    public CreateTransactionRequest(AuthorizeInfo authorizeInfo, MenuOrder menuOrder, Payment payment){
        this.authorizeInfo = authorizeInfo;
        this.menuOrder = menuOrder;
        if(authorizeInfo!=null){
            merchantAuthentication = new MerchantAuthentication(authorizeInfo.login_id, authorizeInfo.trans_key);
            merchantAuthentication.sandbox = authorizeInfo.sandbox;
        }
        // With a null order, transactionRequest stays null, and writing the required element then
        // fails.
        if(menuOrder!=null){
            refId = Long.toString(menuOrder.id);
            transactionRequest = createTransactionRequest(menuOrder, payment);
        }
    }

    @Override
    public Request parse(String data) throws APIParseError {
        Serializer serializer = new Persister();
        try {
            // Drops text before the first '<' and reads non-strictly. Failures are logged and
            // rethrown as APIParseError.
            return serializer.read(CreateTransactionRequest.class, data.substring(data.indexOf("<")), false);
        } catch (Exception e) {
            Logger.logError("CreateTransactionRequest", e.getMessage());
            throw new APIParseError(e.getMessage());
        }
    }

    public TransactionRequest createTransactionRequest(MenuOrder menuOrder, Payment payment){
        TransactionRequest request = new TransactionRequest();
        request.transactionType="authCaptureTransaction";

        // The amount is the total plus total times the tax rate, passed to AppUtils.roundToCents.
        // For example, a total of 20.00 at a rate of 0.08 gives 20.00 + 1.60 = 21.60.
        request.amount = Double.toString(AppUtils.roundToCents(menuOrder.getTotalPrice()+menuOrder.getTotalPrice()*menuOrder.getTaxes()));

        request.payment = payment;
        request.invoiceNumber = Long.toString(menuOrder.id);
        // The store number, turned into text, serves as the description.
        request.description = ""+menuOrder.getStoreNumber();

        // Line item
        request.lineItems = new LineItems();
        request.lineItems.lineItem = new LineItem();
        request.lineItems.lineItem.itemId = ""+menuOrder.id;
        request.lineItems.lineItem.name = "Order "+ menuOrder.id;
        request.lineItems.lineItem.description = menuOrder.getAdditionalInfo();
        request.lineItems.lineItem.quantity = "1";
        // The single line carries the pre-tax total with quantity 1, so the tax appears only in
        // the tax element and in the amount.
        request.lineItems.lineItem.unitPrice = Double.toString(AppUtils.roundToCents(menuOrder.getTotalPrice()));

        //Tax
        if(menuOrder.getTaxes()>0) {
            request.tax = new Tax(Double.toString(AppUtils.roundToCents(menuOrder.getTotalPrice()*menuOrder.getTaxes())), "Tax", "Taxes");
        }

        // BillTo
        request.billTo = new BillTo();
        // Names are passed through AppUtils.urlEncode, while the phone is copied unchanged.
        request.billTo.firstName = AppUtils.urlEncode(menuOrder.getFirstName());
        request.billTo.lastName = AppUtils.urlEncode(menuOrder.getLastName());
        request.billTo.phoneNumber = menuOrder.getPhone();

        return request;
    }
}
