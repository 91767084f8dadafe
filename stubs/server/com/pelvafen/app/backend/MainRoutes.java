// Part of the backend stand-in (see BackendServer): what the main screen calls beyond the user and
// the settings. The app version that older apps are told to update to (the seed's "app_version");
// the users' notifications (the seed's "notifications": user_id, status 0 unread / 1 read, and the
// payload "data" with type t, header, message m, time and the object p) and their pushes, sent to
// the registration id that the user last signed in with, through the GCM stand-in; the push
// channels; device log-out; email verification (email_verified 0 none sent, 1 sent, 2 verified;
// the mails go to "verification_emails"); the latest store visits (the seed's "activity"); the
// feedback received ("feedback"); the site's tutorial pages (the seed's "tutorial").
package com.pelvafen.app.backend;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MainRoutes
{
    private MainRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("GET", "/api/version", false, call -> BackendServer.data(server.store().seed.optDouble("app_version", 1.0)));
        server.route("GET", "/api/notifications", true, call -> notifications(server.store(), call));
        server.route("POST", "/api/notifications", true, call -> markRead(server.store(), call));
        server.route("GET", "/api/channels", true, call -> channels(call));
        server.route("GET", "/api/logout", true, call -> BackendServer.data(call.user.remove("registration_id") != null ? 1 : 0));
        server.route("GET", "/api/email_verified", true, call -> BackendServer.data(call.user.optInt("email_verified")));
        server.route("POST", "/api/send_email", true, call -> sendEmail(server.store(), call));
        server.route("GET", "/api/activity", true, call -> activity(server.store(), call));
        server.route("POST", "/api/feedback", true, call -> feedback(server.store(), call));
        server.route("GET", "/site/tutoriallinks", false, call -> tutorial(server.store(), call));
    }

    private static JSONArray array(BackendStore store, String key) throws JSONException
    {
        if (!store.seed.has(key))
            store.seed.put(key, new JSONArray());
        return store.seed.getJSONArray(key);
    }

    /**
     * Adds a notification for the user and sends it as a push to the device the user last signed
     * in on; false when no device took it.
     */
    static boolean raise(BackendStore store, JSONObject user, int type, long objectId, String header) throws JSONException
    {
        JSONArray all = array(store, "notifications");
        long id = 1;
        for (int i = 0; i < all.length(); i++)
            id = Math.max(id, all.getJSONObject(i).getLong("id") + 1);
        JSONObject object = new JSONObject().put("id", objectId);
        long now = System.currentTimeMillis() / 1000;
        all.put(new JSONObject().put("id", id).put("user_id", user.getLong("id")).put("status", 0)
                .put("data", new JSONObject().put("t", type).put("header", header).put("m", header).put("time", now).put("p", object)));

        Map<String, String> push = new HashMap<>();
        push.put("t", String.valueOf(type));
        push.put("header", header);
        push.put("m", header);
        push.put("time", String.valueOf(now));
        push.put("p", object.toString());
        return GoogleCloudMessaging.send(user.optString("registration_id", null), push);
    }

    /** The caller's notifications, newest first, each with its payload as a JSON string. */
    private static JSONObject notifications(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONArray all = array(store, "notifications");
        JSONArray result = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--)
        {
            JSONObject notification = all.getJSONObject(i);
            if (notification.getLong("user_id") == call.user.getLong("id"))
                result.put(new JSONObject().put("id", notification.getLong("id")).put("status", notification.optInt("status"))
                        .put("data", notification.get("data").toString()));
        }
        return BackendServer.data(result);
    }

    /** Body {id}: marks that notification of the caller read; no body: all of them. */
    private static JSONObject markRead(BackendStore store, BackendServer.Call call) throws JSONException
    {
        long id = call.body == null ? -1 : call.body.optLong("id", -1);
        JSONArray all = array(store, "notifications");
        int marked = 0;
        for (int i = 0; i < all.length(); i++)
        {
            JSONObject notification = all.getJSONObject(i);
            if (notification.getLong("user_id") == call.user.getLong("id") && (id <= 0 || notification.getLong("id") == id))
            {
                notification.put("status", 1);
                marked++;
            }
        }
        return BackendServer.data(marked);
    }

    /** The push channels the caller is subscribed to: their own and one per club they belong to. */
    private static JSONObject channels(BackendServer.Call call) throws JSONException
    {
        JSONArray result = new JSONArray().put("user_" + call.user.getLong("id"));
        JSONArray clubs = call.user.getJSONArray("clubs");
        for (int i = 0; i < clubs.length(); i++)
            result.put("club_" + clubs.getLong(i));
        return BackendServer.data(result);
    }

    /** Sends the verification mail to the caller's payment email (else the email). */
    private static JSONObject sendEmail(BackendStore store, BackendServer.Call call) throws JSONException
    {
        if (call.user.optInt("email_verified") == 2)
            return BackendServer.error("Your email is already verified");
        String email = call.user.optString("payment_email", call.user.optString("email"));
        if (email.length() == 0)
            return BackendServer.error("No email to send to");
        array(store, "verification_emails").put(email);
        call.user.put("email_verified", 1);
        return BackendServer.data(1);
    }

    /** The caller's store visits, newest first, with the date and time as text. */
    private static JSONObject activity(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONArray all = array(store, "activity");
        JSONArray result = new JSONArray();
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
        for (int i = all.length() - 1; i >= 0; i--)
        {
            JSONObject visit = all.getJSONObject(i);
            if (visit.getLong("user_id") != call.user.getLong("id"))
                continue;
            Date at = new Date(visit.getLong("datetime") * 1000);
            result.put(BackendStore.copy(visit).put("date", date.format(at)).put("time", time.format(at)));
        }
        return BackendServer.data(result);
    }

    /** Body {area, text, location_id, attendance_date}: the area and a message are required. */
    private static JSONObject feedback(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject body = call.body != null ? call.body : new JSONObject();
        if (body.optString("area").length() == 0 || body.optString("text").trim().length() == 0)
            return BackendServer.error("Please complete all fields to submit your feedback");
        array(store, "feedback").put(BackendStore.copy(body).put("user_id", call.user.getLong("id")));
        return BackendServer.data(1);
    }

    /** The tutorial pages as HTML sized for the screen width (dp) that the app sends. */
    private static JSONObject tutorial(BackendStore store, BackendServer.Call call) throws JSONException
    {
        int width = call.param("screen") != null ? Integer.parseInt(call.param("screen")) : 320;
        JSONArray pages = array(store, "tutorial");
        JSONArray html = new JSONArray();
        for (int i = 0; i < pages.length(); i++)
            html.put("<html><body style=\"width:" + width + "px\"><h2>" + pages.getJSONObject(i).optString("title")
                    + "</h2><p>" + pages.getJSONObject(i).optString("text") + "</p></body></html>");
        return BackendServer.data(new JSONObject().put("html", html).put("count", html.length()));
    }
}
