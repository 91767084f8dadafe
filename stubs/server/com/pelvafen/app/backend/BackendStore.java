// Stand-in for the app's backend (part of the backend stand-in, see BackendServer): the data it
// holds in memory, seeded from one JSON data file (stubs/server/seed.json): stores with their
// locations and clubs, default settings, conferences, users, invitations, chats; plus the OAuth
// tokens it issues and the password reset requests it receives.
package com.pelvafen.app.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BackendStore
{
    static final long TOKEN_LIFETIME_SECONDS = 3600;

    /** User keys that are kept here and never sent. */
    private static final String[] PRIVATE_KEYS = {"password_sha1", "clubs", "friends", "profile", "settings", "fb_token", "registration_id"};

    /** The whole seed, for the parts that later endpoints serve (e.g. "conferences"). */
    final JSONObject seed;
    final List<JSONObject> locations = new ArrayList<>();
    final Map<Integer, JSONObject> clubs = new LinkedHashMap<>();
    final Map<Long, JSONObject> users = new LinkedHashMap<>();
    final List<JSONObject> invitations = new ArrayList<>();
    final List<JSONObject> chats = new ArrayList<>();
    final List<String> passwordResets = new ArrayList<>();
    int refreshes;

    private final Map<String, long[]> accessTokens = new HashMap<>(); // token -> {user id, expires at (ms)}
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1;

    BackendStore(String seedPath) throws IOException, JSONException
    {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));

        JSONArray stores = seed.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++)
        {
            JSONObject location = stores.getJSONObject(i).getJSONObject("location");
            JSONObject club = stores.getJSONObject(i).getJSONObject("club");
            club.put("store_id", location.getLong("id"));
            locations.add(location);
            clubs.put(club.getInt("id"), club);
        }

        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++)
        {
            JSONObject user = seedUsers.getJSONObject(i);
            if (user.has("password"))
                user.put("password_sha1", sha1(user.getString("password"))).remove("password");
            addUser(user);
        }

        JSONArray seedInvitations = seed.optJSONArray("invitations");
        for (int i = 0; seedInvitations != null && i < seedInvitations.length(); i++)
            invitations.add(seedInvitations.getJSONObject(i));

        JSONArray seedChats = seed.optJSONArray("chats");
        for (int i = 0; seedChats != null && i < seedChats.length(); i++)
            chats.add(seedChats.getJSONObject(i));
    }

    /** Stores a user, giving it an id, its settings and the lists that a new account starts with. */
    JSONObject addUser(JSONObject user) throws JSONException
    {
        long id = user.optLong("id", nextUserId);
        nextUserId = Math.max(nextUserId, id + 1);
        user.put("id", id);
        if (!user.has("user_code"))
            user.put("user_code", String.format("PF%06d", id));
        if (!user.has("createtime"))
            user.put("createtime", System.currentTimeMillis() / 1000);
        for (String key : new String[] {"email_verified", "points", "available_points"})
            if (!user.has(key))
                user.put(key, 0);
        if (!user.has("clubs"))
            user.put("clubs", new JSONArray());
        if (!user.has("friends"))
            user.put("friends", new JSONArray());
        if (!user.has("profile"))
            user.put("profile", new JSONObject());
        JSONObject settings = copy(seed.getJSONObject("settings"));
        merge(settings, user.optJSONObject("settings"));
        settings.put("id", id);
        settings.put("user_id", id);
        user.put("settings", settings);
        users.put(id, user);
        return user;
    }

    JSONObject userByEmail(String email)
    {
        for (JSONObject user : users.values())
            if (email != null && email.equalsIgnoreCase(user.optString("email", null)))
                return user;
        return null;
    }

    JSONObject userByService(String service, String serviceId)
    {
        for (JSONObject user : users.values())
            if (service.equalsIgnoreCase(user.optString("service")) && serviceId.equals(user.optString("service_id", null)))
                return user;
        return null;
    }

    JSONObject userByFacebookToken(String token)
    {
        for (JSONObject user : users.values())
            if (token.equals(user.optString("fb_token", null)))
                return user;
        return null;
    }

    /** The user as the app reads it: everything but the private keys; service_id "" when none. */
    static JSONObject publicUser(JSONObject user) throws JSONException
    {
        JSONObject result = copy(user);
        for (String key : PRIVATE_KEYS)
            result.remove(key);
        if (!result.has("service_id"))
            result.put("service_id", "");
        return result;
    }

    /** The club as the given user sees it ("member" 1 when the user belongs to it). */
    JSONObject clubFor(JSONObject club, JSONObject user) throws JSONException
    {
        return copy(club).put("member", contains(user.getJSONArray("clubs"), club.getInt("id")) ? 1 : 0);
    }

    // tokens

    /** Issues a new access and refresh token pair for the user, in the token answer's shape. */
    JSONObject issueTokens(long userId) throws JSONException
    {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new long[] {userId, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000});
        refreshTokens.put(refresh, userId);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("expires_in", TOKEN_LIFETIME_SECONDS).put("token_type", "Bearer");
    }

    /** The user id that the refresh token was issued to, or null; a refresh token is used once. */
    Long useRefreshToken(String refreshToken)
    {
        return refreshToken == null ? null : refreshTokens.remove(refreshToken);
    }

    /** The token's user id; -1 for an unknown token, -2 for an expired one. */
    long checkAccessToken(String token)
    {
        long[] entry = token == null ? null : accessTokens.get(token);
        if (entry == null)
            return -1;
        return entry[1] < System.currentTimeMillis() ? -2 : entry[0];
    }

    void expireTokens()
    {
        for (long[] entry : accessTokens.values())
            entry[1] = 0;
    }

    private String newToken()
    {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    // helpers

    static String sha1(String text)
    {
        try
        {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes)
            result.append(String.format("%02x", b & 0xff));
        return result.toString();
    }

    static JSONObject copy(JSONObject object) throws JSONException
    {
        return new JSONObject(object.toString());
    }

    /** Copies every key of from into to, except the skipped ones. */
    static void merge(JSONObject to, JSONObject from, String... skip) throws JSONException
    {
        if (from == null)
            return;
        Iterator<String> keys = from.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            if (!java.util.Arrays.asList(skip).contains(key))
                to.put(key, from.get(key));
        }
    }

    static boolean contains(JSONArray array, long value)
    {
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.optLong(i) == value)
                return true;
        return false;
    }
}
