// Part of the backend stand-in (see BackendServer): rewards, vouchers, points and transactions.
// The seed's arrays hold the state (reseeded by reset()):
// - "reward_levels": the reward catalog in groups; each reward has an id, its name ("reward"), a
//   description, its price in points and "expire" (days a claimed voucher stays valid, 0: no limit).
// - "vouchers": what users hold: user_id (the holder), item_type ("reward" for a claimed or given
//   reward, anything else for a drink or purchase), a voucher_code, status (1: redeemed), expires
//   (seconds, -1: never), from_user_id (a giver), transaction_id, event_id, merchant_id, prices.
// - "merchants": the stores' redeem codes (merchant_code) that staff enter to redeem a voucher.
// - "point_history": each user's earned (positive) and spent (negative) points; a user's
//   available_points goes down by what claiming spends (addPoints).
// - "transactions": purchases (user_id: the buyer, for_users: the recipients' ids); each
//   recipient's voucher carries the transaction_id, and "left" counts those not yet redeemed.
// - "five_bucks": the $5 offer for inviting friends, valid for expire_days from the asking.
package com.pelvafen.app.backend;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RewardRoutes
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private RewardRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("GET", "/api/voucher", true, call -> getVouchers(server.store(), call));
        server.route("PUT", "/api/voucher", true, call -> redeem(server.store(), call));
        server.route("GET", "/api/rewards", true, call -> getRewards(server.store(), call));
        server.route("GET", "/api/reward_levels_full", true, call -> BackendServer.data(server.store().seed.getJSONArray("reward_levels")));
        server.route("POST", "/api/claim_reward", true, call -> claim(server.store(), call));
        server.route("GET", "/api/5bucks", true, call -> fiveBucks(server.store()));
        server.route("GET", "/api/voucher_by_transaction", true, call -> voucherByTransaction(server.store(), call));
        server.route("GET", "/api/points", true, call -> points(server.store(), call));
        server.route("GET", "/api/transaction", true, call -> transactions(server.store(), call));
    }

    // vouchers

    /** One voucher of the caller (id), or the caller's drink and purchase vouchers by section. */
    private static JSONObject getVouchers(BackendStore store, BackendServer.Call call) throws JSONException
    {
        if (call.param("id") != null)
        {
            JSONObject voucher = find(store, "vouchers", call.param("id"));
            long me = call.user.getLong("id");
            if (voucher == null || (voucher.optLong("user_id") != me && voucher.optLong("from_user_id") != me))
                return BackendServer.error("Voucher not found");
            return BackendServer.data(view(store, voucher));
        }
        return BackendServer.data(sections(store, call.user, false, null));
    }

    /** Redeems the caller's voucher with a store's code; a voucher is redeemed once. */
    private static JSONObject redeem(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        JSONObject voucher = find(store, "vouchers", body.optString("id"));
        if (voucher == null || voucher.optLong("user_id") != call.user.getLong("id"))
            return BackendServer.error("Voucher not found");
        if (voucher.optInt("status") == 1)
            return BackendServer.error("This voucher has already been redeemed");
        long now = System.currentTimeMillis() / 1000;
        if (voucher.optLong("expires", -1) > 0 && voucher.optLong("expires") < now)
            return BackendServer.error("This voucher has expired");
        JSONObject merchant = null;
        JSONArray merchants = store.seed.getJSONArray("merchants");
        for (int i = 0; i < merchants.length(); i++)
            if (merchants.getJSONObject(i).optString("merchant_code").equalsIgnoreCase(body.optString("merchant_code")))
                merchant = merchants.getJSONObject(i);
        if (merchant == null || (voucher.has("merchant_id") && voucher.optLong("merchant_id") != merchant.optLong("id")))
            return BackendServer.error("Wrong store code");
        voucher.put("status", 1).put("gettime", now).put("updatetime", now).put("merchant_id", merchant.getLong("id"));
        return BackendServer.data(view(store, voucher));
    }

    /** The caller's reward vouchers: one by id, the one that an event gave (reward_id), or all by section. */
    private static JSONObject getRewards(BackendStore store, BackendServer.Call call) throws JSONException
    {
        String id = call.param("id");
        String eventId = call.param("reward_id");
        if (id == null && eventId == null)
            return BackendServer.data(sections(store, call.user, true, call.param("club_id")));
        JSONArray vouchers = store.seed.getJSONArray("vouchers");
        for (int i = 0; i < vouchers.length(); i++)
        {
            JSONObject voucher = vouchers.getJSONObject(i);
            if (voucher.optLong("user_id") == call.user.getLong("id") && "reward".equals(voucher.optString("item_type"))
                    && (id != null ? id.equals(voucher.optString("id")) : eventId.equals(voucher.optString("event_id"))))
                return BackendServer.data(view(store, voucher));
        }
        return BackendServer.error("Reward not found");
    }

    /** Spends the caller's available points on a catalog reward and gives a reward voucher for it. */
    private static JSONObject claim(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        JSONObject reward = null;
        JSONArray levels = store.seed.getJSONArray("reward_levels");
        for (int i = 0; i < levels.length(); i++)
        {
            JSONObject found = find(levels.getJSONObject(i).getJSONArray("rewards"), body.optString("id"));
            if (found != null)
                reward = found;
        }
        if (reward == null)
            return BackendServer.error("Reward not found");
        int price = reward.optInt("points");
        if (call.user.optInt("available_points") < price)
            return BackendServer.error("You do not have enough points to claim this reward");
        addPoints(store, call.user, -price, "Claimed: " + reward.optString("reward"));

        long now = System.currentTimeMillis() / 1000;
        long id = nextId(store.seed.getJSONArray("vouchers"));
        JSONObject voucher = new JSONObject().put("id", id).put("user_id", call.user.getLong("id")).put("item_type", "reward")
                .put("reward_id", reward.getLong("id")).put("name", reward.optString("reward")).put("reward", reward.optString("reward"))
                .put("description", reward.optString("description")).put("image_url", reward.opt("image_url"))
                .put("voucher_code", "RW" + id + code()).put("status", 0).put("createtime", now).put("updatetime", now)
                .put("expires", reward.optInt("expire") > 0 ? now + reward.optInt("expire") * 86400L : -1);
        store.seed.getJSONArray("vouchers").put(voucher);
        return BackendServer.data(view(store, voucher));
    }

    /** The $5 offer for inviting friends, valid for its days from now. */
    private static JSONObject fiveBucks(BackendStore store) throws JSONException
    {
        JSONObject offer = BackendStore.copy(store.seed.getJSONObject("five_bucks"));
        offer.put("expires", System.currentTimeMillis() / 1000 + offer.optInt("expire_days") * 86400L);
        return BackendServer.data(offer);
    }

    /** The caller's voucher from the transaction (the first recipient's for its buyer). */
    private static JSONObject voucherByTransaction(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject transaction = find(store, "transactions", call.param("id"));
        JSONObject voucher = transaction == null ? null : transactionVoucher(store, transaction, call.user.getLong("id"));
        return voucher == null ? BackendServer.error("Voucher not found") : BackendServer.data(view(store, voucher));
    }

    /** The vouchers of the user by section: rewards or the others, optionally of one club. */
    private static JSONObject sections(BackendStore store, JSONObject user, boolean rewards, String clubId) throws JSONException
    {
        JSONArray received = new JSONArray();
        JSONArray purchased = new JSONArray();
        JSONArray redeemed = new JSONArray();
        JSONArray vouchers = store.seed.getJSONArray("vouchers");
        long me = user.getLong("id");
        for (int i = 0; i < vouchers.length(); i++)
        {
            JSONObject voucher = vouchers.getJSONObject(i);
            if (voucher.optLong("user_id") != me || rewards != "reward".equals(voucher.optString("item_type"))
                    || (clubId != null && !clubId.equals(voucher.optString("club_id"))))
                continue;
            if (voucher.optInt("status") == 1)
                redeemed.put(view(store, voucher));
            else if (rewards || (voucher.has("from_user_id") && voucher.optLong("from_user_id") != me))
                received.put(view(store, voucher));
            else
                purchased.put(view(store, voucher));
        }
        return new JSONObject().put("recieved", received).put("purchased", purchased).put("redeemed", redeemed);
    }

    /** The voucher as the app reads it: its holder, giver and store as objects, prices always set. */
    private static JSONObject view(BackendStore store, JSONObject voucher) throws JSONException
    {
        JSONObject result = BackendStore.copy(voucher);
        JSONObject holder = store.users.get(voucher.optLong("user_id"));
        if (holder != null)
            result.put("for_user", BackendStore.publicUser(holder));
        JSONObject giver = store.users.get(voucher.optLong("from_user_id"));
        if (giver != null)
            result.put("from_user", BackendStore.publicUser(giver));
        JSONObject merchant = find(store, "merchants", voucher.optString("merchant_id"));
        if (merchant != null)
        {
            result.put("merchant", BackendStore.copy(merchant));
            result.getJSONObject("merchant").remove("merchant_code");
        }
        if (!result.has("unitPrice"))
            result.put("unitPrice", 0);
        if (!result.has("totalPrice"))
            result.put("totalPrice", result.optDouble("unitPrice") * Math.max(1, result.optInt("quantity", 1)));
        return result;
    }

    // points

    private static JSONObject points(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONArray result = new JSONArray();
        JSONArray history = store.seed.getJSONArray("point_history");
        for (int i = 0; i < history.length(); i++)
            if (history.getJSONObject(i).optLong("user_id") == call.user.getLong("id"))
                result.put(history.getJSONObject(i));
        return BackendServer.data(result);
    }

    /** Records points the user earned (positive) or spent (negative) and updates the balances. */
    static void addPoints(BackendStore store, JSONObject user, int points, String description) throws JSONException
    {
        JSONArray history = store.seed.getJSONArray("point_history");
        history.put(new JSONObject().put("id", nextId(history)).put("user_id", user.getLong("id")).put("points", points)
                .put("action", points < 0 ? 2 : 1).put("description", description).put("datetime", System.currentTimeMillis() / 1000));
        user.put("available_points", user.optInt("available_points") + points);
        if (points > 0)
            user.put("points", user.optInt("points") + points);
    }

    // transactions

    /** The transactions the caller made or received, each with its recipients and how many vouchers are left. */
    private static JSONObject transactions(BackendStore store, BackendServer.Call call) throws JSONException
    {
        long me = call.user.getLong("id");
        JSONArray result = new JSONArray();
        JSONArray transactions = store.seed.getJSONArray("transactions");
        for (int i = 0; i < transactions.length(); i++)
        {
            JSONObject transaction = transactions.getJSONObject(i);
            JSONArray recipients = transaction.optJSONArray("for_users");
            if (transaction.optLong("user_id") != me && !BackendStore.contains(recipients, me))
                continue;
            JSONObject seen = BackendStore.copy(transaction);
            JSONArray users = new JSONArray();
            for (int j = 0; recipients != null && j < recipients.length(); j++)
                if (store.users.containsKey(recipients.getLong(j)))
                    users.put(BackendStore.publicUser(store.users.get(recipients.getLong(j))));
            seen.put("for_users", users);
            long forUser = BackendStore.contains(recipients, me) ? me : (recipients != null ? recipients.optLong(0) : me);
            if (store.users.containsKey(forUser))
                seen.put("for_user", BackendStore.publicUser(store.users.get(forUser)));
            JSONObject voucher = transactionVoucher(store, transaction, forUser);
            if (voucher != null)
                seen.put("voucher_id", voucher.getLong("id"));
            int left = 0;
            JSONArray vouchers = store.seed.getJSONArray("vouchers");
            for (int j = 0; j < vouchers.length(); j++)
                if (vouchers.getJSONObject(j).optLong("transaction_id") == transaction.getLong("id") && vouchers.getJSONObject(j).optInt("status") != 1)
                    left++;
            seen.put("left", left);
            JSONObject merchant = find(store, "merchants", transaction.optString("merchant_id"));
            if (merchant != null)
                seen.put("merchant", merchant.optString("barname"));
            result.put(seen);
        }
        return BackendServer.data(result);
    }

    /** The transaction's voucher held by the user, or (for its buyer) its first voucher. */
    private static JSONObject transactionVoucher(BackendStore store, JSONObject transaction, long userId) throws JSONException
    {
        JSONObject first = null;
        JSONArray vouchers = store.seed.getJSONArray("vouchers");
        for (int i = 0; i < vouchers.length(); i++)
        {
            JSONObject voucher = vouchers.getJSONObject(i);
            if (voucher.optLong("transaction_id") != transaction.getLong("id"))
                continue;
            if (voucher.optLong("user_id") == userId)
                return voucher;
            if (first == null)
                first = voucher;
        }
        return transaction.optLong("user_id") == userId ? first : null;
    }

    // helpers

    private static JSONObject find(BackendStore store, String key, String id) throws JSONException
    {
        return find(store.seed.getJSONArray(key), id);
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

    private static String code()
    {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++)
            code.append((char) ('A' + RANDOM.nextInt(26)));
        return code.toString();
    }
}
