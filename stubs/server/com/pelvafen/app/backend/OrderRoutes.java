// Part of the backend stand-in (see BackendServer): a store's menu, mobile orders and their card
// payment, plus a billing stand-in for the card gateway's XML API (served at /gateway/...).
// The app keys a store's menu and orders by the store's club id ("store_id"). The seed holds:
// - "menu_groups": id, store_id, name, sort_order, parent_id (a subgroup's group), subcategories;
// - "menu_items" and "meals": id, store_id, group, name, price, price_type (1: the chosen size's
//   price replaces the item's), min_number, max_number, suggest (offered with an order that lacks
//   it), option_groups (id, name, option_type 0 size / 1 option, multiply 0 one / 1 any, options
//   with id, name, price, extra_price);
// - "orders": what users ordered (status "new" until a gateway charge for it is reported, then
//   "paid" with a confirmation number; a paid order joins "transactions" and earns points);
// - "gateway": the merchant login the backend hands to the app encrypted (authorize_info), the
//   customer profiles and charges it holds, and "approve": it declines every charge unless a
//   test's own call (BackendServer.approveCharges) sets this; reset() declines again.
package com.pelvafen.app.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class OrderRoutes
{
    private OrderRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("GET", "/api/menu_groups", true, call -> menuGroups(server.store(), call));
        server.route("GET", "/api/menu_items", true, call -> menuItems(server.store(), call, "menu_items"));
        server.route("GET", "/api/meals", true, call -> menuItems(server.store(), call, "meals"));
        server.route("GET", "/api/meal", true, call -> menuItems(server.store(), call, "meals"));
        server.route("POST", "/api/order", true, call -> postOrder(server.store(), call));
        server.route("GET", "/api/order", true, call -> getOrder(server.store(), call));
        server.route("POST", "/api/order_suggestions", true, call -> suggestion(server.store(), call));
        server.route("GET", "/api/storeorders", true, call -> storeOrders(server.store(), call));
        server.route("GET", "/api/authorize_info", true, call -> authorizeInfo(server.store(), call));
        server.route("POST", "/api/payment_profile", true, call -> paymentProfile(server.store(), call));
        server.route("POST", "/api/transaction", true, call -> paymentTransaction(server.store(), call));
        server.context("/gateway/", exchange -> gateway(server, exchange));
    }

    // menu

    private static JSONObject menuGroups(BackendStore store, BackendServer.Call call) throws JSONException
    {
        int storeId = Integer.parseInt(call.param("store_id"));
        int parent = call.param("group_id") == null ? 0 : Integer.parseInt(call.param("group_id"));
        JSONArray result = new JSONArray();
        for (JSONObject group : list(store, "menu_groups"))
            if (group.optInt("store_id") == storeId && group.optInt("parent_id") == parent)
                result.put(BackendStore.copy(group).put("subcategories", group.optInt("subcategories")));
        if (parent == 0 && !byStore(store, "meals", storeId).isEmpty())
            result.put(new JSONObject().put("id", 0).put("name", "Meals").put("store_id", storeId).put("sort_order", 99));
        return BackendServer.data(result);
    }

    /** A store's meals (store_id), a group's items (group_id), or one item (item_id) or meal (id). */
    private static JSONObject menuItems(BackendStore store, BackendServer.Call call, String key) throws JSONException
    {
        String one = call.param("item_id") != null ? call.param("item_id") : call.param("id");
        if (one != null)
        {
            JSONObject item = find(list(store, key), Long.parseLong(one));
            return item == null ? BackendServer.error("Menu item not found") : BackendServer.data(complete(item));
        }
        JSONArray result = new JSONArray();
        for (JSONObject item : list(store, key))
            if (call.param("store_id") != null ? item.optString("store_id").equals(call.param("store_id")) : item.optString("group").equals(call.param("group_id")))
                result.put(complete(item));
        return BackendServer.data(result);
    }

    private static final String[][] NUMBERS = {
        {"status", "price_type", "sort_order", "min_number", "max_number"},
        {"option_type", "multiply", "half_allowed", "status", "menu_id", "do_not_add"},
        {"option_type", "is_included", "light_allowed", "extra_allowed", "sort_order", "can_order_extra", "status", "hard", "menu_id", "choice"}};

    /** The item as the app reads it: every number that the seed leaves out is sent as 0. */
    private static JSONObject complete(JSONObject item) throws JSONException
    {
        JSONObject result = BackendStore.copy(item);
        fill(result, NUMBERS[0]);
        JSONArray groups = result.optJSONArray("option_groups");
        for (int g = 0; groups != null && g < groups.length(); g++)
        {
            fill(groups.getJSONObject(g), NUMBERS[1]);
            JSONArray options = groups.getJSONObject(g).getJSONArray("options");
            for (int o = 0; o < options.length(); o++)
                fill(options.getJSONObject(o), NUMBERS[2]);
        }
        return result;
    }

    private static void fill(JSONObject record, String[] keys) throws JSONException
    {
        for (String key : keys)
            if (!record.has(key))
                record.put(key, 0);
    }

    // orders

    /** Takes a new order, or changes the caller's unpaid one (id), priced from the menu. */
    private static JSONObject postOrder(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        int storeId = body.optInt("store_id");
        if (location(store, storeId) == null)
            return BackendServer.error("Unknown store");
        JSONArray items = priced(store, storeId, body.optJSONArray("items"));
        if (items == null)
            return BackendServer.error("An item of this order is not on this store's menu");
        if (items.length() == 0)
            return BackendServer.error("Your order is empty");
        JSONArray orders = store.seed.getJSONArray("orders");
        JSONObject order = find(list(store, "orders"), body.optLong("id", -1));
        long now = System.currentTimeMillis() / 1000;
        if (order == null || order.optLong("user_id") != call.user.getLong("id") || "paid".equals(order.optString("status")))
        {
            order = new JSONObject().put("id", nextId(orders)).put("user_id", call.user.getLong("id")).put("status", "new").put("createtime", now);
            orders.put(order);
        }
        double total = 0;
        for (int i = 0; i < items.length(); i++)
            total += items.getJSONObject(i).getDouble("total");
        order.put("store_id", storeId).put("items", items).put("updatetime", now).put("total", cents(total))
                .put("pickup_time", body.opt("pickup_time")).put("pickup_type", body.opt("pickup_type"))
                .put("additional_info", body.opt("additional_info")).put("phone", body.opt("phone"));
        return BackendServer.data(order.getLong("id"));
    }

    /** The order's items from the menu, each with its quantity, its options' choices and its price; null when one is not on the menu. */
    private static JSONArray priced(BackendStore store, int storeId, JSONArray wanted) throws JSONException
    {
        JSONArray result = new JSONArray();
        for (int i = 0; wanted != null && i < wanted.length(); i++)
        {
            JSONObject line = wanted.getJSONObject(i);
            JSONObject item = find(list(store, line.optInt("item_type") == 1 ? "meals" : "menu_items"), line.optLong("item_id"));
            if (item == null || item.optInt("store_id") != storeId)
                return null;
            item = complete(item).put("item_type", line.optInt("item_type")).put("quantity", Math.max(1, line.optInt("quantity", 1)));
            double price = item.optDouble("price", 0);
            double extras = 0;
            JSONArray choices = line.optJSONArray("options");
            JSONArray groups = item.optJSONArray("option_groups");
            for (int g = 0; groups != null && g < groups.length(); g++)
            {
                JSONArray options = groups.getJSONObject(g).getJSONArray("options");
                for (int o = 0; o < options.length(); o++)
                {
                    JSONObject option = options.getJSONObject(o);
                    int choice = 0;
                    for (int c = 0; choices != null && c < choices.length(); c++)
                        if (choices.getJSONObject(c).optLong("option_id") == option.getLong("id"))
                            choice = choices.getJSONObject(c).optInt("choice");
                    option.put("choice", choice);
                    if (choice <= 0)
                        continue;
                    double cost = option.optDouble("price", 0) + (choice == 3 ? option.optDouble("extra_price", 0) : 0);
                    if (item.optInt("price_type") != 0 && groups.getJSONObject(g).optInt("option_type") == 0)
                        price = cost;
                    else
                        extras += cost;
                }
            }
            result.put(item.put("total", cents((price + extras) * item.getInt("quantity"))));
        }
        return result;
    }

    private static JSONObject getOrder(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject order = find(list(store, "orders"), Long.parseLong(call.param("id")));
        if (order == null || order.optLong("user_id") != call.user.getLong("id"))
            return BackendServer.error("Order not found");
        return BackendServer.data(view(store, order, call.user));
    }

    /** The caller's paid orders at the store, newest first. */
    private static JSONObject storeOrders(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONArray result = new JSONArray();
        for (JSONObject order : list(store, "orders"))
            if (order.optLong("user_id") == call.user.getLong("id") && order.optString("store_id").equals(call.param("id"))
                    && "paid".equals(order.optString("status")))
                result.put(view(store, order, call.user));
        JSONArray newestFirst = new JSONArray();
        for (int i = result.length() - 1; i >= 0; i--)
            newestFirst.put(result.get(i));
        return BackendServer.data(newestFirst);
    }

    private static JSONObject view(BackendStore store, JSONObject order, JSONObject user) throws JSONException
    {
        JSONObject location = location(store, order.optInt("store_id"));
        JSONArray items = new JSONArray();
        for (JSONObject line : list(order, "items"))
        {
            JSONObject item = find(list(store, line.optInt("item_type") == 1 ? "meals" : "menu_items"), line.getLong("id"));
            JSONObject seen = complete(item != null ? item : line);
            BackendStore.merge(seen, line);
            items.put(seen);
        }
        return BackendStore.copy(order).put("items", items).put("first_name", user.opt("first_name")).put("last_name", user.opt("last_name"))
                .put("location_name", location.optString("name")).put("location", location)
                .put("latest_pickup_time", location.opt("latest_pickup_time")).put("name", "Order " + order.getLong("id"));
    }

    /** The first menu item marked "suggest" at the order's store that the order lacks, or none. */
    private static JSONObject suggestion(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        JSONArray items = body.optJSONArray("items");
        for (JSONObject item : byStore(store, "menu_items", body.optInt("store_id")))
        {
            boolean ordered = false;
            for (int i = 0; items != null && i < items.length(); i++)
                ordered |= items.getJSONObject(i).optLong("item_id") == item.getLong("id");
            if (item.optInt("suggest") == 1 && !ordered)
                return BackendServer.data(new JSONObject().put("item_id", item.getLong("id")).put("name", item.optString("name"))
                        .put("image", item.opt("image")).put("category_id", item.optInt("group")));
        }
        return BackendServer.data(JSONObject.NULL);
    }

    // payment

    /** The gateway's merchant login and the caller's saved cards, encrypted for the app. */
    private static JSONObject authorizeInfo(BackendStore store, BackendServer.Call call) throws Exception
    {
        if (location(store, Integer.parseInt(call.param("store_id"))) == null)
            return BackendServer.error("Unknown store");
        JSONObject gateway = store.seed.getJSONObject("gateway");
        JSONObject info = new JSONObject().put("login_id", gateway.getString("login_id"))
                .put("trans_key", gateway.getString("trans_key")).put("sandbox", gateway.optString("sandbox", "1"));
        JSONObject profile = profile(gateway, call.user.optString("customer_profile_id", null));
        if (profile != null)
        {
            JSONArray cards = new JSONArray();
            JSONArray saved = profile.getJSONArray("cards");
            for (int i = 0; i < saved.length(); i++)
            {
                JSONObject card = saved.getJSONObject(i);
                String number = card.getString("cardNumber");
                cards.put(new JSONObject().put("customerPaymentProfileId", card.getString("id"))
                        .put("payment_cardNumber", "XXXX" + number.substring(number.length() - 4))
                        .put("payment_expirationDate", "XXXX").put("billing_firstName", card.opt("firstName"))
                        .put("billing_lastName", card.opt("lastName")).put("billing_zip", card.opt("zip")));
            }
            info.put("customer_profile", new JSONObject().put("customerProfileId", profile.getString("id"))
                    .put("merchantCustomerId", profile.opt("merchantCustomerId")).put("email", profile.opt("email"))
                    .put("payment_profiles", cards));
        }
        return BackendServer.data(GatewayCrypto.seal(info.toString()));
    }

    /** Keeps the caller's gateway customer profile, which must be the caller's own. */
    private static JSONObject paymentProfile(BackendStore store, BackendServer.Call call) throws JSONException
    {
        String id = call.body != null ? call.body.optString("customer_profile_id", null) : null;
        JSONObject profile = profile(store.seed.getJSONObject("gateway"), id);
        if (profile == null || !profile.optString("merchantCustomerId").equals(call.user.optString("id")))
            return BackendServer.error("Unknown customer profile");
        call.user.put("customer_profile_id", id);
        return BackendServer.data(id);
    }

    /**
     * A charge that the gateway approved for one of the caller's orders: the order is paid and
     * confirmed, joins the transactions and earns a point per whole dollar.
     */
    private static JSONObject paymentTransaction(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        JSONObject charge = null;
        for (JSONObject c : list(store.seed.getJSONObject("gateway"), "charges"))
            if (c.getString("transId").equals(body.optString("transId")))
                charge = c;
        JSONObject order = find(list(store, "orders"), body.optLong("refId", -1));
        if (charge == null || body.optInt("responseCode") != 1 || order == null || order.optLong("user_id") != call.user.getLong("id")
                || !charge.optString("invoice").equals(order.optString("id")))
            return BackendServer.error("No approved charge for this order");
        JSONObject location = location(store, order.getInt("store_id"));
        double due = cents(order.getDouble("total") * (1 + location.optDouble("taxrate", 0)));
        if (Math.abs(charge.getDouble("amount") - due) > 0.005)
            return BackendServer.error("The charge does not match the order's total");
        if ("paid".equals(order.optString("status")))
            return BackendServer.data(order.getLong("id"));
        long now = System.currentTimeMillis() / 1000;
        order.put("status", "paid").put("confirmation_number", "C" + order.getLong("id") + charge.getString("transId")).put("updatetime", now);
        JSONArray transactions = store.seed.getJSONArray("transactions");
        JSONObject transaction = new JSONObject().put("id", nextId(transactions)).put("user_id", call.user.getLong("id"))
                .put("name", "Order " + order.getLong("id")).put("description", location.optString("name")).put("quantity", 1)
                .put("unitPrice", due).put("totalPrice", due).put("tax", cents(due - order.getDouble("total")))
                .put("currencyType", "USD").put("service", "card").put("createtime", now).put("for_users", new JSONArray());
        for (JSONObject merchant : list(store, "merchants"))
            if (merchant.optInt("club_id") == order.getInt("store_id"))
                transaction.put("merchant_id", merchant.getLong("id"));
        transactions.put(transaction);
        if ((int) due > 0)
            RewardRoutes.addPoints(store, call.user, (int) due, "Order at " + location.optString("name"));
        return BackendServer.data(order.getLong("id"));
    }

    // the card gateway's XML API (billing stand-in)

    /** Lets the gateway approve the charges that it takes from now on (until reset()). */
    static void approveCharges(BackendStore store, boolean approve) throws JSONException
    {
        store.seed.getJSONObject("gateway").put("approve", approve);
    }

    private static void gateway(BackendServer server, HttpExchange exchange) throws IOException
    {
        String answer;
        try
        {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            synchronized (server)
            {
                answer = gatewayAnswer(server.store().seed.getJSONObject("gateway"), request.getDocumentElement());
            }
        }
        catch (Exception e)
        {
            answer = "<ErrorResponse>" + messages("Error", "E00003", "The request could not be read: " + e.getMessage()) + "</ErrorResponse>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static String gatewayAnswer(JSONObject gateway, Element request) throws JSONException
    {
        String name = request.getTagName().replace("Request", "Response");
        if (!gateway.getString("login_id").equals(text(request, "name")) || !gateway.getString("trans_key").equals(text(request, "transactionKey")))
            return wrap(name, messages("Error", "E00007", "User authentication failed due to invalid authentication values."));
        JSONArray profiles = gateway.getJSONArray("profiles");
        switch (request.getTagName())
        {
            case "createCustomerProfileRequest":
            {
                for (JSONObject profile : list(gateway, "profiles"))
                    if (profile.optString("merchantCustomerId").equals(text(request, "merchantCustomerId")))
                        return wrap(name, messages("Error", "E00039", "A duplicate record with ID " + profile.getString("id") + " already exists."));
                // A customer profile is only made here together with a valid card from the same
                // request. The card gateway also creates a customer profile that has no payment
                // profile yet.
                String refused = cardProblem(request);
                if (refused != null)
                    return wrap(name, messages("Error", "E00027", refused));
                JSONObject profile = new JSONObject().put("id", String.valueOf(900001 + profiles.length())).put("cards", new JSONArray())
                        .put("merchantCustomerId", text(request, "merchantCustomerId")).put("email", text(request, "email"));
                profiles.put(profile);
                String card = addCard(gateway, profile, request);
                return wrap(name, messages("Ok", "I00001", "Successful.") + "<customerProfileId>" + profile.getString("id")
                        + "</customerProfileId><customerPaymentProfileIdList><numericString>" + card + "</numericString></customerPaymentProfileIdList>");
            }
            case "createCustomerPaymentProfileRequest":
            {
                JSONObject profile = profile(gateway, text(request, "customerProfileId"));
                if (profile == null)
                    return wrap(name, messages("Error", "E00040", "The record cannot be found."));
                String refused = cardProblem(request);
                if (refused != null)
                    return wrap(name, messages("Error", "E00027", refused));
                return wrap(name, messages("Ok", "I00001", "Successful.") + "<customerPaymentProfileId>" + addCard(gateway, profile, request) + "</customerPaymentProfileId>");
            }
            case "deleteCustomerPaymentProfileRequest":
            {
                JSONObject profile = profile(gateway, text(request, "customerProfileId"));
                JSONArray cards = profile == null ? new JSONArray() : profile.getJSONArray("cards");
                for (int i = 0; i < cards.length(); i++)
                    if (cards.getJSONObject(i).getString("id").equals(text(request, "customerPaymentProfileId")))
                    {
                        cards.remove(i);
                        return wrap(name, messages("Ok", "I00001", "Successful."));
                    }
                return wrap(name, messages("Error", "E00040", "The record cannot be found."));
            }
            case "createCustomerProfileTransactionRequest":
            {
                JSONObject profile = profile(gateway, text(request, "customerProfileId"));
                JSONObject card = null;
                for (JSONObject c : profile == null ? new ArrayList<JSONObject>() : list(profile, "cards"))
                    if (c.getString("id").equals(text(request, "customerPaymentProfileId")))
                        card = c;
                if (card == null)
                    return wrap(name, messages("Error", "E00040", "The record cannot be found."));
                return wrap(name, charge(gateway, card.getString("cardNumber"), card.getString("expirationDate"),
                        text(request, "amount"), text(request, "invoiceNumber")));
            }
            // Every request of this kind takes money as a new charge, whatever transaction type it
            // names. The card gateway treats authorize-only, capture, refund and void requests
            // differently from a sale.
            case "createTransactionRequest":
            {
                String refused = cardProblem(request);
                if (refused != null)
                    return wrap(name, transactionAnswer(3, null, "6", refused, null));
                return wrap(name, "<refId>" + text(request, "refId") + "</refId>" + charge(gateway, text(request, "cardNumber"),
                        text(request, "expirationDate"), text(request, "amount"), text(request, "invoiceNumber")));
            }
            default:
                return wrap(name, messages("Error", "E00003", "Unsupported request " + request.getTagName()));
        }
    }

    /** Declines unless switched to approve; an expired card is refused either way. */
    private static String charge(JSONObject gateway, String number, String expires, String amount, String invoice) throws JSONException
    {
        if (expired(expires))
            return transactionAnswer(3, null, "8", "The credit card has expired.", null);
        if (!gateway.optBoolean("approve"))
            return transactionAnswer(2, null, "2", "This transaction has been declined.", null);
        JSONArray charges = gateway.getJSONArray("charges");
        String transId = String.valueOf(60000001 + charges.length());
        charges.put(new JSONObject().put("transId", transId).put("amount", Double.parseDouble(amount)).put("invoice", invoice));
        return transactionAnswer(1, transId, null, null, "XXXX" + number.substring(number.length() - 4));
    }

    private static String transactionAnswer(int code, String transId, String errorCode, String error, String account)
    {
        StringBuilder answer = new StringBuilder(code == 1 ? messages("Ok", "I00001", "Successful.")
                : messages("Error", "E00027", "The transaction was unsuccessful."));
        answer.append("<transactionResponse><responseCode>").append(code).append("</responseCode>");
        // The account type is always Visa here, whatever number the card has, while the card
        // gateway reports the brand of the card that it charged.
        if (code == 1)
            answer.append("<authCode>").append(transId.substring(2)).append("</authCode><avsResultCode>Y</avsResultCode><cvvResultCode>M</cvvResultCode>")
                    .append("<transId>").append(transId).append("</transId><accountNumber>").append(account)
                    .append("</accountNumber><accountType>Visa</accountType>")
                    .append("<messages><message><code>1</code><description>This transaction has been approved.</description></message></messages>");
        else
            answer.append("<transId>0</transId><errors><error><errorCode>").append(errorCode).append("</errorCode><errorText>")
                    .append(error).append("</errorText></error></errors>");
        return answer.append("</transactionResponse>").toString();
    }

    /** Why the request's card can't be taken (a malformed number or an expired date), or null. */
    private static String cardProblem(Element request)
    {
        String number = text(request, "cardNumber");
        if (number == null || !number.matches("\\d{13,19}"))
            return "The credit card number is invalid.";
        return expired(text(request, "expirationDate")) ? "The credit card has expired." : null;
    }

    /** Whether a YYYY-MM expiration date is before this month (a malformed one counts as expired). */
    private static boolean expired(String date)
    {
        // Only the YYYY-MM form is read, so an MMYY or MM/YYYY date counts as expired here,
        // although the card gateway takes those forms as well.
        if (date == null || !date.matches("\\d{4}-\\d{2}"))
            return true;
        Calendar now = Calendar.getInstance();
        int given = Integer.parseInt(date.substring(0, 4)) * 12 + Integer.parseInt(date.substring(5));
        return given < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    private static String addCard(JSONObject gateway, JSONObject profile, Element request) throws JSONException
    {
        gateway.put("cards_made", gateway.optInt("cards_made") + 1);
        String id = String.valueOf(800000 + gateway.getInt("cards_made"));
        profile.getJSONArray("cards").put(new JSONObject().put("id", id).put("cardNumber", text(request, "cardNumber"))
                .put("expirationDate", text(request, "expirationDate")).put("firstName", text(request, "firstName"))
                .put("lastName", text(request, "lastName")).put("zip", text(request, "zip")));
        return id;
    }

    private static String wrap(String root, String content)
    {
        return "<" + root + ">" + content + "</" + root + ">";
    }

    private static String messages(String result, String code, String text)
    {
        return "<messages><resultCode>" + result + "</resultCode><message><code>" + code + "</code><text>" + text + "</text></message></messages>";
    }

    private static String text(Element parent, String tag)
    {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    // helpers

    private static JSONObject profile(JSONObject gateway, String id) throws JSONException
    {
        for (JSONObject profile : list(gateway, "profiles"))
            if (profile.getString("id").equals(id))
                return profile;
        return null;
    }

    /** The store whose own club (as the seed's "stores" pair them) has this id, or null. */
    private static JSONObject location(BackendStore store, int clubId) throws JSONException
    {
        JSONArray stores = store.seed.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++)
            if (stores.getJSONObject(i).getJSONObject("club").getInt("id") == clubId)
                for (JSONObject location : store.locations)
                    if (location.getLong("id") == stores.getJSONObject(i).getJSONObject("location").getLong("id"))
                        return location;
        return null;
    }

    private static List<JSONObject> byStore(BackendStore store, String key, int storeId) throws JSONException
    {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : list(store, key))
            if (item.optInt("store_id") == storeId)
                result.add(item);
        return result;
    }

    private static List<JSONObject> list(BackendStore store, String key) throws JSONException
    {
        return list(store.seed, key);
    }

    private static List<JSONObject> list(JSONObject holder, String key) throws JSONException
    {
        List<JSONObject> result = new ArrayList<>();
        JSONArray items = holder.getJSONArray(key);
        for (int i = 0; i < items.length(); i++)
            result.add(items.getJSONObject(i));
        return result;
    }

    private static JSONObject find(List<JSONObject> items, long id)
    {
        for (JSONObject item : items)
            if (item.optLong("id", Long.MIN_VALUE) == id)
                return item;
        return null;
    }

    private static long nextId(JSONArray items) throws JSONException
    {
        long max = 0;
        for (int i = 0; i < items.length(); i++)
            max = Math.max(max, items.getJSONObject(i).optLong("id"));
        return max + 1;
    }

    private static double cents(double value)
    {
        return Math.round(value * 100) / 100.0;
    }
}
