// Part of the backend stand-in (see BackendServer): chats and their messages. A chat is one of the
// store's "chats" (type 0 between two users; type 1 a club's board, 2 to 5 an activity's, keyed by
// target_id); its messages are the seed's "chat_messages". Sending to a person or a board finds its
// chat or opens one, so a message that one user sends shows in the other's chats and history, and
// reaches the other's device as a push (through the GoogleCloudMessaging stand-in).
package com.pelvafen.app.backend;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageRoutes
{
    private MessageRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("DELETE", "/api/chats", true, call -> deleteChat(server.store(), call));
        server.route("GET", "/api/chat_messages", true, call -> history(server.store(), call));
        server.route("POST", "/api/chat_messages", true, call -> send(server.store(), call));
        server.route("POST", "/api/read_chat_messages", true, call -> markRead(server.store(), call));
    }

    private static JSONArray messages(BackendStore store) throws JSONException
    {
        if (!store.seed.has("chat_messages"))
            store.seed.put("chat_messages", new JSONArray());
        return store.seed.getJSONArray("chat_messages");
    }

    private static JSONObject chat(BackendStore store, long chatId)
    {
        for (JSONObject chat : store.chats)
            if (chat.optLong("chat_id") == chatId)
                return chat;
        return null;
    }

    /** A person's chat is open to its two users; a board's chat to everyone. */
    private static boolean canSee(JSONObject chat, JSONObject user) throws JSONException
    {
        return chat.optInt("type") != 0 || BackendStore.contains(chat.getJSONArray("users"), user.getLong("id"));
    }

    /** The chat's messages after the id "msg", oldest first; an unknown chat has none yet. */
    private static JSONObject history(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject chat = call.param("id") == null ? null : chat(store, Long.parseLong(call.param("id")));
        long after = call.param("msg") == null ? 0 : Long.parseLong(call.param("msg"));
        JSONArray result = new JSONArray();
        if (chat == null)
            return BackendServer.data(result);
        if (!canSee(chat, call.user))
            return BackendServer.denied("This chat is not yours");
        JSONArray all = messages(store);
        for (int i = 0; i < all.length(); i++)
        {
            JSONObject message = all.getJSONObject(i);
            if (message.getLong("chat_id") != chat.getLong("chat_id") || message.getLong("id") <= after)
                continue;
            JSONObject sender = store.users.get(message.getLong("sender_id"));
            JSONObject seen = BackendStore.copy(message);
            if (sender != null)
                seen.put("first_name", sender.optString("first_name")).put("last_name", sender.optString("last_name"))
                        .put("service", sender.optString("service"))
                        .put("service_id", sender.optString("service_id", String.valueOf(sender.getLong("id"))));
            result.put(seen);
        }
        return BackendServer.data(result);
    }

    /** Body {id, text, type}: id is the friend's user id (type 0) or the club's or activity's id. */
    private static JSONObject send(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body == null ? new JSONObject() : call.body;
        String text = body.optString("text", "").trim();
        long target = body.optLong("id", -1);
        int type = body.optInt("type", 0);
        long me = call.user.getLong("id");
        if (text.length() == 0)
            return BackendServer.error("The message is empty");
        if (type == 0 && (target == me || store.users.get(target) == null))
            return BackendServer.error("No such user to send the message to");
        if (type == 1 && store.clubs.get((int) target) == null)
            return BackendServer.error("No such club");

        JSONObject chat = null;
        for (JSONObject candidate : store.chats)
        {
            boolean match = type == 0
                    ? candidate.optInt("type") == 0 && BackendStore.contains(candidate.getJSONArray("users"), me)
                            && BackendStore.contains(candidate.getJSONArray("users"), target)
                    : candidate.optInt("type") == type && candidate.optLong("target_id") == target;
            if (match)
                chat = candidate;
        }
        if (chat == null)
        {
            long chatId = 1; // past every chat's id and every club's board id
            for (JSONObject existing : store.chats)
                chatId = Math.max(chatId, existing.getLong("chat_id") + 1);
            for (JSONObject club : store.clubs.values())
                chatId = Math.max(chatId, club.optLong("chat_id") + 1);
            if (type == 1 && store.clubs.get((int) target).has("chat_id"))
                chatId = store.clubs.get((int) target).getLong("chat_id");
            chat = new JSONObject().put("chat_id", chatId).put("type", type).put("users", new JSONArray().put(me));
            if (type == 0)
                chat.getJSONArray("users").put(target);
            else
                chat.put("target_id", target).put("companion", new JSONObject().put("id", target).put("type", type)
                        .put("name", type == 1 ? store.clubs.get((int) target).optString("title") : ""));
            store.chats.add(chat);
        }
        else if (!BackendStore.contains(chat.getJSONArray("users"), me))
        {
            chat.getJSONArray("users").put(me);
        }

        JSONArray all = messages(store);
        long now = System.currentTimeMillis() / 1000;
        long messageId = 1;
        for (int i = 0; i < all.length(); i++)
            messageId = Math.max(messageId, all.getJSONObject(i).getLong("id") + 1);
        all.put(new JSONObject().put("id", messageId).put("chat_id", chat.getLong("chat_id"))
                .put("sender_id", me).put("text", text).put("createtime", now));
        chat.put("sender_id", me).put("text", text).put("createtime", now).put("status", 0);
        push(store, chat, call.user, text, now);
        return BackendServer.data(new JSONObject().put("chat", chat.getLong("chat_id")));
    }

    /**
     * Sends the message as a push to the chat's other users' devices: type 6 for a person's chat
     * ("s" the sender), 8, 9, 10 or 15 for a club's, a game's or a challenge's board ("s" and "id"
     * the board's object); an event's board sends none.
     */
    private static void push(BackendStore store, JSONObject chat, JSONObject sender, String text, long now) throws JSONException
    {
        int type = chat.optInt("type");
        int pushType = (type >= 0 && type <= 5) ? new int[] {6, 8, 0, 9, 10, 15}[type] : 0;
        if (pushType == 0)
            return;
        JSONObject payload = new JSONObject().put("chat", chat.getLong("chat_id")).put("type", type)
                .put("s", type == 0 ? sender.getLong("id") : chat.getLong("target_id"));
        if (type != 0)
            payload.put("id", chat.getLong("target_id"));
        Map<String, String> push = new HashMap<>();
        push.put("t", String.valueOf(pushType));
        push.put("header", (sender.optString("first_name") + " " + sender.optString("last_name")).trim());
        push.put("m", text);
        push.put("time", String.valueOf(now));
        push.put("p", payload.toString());
        JSONArray users = chat.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
        {
            JSONObject user = store.users.get(users.getLong(i));
            if (user != null && user != sender)
                GoogleCloudMessaging.send(user.optString("registration_id", null), push);
        }
    }

    /** Body {id}: marks that chat read; without an id, every chat of the caller. */
    private static JSONObject markRead(BackendStore store, BackendServer.Call call) throws JSONException
    {
        long chatId = call.body == null ? -1 : call.body.optLong("id", -1);
        int marked = 0;
        for (JSONObject chat : store.chats)
            if ((chatId == -1 || chat.getLong("chat_id") == chatId) && canSee(chat, call.user)
                    && chat.optLong("sender_id") != call.user.getLong("id"))
            {
                chat.put("status", 1);
                marked++;
            }
        return BackendServer.data(marked);
    }

    /** Leaves a board's chat; a person's chat goes with its messages. */
    private static JSONObject deleteChat(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject chat = call.id == null ? null : chat(store, Long.parseLong(call.id));
        JSONArray users = chat == null ? null : chat.getJSONArray("users");
        if (chat == null || !BackendStore.contains(users, call.user.getLong("id")))
            return BackendServer.error("Chat not found");
        if (chat.optInt("type") != 0)
        {
            for (int i = users.length() - 1; i >= 0; i--)
                if (users.getLong(i) == call.user.getLong("id"))
                    users.remove(i);
            return BackendServer.data(1);
        }
        store.chats.remove(chat);
        JSONArray all = messages(store);
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getLong("chat_id") == chat.getLong("chat_id"))
                all.remove(i);
        return BackendServer.data(1);
    }
}
