// Part of the backend stand-in (see BackendServer): friends, user search, invitations and the photo
// uploads that web/storage/S3Helper PUTs to <server>/uploads/<name> and the app reads back by GET.
// Invitations are kept in the store's invitation list (email, club_id, invited_by, ...), where
// GET /api/invited finds the club ones; the invited user accepts one (a club's or a friend request
// outside any club) with POST /api/friends (friend_id: the inviter), which makes the two friends.
package com.pelvafen.app.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FriendRoutes
{
    /** The uploaded files by name; they outlive reset(), as stored files would. */
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private FriendRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("GET", "/api/users", true, call -> searchUsers(server.store(), call));
        server.route("POST", "/api/friends", true, call -> acceptFriend(server.store(), call));
        server.route("DELETE", "/api/friends", true, call -> deleteFriend(server.store(), call));
        server.route("POST", "/api/invitation", true, call -> invite(server.store(), call));
        server.context("/uploads/", FriendRoutes::upload);
    }

    /** Users other than the caller whose name or email holds the query, ignoring case. */
    private static JSONObject searchUsers(BackendStore store, BackendServer.Call call) throws JSONException
    {
        String query = call.param("query");
        if (query == null)
            return BackendServer.error("query is required");
        query = query.trim().toLowerCase();
        JSONArray result = new JSONArray();
        for (JSONObject user : store.users.values())
        {
            String name = (user.optString("first_name") + " " + user.optString("last_name")).toLowerCase();
            if (user != call.user && (name.contains(query) || user.optString("email").toLowerCase().contains(query)))
                result.put(BackendStore.publicUser(user));
        }
        return BackendServer.data(result);
    }

    /** Accepts the invitations that friend_id sent to the caller (by id or email): both become friends. */
    private static JSONObject acceptFriend(BackendStore store, BackendServer.Call call) throws JSONException
    {
        long friendId = call.body == null ? 0 : call.body.optLong("friend_id");
        JSONObject friend = store.users.get(friendId);
        if (friend == null)
            return BackendServer.error("User not found");
        boolean found = false;
        for (JSONObject invitation : store.invitations)
            found |= invitation.optLong("invited_by") == friendId && (invitation.optLong("user_id") == call.user.getLong("id")
                    || invitation.optString("email").equalsIgnoreCase(call.user.optString("email")));
        if (!found)
            return BackendServer.denied("This user has not invited you");
        befriend(call.user, friend);
        befriend(friend, call.user);
        return BackendServer.data(BackendStore.publicUser(friend));
    }

    private static JSONObject deleteFriend(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject friend = call.id == null ? null : store.users.get(Long.parseLong(call.id));
        if (friend == null || !BackendStore.contains(call.user.getJSONArray("friends"), friend.getLong("id")))
            return BackendServer.error("Not a friend");
        unfriend(call.user, friend.getLong("id"));
        unfriend(friend, call.user.getLong("id"));
        return BackendServer.data(1);
    }

    /**
     * Records one invitation per invited friend: a local user by id, a mobile one by email, a
     * Facebook one by its service id; with a club (and game or event) when given, else a friend
     * request.
     */
    private static JSONObject invite(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body == null ? new JSONObject() : call.body;
        int clubId = body.optInt("club_id");
        if (clubId > 0 && !ClubRoutes.clubs(store).containsKey(clubId))
            return BackendServer.error("Club not found");
        JSONArray friends = body.optJSONArray("invited_friends");
        if (friends == null || friends.length() == 0)
            return BackendServer.error("No friends to invite");
        long me = call.user.getLong("id");
        JSONArray sent = new JSONArray();
        for (int i = 0; i < friends.length(); i++)
        {
            JSONObject friend = friends.getJSONObject(i);
            String service = friend.optString("service");
            JSONObject invitee = null;
            if ("local".equalsIgnoreCase(service))
                invitee = store.users.get(friend.optLong("service_id"));
            else if ("mobile".equalsIgnoreCase(service))
                invitee = store.userByEmail(friend.optString("email", null));
            else if (friend.has("service_id"))
                invitee = store.userByService(service, friend.getString("service_id"));

            JSONObject invitation = new JSONObject().put("invited_by", me).put("service", service)
                    .put("message", body.optString("message"));
            if (invitee != null)
            {
                if (invitee.getLong("id") == me)
                    return BackendServer.denied("You can't invite yourself");
                invitation.put("user_id", invitee.getLong("id")).put("email", invitee.optString("email"));
            }
            else if ("mobile".equalsIgnoreCase(service))
            {
                String email = friend.optString("email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    return BackendServer.denied("Invalid email: " + email);
                invitation.put("email", email);
            }
            else if (friend.has("service_id"))
            {
                invitation.put("service_id", friend.getString("service_id"));
            }
            else
            {
                return BackendServer.error("Unknown user");
            }
            if (clubId > 0)
                invitation.put("club_id", clubId);
            for (String key : new String[] {"game_id", "game_type"})
                if (friend.has(key))
                    invitation.put(key, friend.get(key));
            if (body.has("event_id"))
                invitation.put("event_id", body.getInt("event_id"));
            store.invitations.add(invitation);
            sent.put(invitation);
        }
        return BackendServer.data(sent);
    }

    private static void befriend(JSONObject user, JSONObject friend) throws JSONException
    {
        if (!BackendStore.contains(user.getJSONArray("friends"), friend.getLong("id")))
            user.getJSONArray("friends").put(friend.getLong("id"));
    }

    private static void unfriend(JSONObject user, long friendId) throws JSONException
    {
        JSONArray friends = user.getJSONArray("friends");
        for (int i = friends.length() - 1; i >= 0; i--)
            if (friends.optLong(i) == friendId)
                friends.remove(i);
    }

    /** PUT stores the body under the name, GET sends it back. */
    private static void upload(HttpExchange exchange) throws IOException
    {
        String name = exchange.getRequestURI().getPath().substring("/uploads/".length());
        byte[] answer = new byte[0];
        int status = 200;
        // S3 object keys may contain "/", but this stub answers 404 for such names.
        if (name.length() == 0 || name.contains("/"))
        {
            status = 404;
        }
        else if ("PUT".equals(exchange.getRequestMethod()))
        {
            uploads.put(name, read(exchange.getRequestBody()));
            // S3 answers a successful PUT with 200, while this stub answers 201.
            status = 201;
        }
        else if ("GET".equals(exchange.getRequestMethod()) && uploads.containsKey(name))
        {
            answer = uploads.get(name);
            // S3 sends back the Content-Type given when the object was uploaded. This stub ignores
            // that header and guesses the type from the name's ending.
            String type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        else
        {
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        return out.toByteArray();
    }
}
