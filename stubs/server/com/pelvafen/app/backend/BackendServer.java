// Stand-in for the app's backend (the chain's server, which can't be had here): one HTTP server on
// 127.0.0.1 holding its data in memory (BackendStore), seeded from stubs/server/seed.json (or the
// file named by the system property "backend.seed"). It serves the paths that
// web/APIServicesHelper builds and answers in the JSON shapes that web/ApiResponseParser reads,
// computed from what it holds and what the app sent. The app reaches it through the system
// property "app.server.url" (configureApp()). For the Facebook stand-in it also serves, under
// /graph, the Graph API friends call that the app makes over HTTP.
package com.pelvafen.app.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer
{
    public static final String APP_SERVER_PROPERTY = "app.server.url";
    public static final String SEED_PROPERTY = "backend.seed";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    static final String INVALID_TOKEN = "The access token provided is invalid.";
    static final String EXPIRED_TOKEN = "The access token provided has expired.";

    private static BackendServer shared;

    /** One request as the routes see it: the query and form/JSON body parameters, and the token's user. */
    static class Call
    {
        String method;
        String id; // a trailing path segment after the route's path, e.g. /api/friends/5
        Map<String, String> params = new HashMap<>();
        JSONObject body;
        JSONObject user;

        String param(String name)
        {
            String value = params.get(name);
            return (value == null || value.length() == 0 || "null".equals(value)) ? null : value;
        }
    }

    interface Route
    {
        JSONObject handle(Call call) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>(); // routes that take no token
    private BackendStore store;

    private BackendServer(int port) throws IOException, JSONException
    {
        store = new BackendStore(seedPath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);

        route("GET", "/Oauth/authorize", false, this::authorize);
        route("GET", "/api/check_email", false, this::checkEmail);
        route("GET", "/site/passwordreset", false, this::passwordReset);
        route("GET", "/api/user", true, this::getUser);
        route("PUT", "/api/user", true, this::updateUser);
        route("GET", "/api/userprofile", true, this::getUserProfile);
        route("PUT", "/api/userprofile", true, this::updateUserProfile);
        route("GET", "/api/usersettings", true, this::getSettings);
        route("PUT", "/api/usersettings", true, this::updateSettings);
        route("GET", "/api/locations", true, this::getLocations);
        route("GET", "/api/chats", true, this::getChats);
        route("GET", "/api/friends", true, this::getFriends);
        route("GET", "/api/invited", true, this::getInvited);
        route("GET", "/graph/v2.3/friends", false, this::getFacebookFriends);
        Modules.register(this);
    }

    /** The data the routes work on; replaced by reset(), so routes ask for it on every call. */
    BackendStore store()
    {
        return store;
    }

    /** Adds a route: method and path (no trailing slash); needsToken routes check oauth_token first. */
    void route(String method, String path, boolean needsToken, Route route)
    {
        routes.put(method + " " + path, route);
        if (!needsToken)
            open.add(method + " " + path);
    }

    /** Serves the paths under the prefix with a raw handler (files rather than JSON), no token. */
    void context(String prefix, com.sun.net.httpserver.HttpHandler handler)
    {
        server.createContext(prefix, handler);
    }

    // life cycle

    /** Starts a server on 127.0.0.1 at the port (0: any free one), seeded from the data file. */
    public static BackendServer start(int port) throws IOException
    {
        try
        {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        }
        catch (JSONException e)
        {
            throw new IOException("Bad seed data in " + seedPath() + ": " + e.getMessage(), e);
        }
    }

    /**
     * One server for the whole run, started on a free port on the first call and set as the app's
     * server (the app reads the address once, when APIServicesHelper loads). Its data is reseeded
     * on every call, so each test starts from the seed.
     */
    public static synchronized BackendServer shared() throws IOException
    {
        if (shared == null)
            shared = start(0);
        shared.reset();
        shared.configureApp();
        return shared;
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public String url()
    {
        return "http://127.0.0.1:" + port();
    }

    /** Points the app's URLs at this server (system property "app.server.url"). */
    public void configureApp()
    {
        System.setProperty(APP_SERVER_PROPERTY, url());
    }

    public void stop()
    {
        server.stop(0);
    }

    /** Starts the server on the port given as the first argument, or by "backend.port" (default 8080). */
    public static void main(String[] args) throws IOException
    {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
        BackendServer backend = start(port);
        System.out.println(backend.url());
    }

    private static String seedPath()
    {
        return System.getProperty(SEED_PROPERTY, DEFAULT_SEED);
    }

    // for tests

    /** Drops everything the server took in and reloads the seed. */
    public synchronized void reset() throws IOException
    {
        try
        {
            store = new BackendStore(seedPath());
        }
        catch (JSONException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Makes every access token issued so far expired; their refresh tokens still work. */
    public synchronized void expireTokens()
    {
        store.expireTokens();
    }

    /** How many times a refresh token was exchanged for a new access token. */
    public synchronized int tokenRefreshes()
    {
        return store.refreshes;
    }

    /** The emails of the password reset requests accepted so far, oldest first. */
    public synchronized List<String> passwordResetRequests()
    {
        return new ArrayList<>(store.passwordResets);
    }

    /** The messages of the invitations held, oldest first. */
    public synchronized List<String> invitationMessages()
    {
        List<String> messages = new ArrayList<>();
        for (JSONObject invitation : store.invitations)
            messages.add(invitation.optString("message"));
        return messages;
    }

    /** Invites the email into the club, on behalf of the user invitedBy (0: nobody). */
    public synchronized void addInvitation(String email, int clubId, long invitedBy)
    {
        try
        {
            store.invitations.add(new JSONObject().put("email", email).put("club_id", clubId).put("invited_by", invitedBy));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a user with this email is registered. */
    public synchronized boolean hasUser(String email)
    {
        return store.userByEmail(email) != null;
    }

    /** Lets the card gateway stand-in approve the charges it takes from now on; it declines until then and after reset(). */
    public synchronized void approveCharges(boolean approve)
    {
        try
        {
            OrderRoutes.approveCharges(store, approve);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The data the server now holds, keyed as in the seed (each part keeps its state there), to read or change. */
    public synchronized JSONObject seed()
    {
        return store.seed;
    }

    /**
     * Raises a notification of the type about the object for the user with this email and sends
     * it as a push to the device that the user last signed in on; false when no device took it.
     */
    public synchronized boolean pushNotification(String email, int type, long objectId, String header)
    {
        try
        {
            return MainRoutes.raise(store, store.userByEmail(email), type, objectId, header);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    // dispatch

    private void serve(HttpExchange exchange) throws IOException
    {
        int status;
        String text;
        String type = "application/json; charset=utf-8";
        try
        {
            String path = exchange.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/"))
                path = path.substring(0, path.length() - 1);

            Call call = new Call();
            call.method = exchange.getRequestMethod();
            String key = call.method + " " + path;
            Route route = routes.get(key);
            int last = path.lastIndexOf('/');
            if (route == null && last > 0)
            {
                call.id = path.substring(last + 1);
                key = call.method + " " + path.substring(0, last);
                route = routes.get(key);
            }
            int before = last > 0 ? path.lastIndexOf('/', last - 1) : -1;
            if (route == null && before > 0)
            {
                // an id between the route's last two segments, e.g. /graph/v2.3/10001/friends
                call.id = path.substring(before + 1, last);
                key = call.method + " " + path.substring(0, before) + path.substring(last);
                route = routes.get(key);
            }
            if (route == null)
                throw new IllegalArgumentException("No such endpoint: " + call.method + " " + path);

            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            String body = readText(exchange.getRequestBody()).trim();
            if (body.startsWith("{"))
                call.body = new JSONObject(body);
            else
                parseForm(body, call.params);

            JSONObject answer;
            synchronized (this)
            {
                answer = open.contains(key) ? null : checkToken(call);
                if (answer == null)
                    answer = route.handle(call);
            }
            status = answer.has("error") ? 400 : 200;
            text = answer.toString();
        }
        catch (Exception e)
        {
            // the server's HTML error page, whose message paragraph the app shows
            status = (e instanceof IllegalArgumentException) ? 404 : 500;
            type = "text/html; charset=utf-8";
            text = "<html><body><h1>Error " + status + "</h1><p class=\"message\">" + e.getMessage() + "</p></body></html>";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Sets the call's user from oauth_token, or returns the invalid/expired token answer. */
    private JSONObject checkToken(Call call) throws JSONException
    {
        long userId = store.checkAccessToken(call.param("oauth_token"));
        if (userId == -2)
            return new JSONObject().put("error", EXPIRED_TOKEN);
        call.user = store.users.get(userId);
        if (call.user == null)
            return new JSONObject().put("error", "invalid_token").put("error_description", INVALID_TOKEN);
        return null;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException
    {
        if (text == null || text.length() == 0)
            return;
        for (String pair : text.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String readText(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        return out.toString("UTF-8");
    }

    static JSONObject data(Object data) throws JSONException
    {
        return new JSONObject().put("data", data);
    }

    static JSONObject error(String message) throws JSONException
    {
        return new JSONObject().put("error", message);
    }

    /** An error that the app shows as an alert, with its text in error_description. */
    static JSONObject denied(String description) throws JSONException
    {
        return new JSONObject().put("error", "Access denied").put("error_description", description);
    }

    // OAuth: email log-in and registration (service=mobile), Facebook, refresh token

    private JSONObject authorize(Call call) throws JSONException
    {
        if ("refresh_token".equals(call.param("grant_type")))
        {
            Long userId = store.useRefreshToken(call.param("refresh_token"));
            if (userId == null || !store.users.containsKey(userId))
                return error("The refresh token provided is invalid.");
            store.refreshes++;
            return data(store.issueTokens(userId));
        }
        if (!"authorization_code".equals(call.param("grant_type")))
            return error("unsupported_grant_type");

        if ("facebook".equals(call.param("service")))
            return facebookLogin(call);
        if (!"mobile".equals(call.param("service")))
            return error("Unknown service");

        String email = call.param("email");
        String password = call.param("password");
        if (email == null || password == null)
            return denied("Email and password are required");
        JSONObject user = store.userByEmail(email);

        if (call.params.containsKey("first_name"))
        {
            if (user != null)
                return denied("This email is already registered");
            user = new JSONObject().put("service", "mobile").put("email", email).put("password_sha1", password);
            for (String name : new String[] {"first_name", "last_name", "gender", "state", "photo", "zip", "birthday"})
                if (call.param(name) != null)
                    user.put(name, call.param(name));
            user = store.addUser(user);
        }
        else if (user == null || !password.equalsIgnoreCase(user.optString("password_sha1")))
        {
            return denied("Wrong email or password");
        }
        user.putOpt("registration_id", call.param("registration_id")); // where MainRoutes sends the pushes
        return data(store.issueTokens(user.getLong("id")));
    }

    /** Signs in the Facebook user by id (creating the account on first use), or by the token it last used. */
    private JSONObject facebookLogin(Call call) throws JSONException
    {
        String token = call.param("token");
        String id = call.param("id");
        if (token == null)
            return denied("Facebook token is missing");
        JSONObject user = (id != null) ? store.userByService("Facebook", id) : store.userByFacebookToken(token);
        if (user == null && id == null)
            return denied("Unknown Facebook user");
        if (user == null)
            user = store.addUser(new JSONObject().put("service", "Facebook").put("service_id", id));
        user.put("fb_token", token).putOpt("registration_id", call.param("registration_id"));
        return data(store.issueTokens(user.getLong("id")));
    }

    private JSONObject checkEmail(Call call) throws JSONException
    {
        if (call.param("email") == null)
            return error("Email is required");
        return data(store.userByEmail(call.param("email")) != null ? 1 : 0);
    }

    private JSONObject passwordReset(Call call) throws JSONException
    {
        String email = call.param("email");
        if (email == null || store.userByEmail(email) == null)
            return error("No account is registered with this email");
        store.passwordResets.add(email);
        return data(1);
    }

    // user, profile, settings

    private JSONObject getUser(Call call) throws JSONException
    {
        JSONObject user = call.user;
        if (call.param("id") != null)
            user = store.users.get(Long.parseLong(call.param("id")));
        return user == null ? error("User not found") : data(BackendStore.publicUser(user));
    }

    private JSONObject updateUser(Call call) throws JSONException
    {
        BackendStore.merge(call.user, call.body, "id", "service", "service_id", "password_sha1", "clubs", "friends", "profile", "settings", "fb_token");
        call.user.put("updatetime", System.currentTimeMillis() / 1000);
        return data(BackendStore.publicUser(call.user));
    }

    private JSONObject getUserProfile(Call call) throws JSONException
    {
        JSONObject profile = BackendStore.copy(call.user.getJSONObject("profile"));
        return data(profile.put("id", call.user.getLong("id")).put("user_id", call.user.getLong("id")));
    }

    private JSONObject updateUserProfile(Call call) throws JSONException
    {
        BackendStore.merge(call.user.getJSONObject("profile"), call.body, "id", "user_id");
        return getUserProfile(call);
    }

    private JSONObject getSettings(Call call) throws JSONException
    {
        return data(call.user.getJSONObject("settings"));
    }

    private JSONObject updateSettings(Call call) throws JSONException
    {
        BackendStore.merge(call.user.getJSONObject("settings"), call.body, "id", "user_id");
        return getSettings(call);
    }

    // clubs, locations, chats, friends, invitations

    private JSONObject getLocations(Call call) throws JSONException
    {
        JSONArray result = new JSONArray();
        for (JSONObject location : store.locations)
        {
            JSONObject seen = BackendStore.copy(location);
            for (JSONObject club : store.clubs.values())
                if (club.getLong("store_id") == location.getLong("id") && !seen.has("club")) // the store's own club, not a social club meeting there
                    seen.put("club", store.clubFor(club, call.user));
            result.put(seen);
        }
        return data(result);
    }

    /** The caller's chats, each with its last message and the other member as "companion". */
    private JSONObject getChats(Call call) throws JSONException
    {
        long me = call.user.getLong("id");
        JSONArray result = new JSONArray();
        for (JSONObject chat : store.chats)
        {
            JSONArray members = chat.getJSONArray("users");
            if (!BackendStore.contains(members, me))
                continue;
            JSONObject sender = store.users.get(chat.optLong("sender_id"));
            JSONObject other = null;
            for (int i = 0; i < members.length() && other == null; i++)
                if (members.getLong(i) != me)
                    other = store.users.get(members.getLong(i));
            if (other == null)
                other = call.user;
            JSONObject seen = new JSONObject().put("chat_id", chat.getInt("chat_id"))
                    .put("sender_id", String.valueOf(chat.optLong("sender_id")))
                    .put("text", chat.optString("text")).put("createtime", chat.optLong("createtime"))
                    .put("status", chat.optInt("status"));
            if (sender != null)
                seen.put("first_name", sender.optString("first_name")).put("last_name", sender.optString("last_name"))
                        .put("service", sender.optString("service")).put("service_id", sender.optString("service_id", String.valueOf(sender.getLong("id"))));
            seen.put("companion", new JSONObject().put("id", other.getLong("id"))
                    .put("name", (other.optString("first_name") + " " + other.optString("last_name")).trim())
                    .put("gender", other.opt("gender")).put("picture", other.opt("photo"))
                    .put("service", other.optString("service")).put("service_id", other.optString("service_id", String.valueOf(other.getLong("id"))))
                    .put("type", chat.optInt("type")));
            if (chat.has("companion")) // a club's or an activity's board (MessageRoutes)
                seen.put("companion", chat.getJSONObject("companion"));
            result.put(seen);
        }
        return data(result);
    }

    private JSONObject getFriends(Call call) throws JSONException
    {
        JSONArray ids = call.user.getJSONArray("friends");
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++)
        {
            JSONObject friend = store.users.get(ids.getLong(i));
            if (friend != null)
                result.put(BackendStore.publicUser(friend));
        }
        return data(result);
    }

    /** The invitations for the caller's email: the first club and inviter, and all invited clubs. */
    private JSONObject getInvited(Call call) throws JSONException
    {
        JSONObject result = new JSONObject();
        JSONArray clubs = new JSONArray();
        JSONArray inviters = new JSONArray();
        for (JSONObject invitation : store.invitations)
        {
            JSONObject club = store.clubs.get(invitation.optInt("club_id"));
            if (club == null || !invitation.optString("email").equalsIgnoreCase(call.user.optString("email")))
                continue;
            clubs.put(store.clubFor(club, call.user));
            JSONObject inviter = store.users.get(invitation.optLong("invited_by"));
            if (inviter != null)
                inviters.put(BackendStore.publicUser(inviter));
            if (!result.has("club"))
            {
                result.put("club", store.clubFor(club, call.user));
                if (inviter != null)
                    result.put("invited_by", BackendStore.publicUser(inviter));
            }
        }
        if (clubs.length() > 0)
            result.put("clubs_array", clubs).put("invited_by_array", inviters);
        // a user who belongs to no club yet is on a first launch: the app opens the store selection
        return data(result.put("first_launch", call.user.getJSONArray("clubs").length() == 0 ? 1 : 0));
    }

    /**
     * Part of the Facebook stand-in, served here because the app fetches it over HTTP: the Graph
     * API's friends of the Facebook user (by service id) who signed in with Facebook here too.
     */
    private JSONObject getFacebookFriends(Call call) throws JSONException
    {
        // Any non-empty access_token passes here, unlike the Graph API itself, which rejects an
        // invalid token with an OAuthException.
        if (call.param("access_token") == null)
            return new JSONObject().put("error", new JSONObject().put("message", "An access token is required"));
        JSONObject user = store.userByService("Facebook", call.id);
        JSONArray ids = user == null ? new JSONArray() : user.getJSONArray("friends");
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++)
        {
            JSONObject friend = store.users.get(ids.getLong(i));
            if (friend != null && friend.has("service_id") && "Facebook".equalsIgnoreCase(friend.optString("service")))
                result.put(new JSONObject().put("id", friend.getString("service_id"))
                        .put("name", (friend.optString("first_name") + " " + friend.optString("last_name")).trim())
                        .put("installed", true));
        }
        // Only data is sent; the Graph API's friends answer also carries paging and a summary with
        // total_count.
        return data(result);
    }
}
