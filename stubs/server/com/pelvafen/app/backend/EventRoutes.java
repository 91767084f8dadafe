// Part of the backend stand-in (see BackendServer): club events. The events live in the seed's
// "events" array (reseeded by reset()); each keeps its creator, club, times and the answers given
// to it ("attend": user_id, answer yes/no/maybe, guests, comment). A user sees the events of the
// clubs they belong to, the events they made and the events they were invited to (invitations
// with an event_id in store.invitations, as /api/invitation records them).
package com.pelvafen.app.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventRoutes
{
    private static final String[] FIELDS = {"title", "location", "description", "datetime", "finishtime", "photo_url", "merchant_id"};

    private EventRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("GET", "/api/events", true, call -> events(server.store(), call));
        server.route("GET", "/api/event", true, call -> getEvent(server.store(), call));
        server.route("POST", "/api/event", true, call -> saveEvent(server.store(), call));
        server.route("PUT", "/api/event", true, call -> saveEvent(server.store(), call));
        server.route("POST", "/api/event_attend", true, call -> attend(server.store(), call));
    }

    /** The caller's events (or one club's with club_id), split into upcoming and previous. */
    private static JSONObject events(BackendStore store, BackendServer.Call call) throws JSONException
    {
        ClubRoutes.clubs(store); // the social clubs and their memberships
        String clubId = call.param("club_id");
        JSONArray upcoming = new JSONArray();
        JSONArray previous = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        JSONArray all = all(store);
        for (int i = 0; i < all.length(); i++)
        {
            JSONObject event = all.getJSONObject(i);
            boolean listed = (clubId != null) ? clubId.equals(String.valueOf(event.optLong("club_id"))) : visible(store, event, call.user);
            if (!listed)
                continue;
            long end = event.optLong("finishtime") > 0 ? event.optLong("finishtime") : event.optLong("datetime");
            (end < now ? previous : upcoming).put(view(store, event, call.user));
        }
        return BackendServer.data(new JSONObject().put("upcoming", upcoming).put("previous", previous));
    }

    private static JSONObject getEvent(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject event = find(store, call.param("event_id"));
        return event == null ? BackendServer.error("Event not found") : BackendServer.data(view(store, event, call.user));
    }

    /** Creates an event (no id) or updates the caller's own event (id). */
    private static JSONObject saveEvent(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        JSONObject event;
        if (body.has("id"))
        {
            event = find(store, body.optString("id"));
            if (event == null)
                return BackendServer.error("Event not found");
            if (event.optLong("user_id") != call.user.getLong("id"))
                return BackendServer.denied("Only the event's creator can change it");
        }
        else
        {
            event = new JSONObject().put("user_id", call.user.getLong("id")).put("status", 0)
                    .put("createtime", System.currentTimeMillis() / 1000).put("attend", new JSONArray());
        }
        long clubId = body.optLong("club_id", event.optLong("club_id"));
        if (!ClubRoutes.clubs(store).containsKey((int) clubId))
            return BackendServer.error("Club not found");
        if (body.optString("title", event.optString("title")).trim().length() == 0)
            return BackendServer.error("Event title is required");
        event.put("club_id", clubId);
        for (String field : FIELDS)
            if (body.has(field))
                event.put(field, body.get(field));
        if (!event.has("id"))
        {
            JSONArray all = all(store);
            long id = 1;
            for (int i = 0; i < all.length(); i++)
                id = Math.max(id, all.getJSONObject(i).getLong("id") + 1);
            all.put(event.put("id", id));
        }
        event.put("last_activity", System.currentTimeMillis() / 1000);
        return BackendServer.data(view(store, event, call.user));
    }

    /** The caller's answer: wbt (yes, no or maybe), guests and comment; a new answer replaces the old one. */
    private static JSONObject attend(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        JSONObject event = find(store, body.optString("event_id"));
        if (event == null)
            return BackendServer.error("Event not found");
        String answer = body.optString("wbt").toLowerCase();
        if (!answer.equals("yes") && !answer.equals("no") && !answer.equals("maybe"))
            return BackendServer.error("Answer yes, no or maybe");
        long me = call.user.getLong("id");
        JSONArray attend = event.getJSONArray("attend");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < attend.length(); i++)
            if (attend.getJSONObject(i).optLong("user_id") != me)
                kept.put(attend.getJSONObject(i));
        kept.put(new JSONObject().put("user_id", me).put("answer", answer)
                .put("guests", body.optInt("guests")).put("comment", body.optString("comment", null)));
        event.put("attend", kept);
        return BackendServer.data(view(store, event, call.user));
    }

    // helpers

    private static JSONArray all(BackendStore store) throws JSONException
    {
        if (!store.seed.has("events"))
            store.seed.put("events", new JSONArray());
        return store.seed.getJSONArray("events");
    }

    private static JSONObject find(BackendStore store, String id) throws JSONException
    {
        JSONArray all = all(store);
        for (int i = 0; id != null && i < all.length(); i++)
            if (id.equals(String.valueOf(all.getJSONObject(i).getLong("id"))))
                return all.getJSONObject(i);
        return null;
    }

    private static boolean visible(BackendStore store, JSONObject event, JSONObject user) throws JSONException
    {
        long me = user.getLong("id");
        if (event.optLong("user_id") == me || BackendStore.contains(user.getJSONArray("clubs"), event.optLong("club_id")))
            return true;
        for (JSONObject invitation : store.invitations)
            if (invitation.optLong("event_id") == event.getLong("id")
                    && (invitation.optLong("user_id") == me || user.optString("email").equalsIgnoreCase(invitation.optString("email"))))
                return true;
        return false;
    }

    /** The event as the user sees it: its club's title, "my", "you" ("0": no answer yet) and the guests by answer. */
    private static JSONObject view(BackendStore store, JSONObject event, JSONObject user) throws JSONException
    {
        JSONObject result = BackendStore.copy(event);
        result.remove("attend");
        JSONObject club = ClubRoutes.clubs(store).get((int) event.optLong("club_id"));
        if (club != null)
            result.put("club_title", club.optString("title"));
        result.put("my", event.optLong("user_id") == user.getLong("id") ? 1 : 0).put("you", "0");
        JSONObject lists = new JSONObject().put("yes", new JSONArray()).put("maybe", new JSONArray()).put("no", new JSONArray());
        JSONArray attend = event.getJSONArray("attend");
        for (int i = 0; i < attend.length(); i++)
        {
            JSONObject answer = attend.getJSONObject(i);
            JSONObject guest = store.users.get(answer.optLong("user_id"));
            if (guest == null)
                continue;
            if (guest == user)
                result.put("you", answer.getString("answer"));
            lists.getJSONArray(answer.getString("answer")).put(BackendStore.publicUser(guest)
                    .put("guests", answer.optInt("guests")).put("comment", answer.opt("comment")));
        }
        BackendStore.merge(result, lists);
        return result.put("yes_count", lists.getJSONArray("yes").length());
    }
}
