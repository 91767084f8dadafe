// Part of the backend stand-in (see BackendServer): surf and ski reports. The seed's arrays:
// - "report_locations": the places that have reports, each with its feed type
//   ("california_surf_feed" for surf, "ski"), state and location (a surf spot, or a ski resort's
//   area), and for a ski resort its name ("resort").
// - "reports": the reports, each with type, state and location (the spot, or the resort's name),
//   title, message, publish_date (seconds) and, for ski, snow depths, report_date and last_snow_date.
// The states and locations listed are those that the feed type holds; reports come newest first.
package com.pelvafen.app.backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReportRoutes
{
    private ReportRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("GET", "/api/reports_states", true, call -> states(server.store(), call));
        server.route("GET", "/api/reports_locations", true, call -> locations(server.store(), call));
        server.route("GET", "/api/reports", true, call -> reports(server.store(), call));
    }

    /** The entries of the seed array whose fields equal the given values (a null value matches any). */
    private static List<JSONObject> select(BackendStore store, String key, String type, String state, String location) throws JSONException
    {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = store.seed.optJSONArray(key);
        for (int i = 0; all != null && i < all.length(); i++)
        {
            JSONObject entry = all.getJSONObject(i);
            if ((type == null || type.equals(entry.optString("type")))
                    && (state == null || state.equalsIgnoreCase(entry.optString("state")))
                    && (location == null || location.equalsIgnoreCase(entry.optString("location"))))
                found.add(entry);
        }
        return found;
    }

    /** The states that have places of the feed type, each once. */
    private static JSONObject states(BackendStore store, BackendServer.Call call) throws JSONException
    {
        if (call.param("type") == null)
            return BackendServer.error("Missing type");
        List<String> names = new ArrayList<>();
        JSONArray data = new JSONArray();
        for (JSONObject place : select(store, "report_locations", call.param("type"), null, null))
            if (!names.contains(place.optString("state")))
            {
                names.add(place.optString("state"));
                data.put(new JSONObject().put("state", place.optString("state")));
            }
        return BackendServer.data(data);
    }

    /** The surf spots, or the ski resorts with their area, of the feed type in the state. */
    private static JSONObject locations(BackendStore store, BackendServer.Call call) throws JSONException
    {
        if (call.param("type") == null || call.param("state") == null)
            return BackendServer.error("Missing type or state");
        JSONArray data = new JSONArray();
        for (JSONObject place : select(store, "report_locations", call.param("type"), call.param("state"), null))
        {
            JSONObject item = new JSONObject().put("state", place.optString("state")).put("location", place.optString("location"));
            if (place.has("resort"))
                item.put("resort", place.getString("resort"));
            data.put(item);
        }
        return BackendServer.data(data);
    }

    /** The reports of the feed type for a state's location (or resort), newest first. */
    private static JSONObject reports(BackendStore store, BackendServer.Call call) throws JSONException
    {
        String location = call.param("location") != null ? call.param("location") : call.param("resort");
        if (call.param("type") == null || call.param("state") == null)
            return BackendServer.error("Missing type or state");
        List<JSONObject> found = select(store, "reports", call.param("type"), call.param("state"), location);
        found.sort((a, b) -> Long.compare(b.optLong("publish_date"), a.optLong("publish_date")));
        return BackendServer.data(new JSONArray(found));
    }
}
