// Part of the backend stand-in (see BackendServer): photo contests. The contests, their entries,
// votes, likes and comments are the seed's "photo_contests", "photo_contest_items",
// "photo_contest_votes", "photo_contest_likes" and "photo_contest_comments" arrays, which the
// calls below read and grow. A contest takes photos while its status is 0, votes while it is 1
// (one vote per user and contest), and is finished at 2, when its winner is the entry with the
// most votes. The seed's entry pictures ("contest_photos", base64) are served under
// /uploads/seed/; the app's own uploads are FriendRoutes'.
package com.pelvafen.app.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ContestRoutes
{
    static final int COMMENTS_PAGE = 10;

    private ContestRoutes()
    {
    }

    static void register(final BackendServer server)
    {
        server.route("GET", "/api/photo_contest", true, call -> contests(server, call));
        server.route("GET", "/api/photo_contest_id", true, call -> contest(server, call));
        server.route("POST", "/api/photo_contest_items", true, call -> submit(server, call));
        server.route("POST", "/api/photo_contests_vote", true, call -> vote(server, call));
        server.route("POST", "/api/like", true, call -> like(server.store(), call));
        server.route("POST", "/api/photo_contests_items_comments", true, call -> addComment(server.store(), call));
        server.route("GET", "/api/photo_contest_item_comments", true, call -> comments(server.store(), call));
        server.context("/uploads/seed/", exchange -> seedPhoto(server, exchange));
    }

    /** previous=1: the finished contests, else the running ones; club_id narrows them to a club. */
    private static JSONObject contests(BackendServer server, BackendServer.Call call) throws JSONException
    {
        boolean previous = "1".equals(call.param("previous"));
        String clubId = call.param("club_id");
        JSONArray result = new JSONArray();
        for (JSONObject contest : list(server.store(), "photo_contests"))
            if ((contest.optInt("status") == 2) == previous && (clubId == null || clubId.equals(contest.optString("club_id"))))
                result.put(contestFor(server, contest, call.user));
        return BackendServer.data(result);
    }

    /** The contest with its entries and whether the caller voted in it. */
    private static JSONObject contest(BackendServer server, BackendServer.Call call) throws JSONException
    {
        JSONObject contest = find(server.store(), "photo_contests", "id", arg(call, "contest_id"));
        if (contest == null)
            return BackendServer.error("No such contest");
        JSONArray items = new JSONArray();
        for (JSONObject item : itemsOf(server.store(), contest.getLong("id")))
            items.put(itemFor(server, item, call.user));
        return BackendServer.data(new JSONObject().put("contest", contestFor(server, contest, call.user))
                .put("vote", votedIn(server.store(), contest.getLong("id"), call.user) ? 1 : 0).put("items", items));
    }

    private static JSONObject submit(BackendServer server, BackendServer.Call call) throws JSONException
    {
        BackendStore store = server.store();
        JSONObject contest = find(store, "photo_contests", "id", arg(call, "contest_id"));
        if (contest == null)
            return BackendServer.error("No such contest");
        if (contest.optInt("status") != 0)
            return BackendServer.error("This contest takes no more photos");
        if (arg(call, "photo_url") == null)
            return BackendServer.error("A photo is required");
        JSONObject item = new JSONObject().put("id", nextId(store, "photo_contest_items"))
                .put("contest_id", contest.getLong("id")).put("user_id", call.user.getLong("id"))
                .put("photo_url", arg(call, "photo_url")).put("photo_title", orEmpty(arg(call, "photo_title")))
                .put("photo_description", orEmpty(arg(call, "photo_description")))
                .put("location", orEmpty(arg(call, "location"))).put("createtime", now());
        store.seed.getJSONArray("photo_contest_items").put(item);
        return BackendServer.data(itemFor(server, item, call.user));
    }

    private static JSONObject vote(BackendServer server, BackendServer.Call call) throws JSONException
    {
        BackendStore store = server.store();
        JSONObject item = find(store, "photo_contest_items", "id", arg(call, "item_id"));
        if (item == null)
            return BackendServer.error("No such photo");
        JSONObject contest = find(store, "photo_contests", "id", item.optString("contest_id"));
        if (contest == null || contest.optInt("status") != 1)
            return BackendServer.error("Voting is closed for this contest");
        if (votedIn(store, contest.getLong("id"), call.user))
            return BackendServer.error("You have already voted in this contest");
        store.seed.getJSONArray("photo_contest_votes").put(new JSONObject().put("item_id", item.getLong("id")).put("user_id", call.user.getLong("id")));
        return BackendServer.data(itemFor(server, item, call.user));
    }

    /** like=1 likes the photo, else dislikes it; a user's later choice replaces the earlier one. */
    private static JSONObject like(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject item = find(store, "photo_contest_items", "id", arg(call, "item_id"));
        if (item == null)
            return BackendServer.error("No such photo");
        JSONArray likes = array(store, "photo_contest_likes");
        long userId = call.user.getLong("id");
        for (int i = likes.length() - 1; i >= 0; i--)
            if (likes.getJSONObject(i).optLong("item_id") == item.getLong("id") && likes.getJSONObject(i).optLong("user_id") == userId)
                likes.remove(i);
        likes.put(new JSONObject().put("item_id", item.getLong("id")).put("user_id", userId).put("like", "1".equals(arg(call, "like")) ? 1 : -1));
        return BackendServer.data(new JSONObject().put("like", countLikes(store, item, 1)).put("dislike", countLikes(store, item, -1)));
    }

    private static JSONObject addComment(BackendStore store, BackendServer.Call call) throws JSONException
    {
        JSONObject item = find(store, "photo_contest_items", "id", arg(call, "contest_item"));
        if (item == null)
            return BackendServer.error("No such photo");
        String text = arg(call, "text");
        if (text == null || text.trim().length() == 0)
            return BackendServer.error("Comment can't be empty");
        array(store, "photo_contest_comments").put(new JSONObject().put("id", nextId(store, "photo_contest_comments"))
                .put("contest_item", item.getLong("id")).put("user_id", call.user.getLong("id")).put("text", text).put("createtime", now()));
        return BackendServer.data(new JSONObject().put("comments_count", commentsOf(store, item.getLong("id")).size()));
    }

    /** One page (from 1) of the photo's comments, newest first. */
    private static JSONObject comments(BackendStore store, BackendServer.Call call) throws JSONException
    {
        String id = call.param("item_id");
        if (find(store, "photo_contest_items", "id", id) == null)
            return BackendServer.error("No such photo");
        int page = Math.max(1, call.param("page") == null ? 1 : Integer.parseInt(call.param("page")));
        return BackendServer.data(page(store, commentsOf(store, Long.parseLong(id)), page));
    }

    // answers

    private static JSONObject contestFor(BackendServer server, JSONObject contest, JSONObject user) throws JSONException
    {
        BackendStore store = server.store();
        long id = contest.getLong("id");
        JSONObject result = BackendStore.copy(contest);
        JSONObject club = store.clubs.get(contest.optInt("club_id"));
        result.put("club_title", club != null ? club.optString("title") : "");
        List<JSONObject> items = itemsOf(store, id);
        int votes = 0;
        JSONObject winner = null;
        JSONObject latest = null;
        for (JSONObject item : items)
        {
            int itemVotes = countVotes(store, item.getLong("id"));
            votes += itemVotes;
            if (winner == null || itemVotes > countVotes(store, winner.getLong("id")))
                winner = item;
            if (latest == null || item.optLong("createtime") >= latest.optLong("createtime"))
                latest = item;
            if (item.optLong("user_id") == user.getLong("id"))
                result.put("my", 1);
        }
        result.put("total_vote", votes).put("vote", votedIn(store, id, user) ? 1 : 0);
        if (contest.optInt("status") == 2 && winner != null)
            result.put("winner_id", winner.getLong("id"));
        if (latest != null)
        {
            JSONObject owner = store.users.get(latest.optLong("user_id"));
            result.put("item_id", latest.getLong("id")).put("photo_url", photoUrl(server, latest))
                    .put("photo_url_name", owner == null ? "" : (owner.optString("first_name") + " " + owner.optString("last_name")).trim());
        }
        return result;
    }

    private static JSONObject itemFor(BackendServer server, JSONObject item, JSONObject user) throws JSONException
    {
        BackendStore store = server.store();
        long id = item.getLong("id");
        JSONObject result = BackendStore.copy(item).put("photo_url", photoUrl(server, item));
        JSONObject owner = store.users.get(item.optLong("user_id"));
        if (owner != null)
            result.put("user", BackendStore.publicUser(owner));
        int userLike = 0;
        for (JSONObject like : list(store, "photo_contest_likes"))
            if (like.optLong("item_id") == id && like.optLong("user_id") == user.getLong("id"))
                userLike = like.optInt("like");
        boolean voted = false;
        for (JSONObject vote : list(store, "photo_contest_votes"))
            voted |= vote.optLong("item_id") == id && vote.optLong("user_id") == user.getLong("id");
        List<JSONObject> comments = commentsOf(store, id);
        return result.put("like", countLikes(store, item, 1)).put("dislike", countLikes(store, item, -1))
                .put("user_like", userLike).put("total_vote", countVotes(store, id)).put("vote", voted ? 1 : 0)
                .put("comments", page(store, comments, 1)).put("total_comments", comments.size());
    }

    /** A seed photo's path is made a URL on this server; uploaded photos keep theirs. */
    private static String photoUrl(BackendServer server, JSONObject item)
    {
        String url = item.optString("photo_url");
        return url.startsWith("/") ? server.url() + url : url;
    }

    private static JSONArray page(BackendStore store, List<JSONObject> comments, int page) throws JSONException
    {
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * COMMENTS_PAGE; i < Math.min(comments.size(), page * COMMENTS_PAGE); i++)
        {
            JSONObject comment = BackendStore.copy(comments.get(i));
            JSONObject author = store.users.get(comment.optLong("user_id"));
            if (author != null)
                comment.put("user", BackendStore.publicUser(author));
            result.put(comment);
        }
        return result;
    }

    // the seed's arrays

    private static void seedPhoto(BackendServer server, HttpExchange exchange) throws IOException
    {
        String name = exchange.getRequestURI().getPath().substring("/uploads/seed/".length());
        JSONObject photos;
        synchronized (server)
        {
            photos = server.store().seed.optJSONObject("contest_photos");
        }
        String data = (photos == null || !"GET".equals(exchange.getRequestMethod())) ? null : photos.optString(name, null);
        byte[] bytes = data == null ? new byte[0] : Base64.getDecoder().decode(data);
        if (data != null)
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONArray array(BackendStore store, String key) throws JSONException
    {
        if (!store.seed.has(key))
            store.seed.put(key, new JSONArray());
        return store.seed.getJSONArray(key);
    }

    private static List<JSONObject> list(BackendStore store, String key) throws JSONException
    {
        JSONArray array = array(store, key);
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            result.add(array.getJSONObject(i));
        return result;
    }

    private static JSONObject find(BackendStore store, String key, String field, String value) throws JSONException
    {
        for (JSONObject object : list(store, key))
            if (value != null && value.equals(object.optString(field)))
                return object;
        return null;
    }

    private static List<JSONObject> itemsOf(BackendStore store, long contestId) throws JSONException
    {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : list(store, "photo_contest_items"))
            if (item.optLong("contest_id") == contestId)
                result.add(item);
        return result;
    }

    private static List<JSONObject> commentsOf(BackendStore store, long itemId) throws JSONException
    {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject comment : list(store, "photo_contest_comments"))
            if (comment.optLong("contest_item") == itemId)
                result.add(0, comment); // newest first: later comments stand later in the array
        return result;
    }

    private static boolean votedIn(BackendStore store, long contestId, JSONObject user) throws JSONException
    {
        for (JSONObject vote : list(store, "photo_contest_votes"))
        {
            JSONObject item = find(store, "photo_contest_items", "id", vote.optString("item_id"));
            if (vote.optLong("user_id") == user.getLong("id") && item != null && item.optLong("contest_id") == contestId)
                return true;
        }
        return false;
    }

    private static int countVotes(BackendStore store, long itemId) throws JSONException
    {
        int count = 0;
        for (JSONObject vote : list(store, "photo_contest_votes"))
            if (vote.optLong("item_id") == itemId)
                count++;
        return count;
    }

    private static int countLikes(BackendStore store, JSONObject item, int value) throws JSONException
    {
        int count = 0;
        for (JSONObject like : list(store, "photo_contest_likes"))
            if (like.optLong("item_id") == item.getLong("id") && like.optInt("like") == value)
                count++;
        return count;
    }

    private static long nextId(BackendStore store, String key) throws JSONException
    {
        long id = 0;
        for (JSONObject object : list(store, key))
            id = Math.max(id, object.optLong("id"));
        return id + 1;
    }

    /** A parameter from the JSON body, else from the query. */
    private static String arg(BackendServer.Call call, String name)
    {
        if (call.body != null && call.body.has(name) && !call.body.isNull(name))
        {
            String value = call.body.optString(name);
            return value.length() == 0 ? null : value;
        }
        return call.param(name);
    }

    private static String orEmpty(String text)
    {
        return text == null ? "" : text;
    }

    private static long now()
    {
        return System.currentTimeMillis() / 1000;
    }
}
