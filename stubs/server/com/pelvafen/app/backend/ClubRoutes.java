// Part of the backend stand-in (see BackendServer): clubs and their members. The store clubs come
// from the seed's stores, the social clubs from its "social_clubs" (each with its owner_id and
// members); a user's memberships are the ids in the user's "clubs". A club as the app reads it also
// carries, for the caller, "member", "owner", "push" and "quantity" (its member count). GET
// /api/clubs here replaces the base server's: with no parameter it answers the caller's clubs.
package com.pelvafen.app.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ClubRoutes
{
    /** Keys the stand-in keeps on a club and never sends. */
    private static final String[] PRIVATE_KEYS = {"owner_id", "muted"};

    /** The fields that POST and PUT /api/clubs take from the app. */
    private static final String[] FIELDS = {"title", "description", "meeting_place", "meeting_time", "org_contact_website",
            "org_contact_email", "org_contact_phone", "promo_code", "image"};

    private ClubRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("GET", "/api/clubs", true, call -> getClubs(server.store(), call));
        server.route("POST", "/api/clubs", true, call -> saveClub(server.store(), call, null));
        server.route("PUT", "/api/clubs", true, call -> updateClub(server.store(), call));
        server.route("DELETE", "/api/clubs", true, call -> deleteClub(server.store(), call));
        server.route("GET", "/api/clubmembers", true, call -> members(server.store(), call));
        server.route("POST", "/api/clubmembers", true, call -> join(server.store(), call));
        server.route("DELETE", "/api/clubmembers", true, call -> leave(server.store(), call));
        server.route("PUT", "/api/push_clubs", true, call -> push(server.store(), call));
    }

    /** The store's clubs, with the seed's social clubs added (and their members joined) on first use. */
    static Map<Integer, JSONObject> clubs(BackendStore store) throws JSONException
    {
        if (!store.seed.has("social_clubs_loaded"))
        {
            store.seed.put("social_clubs_loaded", true);
            JSONArray social = store.seed.optJSONArray("social_clubs");
            for (int i = 0; social != null && i < social.length(); i++)
            {
                JSONObject club = social.getJSONObject(i);
                JSONArray members = (JSONArray) club.remove("members");
                for (int j = 0; members != null && j < members.length(); j++)
                    if (store.users.containsKey(members.getLong(j)))
                        store.users.get(members.getLong(j)).getJSONArray("clubs").put(club.getInt("id"));
                store.clubs.put(club.getInt("id"), club);
            }
        }
        return store.clubs;
    }

    /** The club as the user sees it. */
    private static JSONObject view(BackendStore store, JSONObject club, JSONObject user) throws JSONException
    {
        JSONObject result = store.clubFor(club, user);
        for (String key : PRIVATE_KEYS)
            result.remove(key);
        result.put("owner", club.optLong("owner_id", -1) == user.getLong("id") ? 1 : 0);
        result.put("push", BackendStore.contains(club.optJSONArray("muted"), user.getLong("id")) ? 0 : 1);
        result.put("quantity", memberIds(store, club.getInt("id")).size());
        return result;
    }

    private static List<Long> memberIds(BackendStore store, int clubId) throws JSONException
    {
        List<Long> result = new ArrayList<>();
        for (JSONObject user : store.users.values())
            if (BackendStore.contains(user.getJSONArray("clubs"), clubId))
                result.add(user.getLong("id"));
        return result;
    }

    private static JSONObject club(BackendStore store, String id) throws JSONException
    {
        try
        {
            return id == null ? null : clubs(store).get(Integer.parseInt(id));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * id: that club; promo_code: the club with the code; user_id: that user's clubs; title: the
     * social clubs whose title holds it (all of them for an empty title); nothing: the caller's clubs.
     */
    private static JSONObject getClubs(BackendStore store, BackendServer.Call call) throws JSONException
    {
        if (call.param("id") != null)
        {
            JSONObject club = club(store, call.param("id"));
            return club == null ? BackendServer.error("Club not found") : BackendServer.data(view(store, club, call.user));
        }
        String promoCode = call.param("promo_code");
        if (promoCode != null)
        {
            for (JSONObject club : clubs(store).values())
                if (promoCode.trim().equalsIgnoreCase(club.optString("promo_code")))
                    return BackendServer.data(view(store, club, call.user));
            return BackendServer.error("No club has this promo code");
        }
        JSONObject member = call.user;
        if (call.param("user_id") != null)
            member = store.users.get(Long.parseLong(call.param("user_id")));
        if (member == null)
            return BackendServer.error("User not found");
        boolean search = call.params.containsKey("title");
        String title = search && call.param("title") != null ? call.param("title").toLowerCase() : "";
        JSONArray result = new JSONArray();
        for (JSONObject club : clubs(store).values())
        {
            boolean matches = search ? club.optInt("private") == 1 && club.optString("title").toLowerCase().contains(title)
                    : BackendStore.contains(member.getJSONArray("clubs"), club.getInt("id"));
            if (matches)
                result.put(view(store, club, call.user));
        }
        return BackendServer.data(result);
    }

    /** Creates a social club (club null) owned by the caller, who joins it, or updates the club. */
    private static JSONObject saveClub(BackendStore store, BackendServer.Call call, JSONObject club) throws JSONException
    {
        JSONObject body = call.body == null ? new JSONObject() : call.body;
        String title = body.optString("title", "").trim();
        if (title.length() == 0 || "null".equals(title))
            return BackendServer.error("The club name is required");
        boolean created = club == null;
        if (created)
        {
            int id = 100;
            for (int known : clubs(store).keySet())
                id = Math.max(id, known + 1);
            club = new JSONObject().put("id", id).put("private", 1).put("status", "active")
                    .put("owner_id", call.user.getLong("id")).put("createtime", System.currentTimeMillis() / 1000);
        }
        for (String field : FIELDS)
            if (body.has(field) && !body.isNull(field))
                club.put(field, body.get(field));
        club.put("title", title).put("updatetime", System.currentTimeMillis() / 1000);
        for (JSONObject location : store.locations)
            if (location.getLong("id") == body.optLong("store_id", -1))
            {
                club.put("store_id", location.getLong("id")).put("city", location.optString("city"))
                        .put("state", location.optString("state")).put("zip", location.optString("zip"))
                        .put("location", location.optString("city") + ", " + location.optString("state"));
            }
        if (created)
        {
            clubs(store).put(club.getInt("id"), club);
            call.user.getJSONArray("clubs").put(club.getInt("id"));
        }
        return BackendServer.data(view(store, club, call.user));
    }

    private static JSONObject updateClub(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject club = club(store, call.param("id"));
        if (club == null)
            return BackendServer.error("Club not found");
        if (club.optLong("owner_id", -1) != call.user.getLong("id"))
            return BackendServer.denied("Only the club's owner can edit it");
        return saveClub(store, call, club);
    }

    private static JSONObject deleteClub(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject club = club(store, call.id);
        if (club == null)
            return BackendServer.error("Club not found");
        if (club.optLong("owner_id", -1) != call.user.getLong("id"))
            return BackendServer.denied("Only the club's owner can delete it");
        clubs(store).remove(club.getInt("id"));
        for (JSONObject user : store.users.values())
            remove(user.getJSONArray("clubs"), club.getInt("id"));
        return BackendServer.data(1);
    }

    private static JSONObject members(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject club = club(store, call.param("id"));
        if (club == null)
            return BackendServer.error("Club not found");
        JSONArray result = new JSONArray();
        for (long id : memberIds(store, club.getInt("id")))
            result.put(BackendStore.publicUser(store.users.get(id)));
        return BackendServer.data(result);
    }

    /** Joins the caller to club_id, or to every club in "clubs". */
    private static JSONObject join(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body == null ? new JSONObject() : call.body;
        JSONArray ids = body.optJSONArray("clubs");
        if (ids == null)
            ids = new JSONArray().put(body.optLong("club_id", -1));
        for (int i = 0; i < ids.length(); i++)
            if (club(store, ids.optString(i)) == null)
                return BackendServer.error("Club not found");
        JSONArray mine = call.user.getJSONArray("clubs");
        for (int i = 0; i < ids.length(); i++)
            if (!BackendStore.contains(mine, ids.getLong(i)))
                mine.put(ids.getLong(i));
        return BackendServer.data(1);
    }

    private static JSONObject leave(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject club = club(store, call.id);
        if (club == null || !BackendStore.contains(call.user.getJSONArray("clubs"), club.getInt("id")))
            return BackendServer.error("You are not a member of this club");
        remove(call.user.getJSONArray("clubs"), club.getInt("id"));
        return BackendServer.data(1);
    }

    /** Turns the caller's notifications for club_id on (push 1) or off (push 0). */
    private static JSONObject push(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body == null ? new JSONObject() : call.body;
        JSONObject club = club(store, body.optString("club_id", null));
        if (club == null)
            return BackendServer.error("Club not found");
        if (!club.has("muted"))
            club.put("muted", new JSONArray());
        remove(club.getJSONArray("muted"), call.user.getLong("id"));
        if (body.optInt("push", 1) == 0)
            club.getJSONArray("muted").put(call.user.getLong("id"));
        return BackendServer.data(view(store, club, call.user));
    }

    private static void remove(JSONArray array, long value)
    {
        for (int i = array.length() - 1; i >= 0; i--)
            if (array.optLong(i) == value)
                array.remove(i);
    }
}
