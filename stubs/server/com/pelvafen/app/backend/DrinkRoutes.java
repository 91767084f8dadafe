// Part of the backend stand-in (see BackendServer): drinks to buy for friends and their PayPal
// checkout, with a plain stand-in for PayPal's checkout page (a billing service). The seed holds:
// - "drinks": id, name, price, expires (days a bought drink stays valid), type, special; with a
//   merchant_id, a bar's own drink and price, without, the all-bars drink;
// - "paypal": "checkouts" (each setcheckout: its token, buyer, drink, amount and the app's return
//   and cancel pages) and "approve": the checkout page sends every buyer back to the cancel page
//   (unpaid) unless a test's own call sets this; reset() makes it unpaid again.
// A paid checkout's details (checkoutdetails) add a transaction to "transactions" and one drink
// voucher per friend to "vouchers" (RewardRoutes serves both).
package com.pelvafen.app.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DrinkRoutes
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private DrinkRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("GET", "/api/drinks", true, call -> drinks(server.store(), call));
        server.route("POST", "/api/setcheckout", true, call -> setCheckout(server.store(), call));
        server.route("POST", "/api/checkoutdetails", true, call -> checkoutDetails(server.store(), call));
        // PayPal's checkout page, where the app's server setting points its WebView
        server.context("/gateway/cgi-bin/webscr", exchange -> checkoutPage(server, exchange));
    }

    /** The all-bars drinks, or a bar's own (merchant). */
    private static JSONObject drinks(BackendStore store, BackendServer.Call call) throws JSONException
    {
        String merchant = call.param("merchant");
        JSONArray result = new JSONArray();
        JSONArray drinks = store.seed.getJSONArray("drinks");
        for (int i = 0; i < drinks.length(); i++)
        {
            JSONObject drink = drinks.getJSONObject(i);
            if (merchant == null ? !drink.has("merchant_id") : merchant.equals(drink.optString("merchant_id")))
                result.put(drink);
        }
        return BackendServer.data(result);
    }

    /** Opens a checkout for a drink (productId: a bar's, universal: all bars') and answers its token. */
    private static JSONObject setCheckout(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        boolean bar = body.has("productId");
        JSONObject drink = find(store.seed.getJSONArray("drinks"), body.optString(bar ? "productId" : "universal"));
        if (drink == null || bar != drink.has("merchant_id"))
            return BackendServer.error("Unknown drink");
        int quantity = body.optInt("quantity");
        double amount = body.optDouble("amount", -1);
        if (quantity < 1)
            return BackendServer.error("The quantity must be at least 1");
        if (Math.abs(amount - drink.getDouble("price") * quantity) > 0.005)
            return BackendServer.error("The amount does not match the drink's price");
        if (body.optString("returnurl").isEmpty() || body.optString("cancelurl").isEmpty())
            return BackendServer.error("The return and cancel pages are required");
        String token = "EC-" + code(17);
        store.seed.getJSONObject("paypal").getJSONArray("checkouts").put(new JSONObject().put("token", token)
                .put("user_id", call.user.getLong("id")).put("drink_id", drink.getLong("id")).put("quantity", quantity)
                .put("amount", amount).put("description", body.optString("desc")).put("status", "new")
                .put("returnurl", body.getString("returnurl")).put("cancelurl", body.getString("cancelurl")));
        return BackendServer.data(token);
    }

    /** Takes a paid checkout: records the transaction and gives each friend (targetid) the drink. */
    private static JSONObject checkoutDetails(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        JSONObject checkout = checkout(store, body.optString("token"));
        long me = call.user.getLong("id");
        if (checkout == null || checkout.getLong("user_id") != me)
            return BackendServer.error("Unknown checkout");
        if ("done".equals(checkout.getString("status")))
            return BackendServer.error("This payment was already processed");
        if (!"paid".equals(checkout.getString("status")) || !checkout.getString("payer_id").equals(body.optString("payerid")))
            return BackendServer.error("The payment was not completed");
        if (Math.abs(body.optDouble("amount", -1) - checkout.getDouble("amount")) > 0.005)
            return BackendServer.error("The amount does not match the payment");
        JSONArray targets = body.optJSONArray("targetid");
        if (targets == null || targets.length() == 0 || checkout.getInt("quantity") % targets.length() != 0)
            return BackendServer.error("The drinks do not divide among the friends");
        for (int i = 0; i < targets.length(); i++)
            if (!store.users.containsKey(targets.getLong(i)))
                return BackendServer.error("User not found");

        JSONObject drink = find(store.seed.getJSONArray("drinks"), checkout.getString("drink_id"));
        long now = System.currentTimeMillis() / 1000;
        JSONArray transactions = store.seed.getJSONArray("transactions");
        JSONObject transaction = new JSONObject().put("id", nextId(transactions)).put("user_id", me)
                .put("name", drink.getString("name")).put("description", checkout.getString("description"))
                .put("quantity", checkout.getInt("quantity")).put("unitPrice", drink.getDouble("price"))
                .put("totalPrice", checkout.getDouble("amount")).put("tax", 0).put("currencyType", "USD")
                .put("service", "paypal").put("transactionId", checkout.getString("token")).put("createtime", now)
                .put("experation_date", drink.optInt("expires", -1)).putOpt("merchant_id", drink.opt("merchant_id"))
                .put("for_users", targets);
        transactions.put(transaction);

        JSONArray vouchers = store.seed.getJSONArray("vouchers");
        JSONArray ids = new JSONArray();
        int each = checkout.getInt("quantity") / targets.length();
        for (int i = 0; i < targets.length(); i++)
        {
            long id = nextId(vouchers);
            vouchers.put(new JSONObject().put("id", id).put("user_id", targets.getLong(i)).put("from_user_id", me)
                    .put("transaction_id", transaction.getLong("id")).put("item_type", "drink").put("name", drink.getString("name"))
                    .put("quantity", each).put("unitPrice", drink.getDouble("price")).put("description", checkout.getString("description"))
                    .put("voucher_code", "DR" + id + code(4)).put("status", 0).put("createtime", now).put("updatetime", now)
                    .put("expires", drink.optInt("expires") > 0 ? now + drink.optInt("expires") * 86400L : -1)
                    .putOpt("merchant_id", drink.opt("merchant_id")).putOpt("productId", drink.has("merchant_id") ? drink.getString("id") : null));
            ids.put(id);
        }
        checkout.put("status", "done");
        return BackendServer.data(new JSONObject().put("voucher_id", ids).put("transaction_id", transaction.getLong("id")));
    }

    /**
     * PayPal's checkout page (token): it sends the buyer back to the app's cancel page, unpaid;
     * only when a test has set "approve" does it mark the checkout paid and return to the app's
     * return page with the token and a PayerID.
     */
    private static void checkoutPage(BackendServer server, HttpExchange exchange) throws IOException
    {
        String location = null;
        try
        {
            synchronized (server)
            {
                JSONObject paypal = server.store().seed.getJSONObject("paypal");
                JSONObject checkout = checkout(server.store(), query(exchange.getRequestURI().getRawQuery(), "token"));
                if (checkout != null && "new".equals(checkout.getString("status")))
                {
                    String token = URLEncoder.encode(checkout.getString("token"), "UTF-8");
                    // Unlike PayPal, which shows the buyer a login and approval page, this stub
                    // shows no page. It settles the checkout at once from "approve" and answers
                    // with a 302 to the return or cancel page.
                    if (paypal.optBoolean("approve"))
                    {
                        checkout.put("status", "paid").put("payer_id", code(13));
                        location = checkout.getString("returnurl") + "?token=" + token + "&PayerID=" + checkout.getString("payer_id");
                    }
                    else
                    {
                        checkout.put("status", "cancelled");
                        location = checkout.getString("cancelurl") + "?token=" + token;
                    }
                }
            }
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        byte[] bytes = (location == null ? "<html><body><p>This checkout has expired.</p></body></html>"
                : "<html><body><a href=\"" + location + "\">Continue</a></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        if (location != null)
            exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(location == null ? 404 : 302, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    // helpers

    private static JSONObject checkout(BackendStore store, String token) throws JSONException
    {
        JSONArray checkouts = store.seed.getJSONObject("paypal").getJSONArray("checkouts");
        for (int i = 0; token != null && i < checkouts.length(); i++)
            if (token.equals(checkouts.getJSONObject(i).getString("token")))
                return checkouts.getJSONObject(i);
        return null;
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException
    {
        for (int i = 0; id != null && i < items.length(); i++)
            if (id.equals(items.getJSONObject(i).optString("id")))
                return items.getJSONObject(i);
        return null;
    }

    private static long nextId(JSONArray items) throws JSONException
    {
        long max = 0;
        for (int i = 0; i < items.length(); i++)
            max = Math.max(max, items.getJSONObject(i).optLong("id"));
        return max + 1;
    }

    private static String query(String query, String name) throws IOException
    {
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        return null;
    }

    private static String code(int length)
    {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++)
            code.append((char) ('A' + RANDOM.nextInt(26)));
        return code.toString();
    }
}
