/*
 * Turns JSON text returned by the server into the app's model objects, and along the way reads
 * tokens, error members and push payloads. Many public parseX methods take the raw response
 * string, build their result from the "data" member through a toX method, and then throw
 * APIErrorAlert or APIError when an "error" member is present, even if data was already parsed.
 * JSON syntax or type failures are caught and logged through Logger, and the caller then gets
 * null, a partly filled object or the list built so far, depending on the method. The private optX
 * helpers at the end give fixed defaults for absent or null keys: -1 for int and long, 0 for
 * double, false, null, or an empty array. Many callers compare against those defaults. Shared
 * state is touched in two places: the token methods write through AppPrefs, and parseAuthorizeInfo
 * sets the static AuthorizeInfo.AUTH_VALIDATION_MODE.
 */
package com.pelvafen.app.web;

import android.content.Context;
import android.os.Bundle;

import com.pelvafen.app.crypto.CryptoUtil;
import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Comment;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.LatestActivity;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.LocationGoogleAPI;
import com.pelvafen.app.model.Message;
import com.pelvafen.app.model.Notification;
import com.pelvafen.app.model.Photo;
import com.pelvafen.app.model.Report;
import com.pelvafen.app.model.Resort;
import com.pelvafen.app.model.RewardGroup;
import com.pelvafen.app.model.Settings;
import com.pelvafen.app.model.Transaction;
import com.pelvafen.app.model.Tutorial;
import com.pelvafen.app.model.Vote;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.game.GameContest;
import com.pelvafen.app.model.game.GameContestAllStar;
import com.pelvafen.app.model.game.GameContestJackass;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.model.member.FavSport;
import com.pelvafen.app.model.member.Invited;
import com.pelvafen.app.model.member.Merchant;
import com.pelvafen.app.model.member.Point;
import com.pelvafen.app.model.member.SubClub;
import com.pelvafen.app.model.member.Team;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.menu.AuthorizeCustomerProfile;
import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.model.menu.AuthorizePaymentProfile;
import com.pelvafen.app.model.menu.MenuGroup;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.model.menu.MenuItemOptions;
import com.pelvafen.app.model.menu.MenuItemSuggestion;
import com.pelvafen.app.model.menu.MenuOptionGroup;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.model.products.Drink;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and one static constant. Apart from the AppPrefs writes and the static
 * field set by parseAuthorizeInfo, each call works only on its own input.
 */
public class ApiResponseParser {

    /**
     * Tag passed with every Logger call made from this class.
     */
    private static final String LOG_TAG = "acmeleague JsonParseHelper";

    /**
     * Returns null in every case that does not throw. What matters to callers is the APIError
     * raised when a non-null "error" member is present. Null or empty input returns before any
     * parsing is tried. Text that is not a JSON object is logged and also yields null, so
     * malformed responses pass without an exception.
     */
    public static String throwOnError(String response)
            throws APIError {
        if (response == null || response.length() <= 0) {
            return null;
        }

        try {
            JSONObject responseObject = new JSONObject(response);
            // The isNull test means an explicit JSON null in "error" counts as no error here.
            if (responseObject.has("error") && !responseObject.isNull("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "getErrorCode Error Message = " + errorMsg);
                throw new APIError(errorMsg);

            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        return null;
    }


    /**
     * Decides whether a failed call points to a token problem. An HTML error page is detected
     * first by extractServerMessage and rethrown as APIError with the page's message text.
     * Otherwise "error_description" takes priority: when present, the result is true only for the
     * invalid-token sentence, compared case-insensitively, and "error" is never examined. Only
     * when that key is absent is "error" compared with the expired-token sentence. Null input or
     * unparseable JSON gives false.
     */
    public static boolean isInvalidTokenResponse(Context ctx, String response)
            throws APIError {
        if (response == null) {
            return false;
        }
        String message = extractServerMessage(response);
        if (message != null) {
            throw new APIError("Server error: " + message);
        }
        try {
            JSONObject responseJsonObj = new JSONObject(response);

            if (responseJsonObj.has("error_description")) {
                String errMsg = responseJsonObj.getString("error_description");
                Logger.logDebug(LOG_TAG, "isTokenInvalidError: = " + "The access token provided is invalid.".equalsIgnoreCase(errMsg));
                // Runs whenever error_description is present and before its text is compared. Any
                // such response therefore clears the refresh token kept in AppPrefs, including one
                // that makes the method return false.
                AppPrefs.setRefreshToken(ctx, null);
                return "The access token provided is invalid.".equalsIgnoreCase(errMsg);
            } else {
                Logger.logDebug(LOG_TAG, "isTokenInvalidError: = false");
            }
            if (responseJsonObj.has("error")) {
                String errMsg = responseJsonObj.getString("error");
                Logger.logDebug(LOG_TAG, "isTokenExpiredOrInvalidError: = "
                        + "The access token provided has expired.".equalsIgnoreCase(errMsg));
                return "The access token provided has expired.".equalsIgnoreCase(errMsg);
            } else {
                Logger.logDebug(LOG_TAG, "isTokenExpiredOrInvalidError: = false");
            }

        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        return false;
    }


    /**
     * Copies user fields from one user JSON object onto an existing User and tolerates absent keys
     * through the optX defaults. The order of steps matters. Explicit first and last names
     * override the split "name". The defaults for best_score, payment_email and fav_drink are
     * applied only after every read. picture and service_id fall back to other keys only when
     * their first source left them null. A null argument leaves the user untouched.
     */
    public static void fillUser(JSONObject responseData, User user) {
        if (user == null || responseData == null) {
            return;
        }
        user.id = optLong(responseData, "id");
        // Splits the display name on single spaces and keeps at most two parts. For "Ann Lee
        // Marsh", first_name becomes "Ann", last_name becomes "Lee" and "Marsh" is dropped. A
        // one-word name leaves last_name as it was.
        if (responseData.has("name")) {
            String name = optString(responseData, "name");
            String[] nameParts = name.split(" ");
            if (nameParts != null && nameParts.length > 0) {
                user.first_name = nameParts[0];
            }
            if (nameParts != null && nameParts.length > 1) {
                user.last_name = nameParts[1];
            }
        }
        // Only non-null values override. A response with just "name" keeps the split result, while
        // separate first_name and last_name keys take precedence over it.
        String firstName = optString(responseData, "first_name");
        if (firstName != null) {
            user.first_name = firstName;
        }
        String lastName = optString(responseData, "last_name");
        if (lastName != null) {
            user.last_name = lastName;
        }

        user.selectedTeam = optString(responseData, "team");
        user.email = optString(responseData, "email");
        user.installed = optBoolean(responseData, "installed");
        user.gender = optString(responseData, "gender");
        user.comment = optString(responseData, "comment");
        // An absent or unreadable guests value comes back from optInt as -1 and is stored as 0.
        // Any other value, including 0 itself, is stored as read.
        user.guests = optInt(responseData, "guests") == -1 ? 0 : optInt(responseData, "guests");
        user.locale = optString(responseData, "locale");
        user.service = optString(responseData, "service");
        user.user_code = optString(responseData, "user_code");
        user.loyalty_level = optString(responseData, "loyalty_level");
        user.email_verified = optInt(responseData, "email_verified");
        user.points = optInt(responseData, "points");
        user.available_points = optInt(responseData, "available_points");
        user.about_me = optString(responseData, "about_me");
        user.fav_drink = optString(responseData, "fav_drink");
        user.payment_email = optString(responseData, "payment_email");
        user.best_score = optInt(responseData, "best_score");

        user.interests = optString(responseData, "interests");
        user.favorite_team = optString(responseData, "favorite_team");
        user.favorite_item = optString(responseData, "favorite_item");
        user.favorite_location = optString(responseData, "favorite_location");
        user.typical_dine = optString(responseData, "typical_dine");
        user.dine_in_out = optString(responseData, "dine_in_out");
        user.dine_time = optString(responseData, "dine_time");
        user.diet_restrictions = optString(responseData, "diet_restrictions");
        user.organization = optString(responseData, "organization");
        user.favorite_drink = optString(responseData, "favorite_drink");

        // Maps optInt's -1 for a missing best_score, and any other negative value, to 0.
        if (user.best_score < 0) {
            user.best_score = 0;
        }
        // Falls back to the account email when no payment email was sent or it is empty. If email
        // is missing too, payment_email stays null.
        if (user.payment_email == null || user.payment_email.length() == 0) {
            user.payment_email = user.email;
        }
        // Stores the text "None" when no favourite drink came back, so readers of fav_drink see
        // text rather than null or an empty string.
        if (user.fav_drink == null || user.fav_drink.length() == 0) {
            user.fav_drink = "None";
        }
        // The same "favorite_team" key was read above as text; here it is read as an array of
        // objects. If the value is not an array, optArray logs and returns an empty array, and
        // favoriteTeams becomes an empty map. Entries are keyed by sport, so two entries with the
        // same sport keep only the later team. For example, two "hockey" entries leave the second
        // one in the map.
        if (responseData.has("favorite_team") && !responseData.isNull("favorite_team")) {
            user.favoriteTeams = new HashMap<>();
            JSONArray favoriteTeams = optArray(responseData, "favorite_team");
            for (int j = 0; j < favoriteTeams.length(); j++) {
                try {
                    FavSport favSport = ApiResponseParser.toFavSport(favoriteTeams.getJSONObject(j));
                    if (favSport != null) {
                        Team team = new Team();
                        team.name = favSport.team;
                        team.league = favSport.league;
                        team.sport = favSport.sport;
                        user.favoriteTeams.put(favSport.sport, team);
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }

            }
        }
        // The location may arrive as an object or as plain text. An object contributes its "name";
        // an object without one leaves location unchanged. When getJSONObject throws because the
        // value is not an object, the raw value is taken as text instead.
        if (responseData.has("location") && !responseData.isNull("location")) {
            try {
                JSONObject locationObject = responseData.getJSONObject("location");
                if (locationObject.has("name")) {
                    user.location = locationObject.getString("name");
                }
            } catch (JSONException je) {
                user.location = optString(responseData, "location");
            }
        }
        // Prefers the nested picture.data.url form. "photo" is used only when that path is missing
        // or has no url.
        JSONObject camplaignObj = optObject(responseData, "picture");
        if (camplaignObj != null) {
            JSONObject dataObject = optObject(camplaignObj, "data");
            if (dataObject != null) user.picture = optString(dataObject, "url");
        }
        if (user.picture == null) user.picture = optString(responseData, "photo");
        user.service_id = optString(responseData, "service_id");
        // When no service_id is present, the record's "id" is used as text. For example, id 57
        // gives service_id "57".
        if (user.service_id == null) user.service_id = optString(responseData, "id");
        user.updated_at = optLong(responseData, "updatetime");
        user.created_at = optLong(responseData, "createtime");
        // Both flags are true only for the exact value 1. A missing key reads as -1 and so gives
        // false.
        user.isInvited = optInt(responseData, "invited") == 1;
        user.isShowClubs = optInt(responseData, "show_clubs") == 1;
        user.level_url = optString(responseData, "level_url");
    }


    /**
     * Overwrites only the id and the profile preference fields, leaving name, email, points and
     * the rest of the User as they were. The id is taken from "id" and then replaced by "user_id"
     * when that is positive. With neither key present, the id becomes -1 and replaces whatever the
     * user held. Each preference field is assigned even when its key is absent, so it becomes
     * null.
     */
    public static void fillUserExtras(JSONObject responseData, User user) {
        if (user == null || responseData == null) {
            return;
        }
        user.id = optLong(responseData, "id");
        if (optLong(responseData, "user_id") > 0) {
            user.id = optLong(responseData, "user_id");
        }
        user.interests = optString(responseData, "interests");
        user.favorite_team = optString(responseData, "favorite_team");
        user.favorite_item = optString(responseData, "favorite_item");
        user.favorite_location = optString(responseData, "favorite_location");
        user.typical_dine = optString(responseData, "typical_dine");
        user.dine_in_out = optString(responseData, "dine_in_out");
        user.dine_time = optString(responseData, "dine_time");
        user.diet_restrictions = optString(responseData, "diet_restrictions");
        user.organization = optString(responseData, "organization");
        user.favorite_drink = optString(responseData, "favorite_drink");
    }

    /**
     * Returns a new User filled by fillUser, or null for null input. Nested users read through
     * optObject, such as a comment's author or a voucher's from_user, rely on that null when the
     * key is missing.
     */
    public static User toUser(JSONObject responseData) {
        if (responseData == null) {
            return null;
        }
        User user = new User();
        fillUser(responseData, user);
        return user;
    }

    /**
     * Maps a companion object field by field and gives null for a null object. toChat relies on
     * that null to keep its default chat type. A missing "type" reads as -1.
     */
    public static Companion toCompanion(JSONObject responseData) {
        if (responseData == null) {
            return null;
        }
        Companion comp = new Companion();
        comp.id = optLong(responseData, "id");
        comp.name = optString(responseData, "name");
        comp.gender = optString(responseData, "gender");
        comp.locale = optString(responseData, "locale");
        comp.picture = optString(responseData, "picture");
        comp.service = optString(responseData, "service");
        comp.service_id = optString(responseData, "service_id");
        comp.type = optInt(responseData, "type");
        return comp;
    }

    /**
     * Returns a blank Club when "data" is absent and the toClub result when it is present. It
     * returns null when the text or the data member cannot be read as JSON objects. An "error"
     * member still throws after data was parsed, so the parsed club is discarded.
     */
    public static Club parseClub(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        Club club = null;
        try {
            JSONObject responseObject = new JSONObject(response);
            club = new Club();
            if (responseObject.has("data")) {
                club = toClub(responseObject.getJSONObject("data"));
            }
            // getErrorType is asked first so that an explicit errorType of "alert", or an "Access
            // denied" error, is thrown as APIErrorAlert rather than plain APIError. The same
            // pattern recurs in most parse methods below.
            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseClub Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
            club = null;
        }

        return club;
    }

    /**
     * Builds one Point per entry of the "data" array. Any JSON failure, including an array entry
     * that is not an object, makes the method return null rather than the points read so far. An
     * absent "data" gives an empty list.
     */
    public static List<Point> parsePoints(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        List<Point> points = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray objects = responseObject.getJSONArray("data");
                for (int i = 0; i < objects.length(); i++) {
                    Point point = toPoint(objects.getJSONObject(i));
                    if (point != null) {
                        points.add(point);
                    }
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parsePoints Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
            points = null;
        }

        return points;
    }

    /**
     * Each nested part of "data" is optional and is read only when its key exists; a missing part
     * leaves the matching Invited field as the constructor set it. isFirstLaunch is true only for
     * the value 1. A malformed nested value throws JSONException, which discards the whole result
     * and returns null.
     */
    public static Invited parseInvited(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        Invited invited = null;
        try {
            JSONObject responseObject = new JSONObject(response);
            invited = new Invited();
            if (responseObject.has("data")) {
                JSONObject responseData = responseObject.getJSONObject("data");
                if (responseData.has("club")) {
                    invited.invitedClub = toClub(responseData.getJSONObject("club"));
                }
                if (responseData.has("voucher")) {
                    invited.reward = toVoucher(responseData.getJSONObject("voucher"));
                }
                if (responseData.has("first_launch")) {
                    invited.isFirstLaunch = optInt(responseData, "first_launch") == 1;
                }
                if (responseData.has("invited_by")) {
                    invited.invited_by = toUser(responseData.getJSONObject("invited_by"));
                }
                // The list is created only when the key exists, so a response that omits it leaves
                // invited_by_array as the constructor set it rather than turning it into an empty
                // list.
                if (responseData.has("invited_by_array")) {
                    invited.invited_by_array = new ArrayList<>();
                    JSONArray objects = responseData.getJSONArray("invited_by_array");
                    for (int i = 0; i < objects.length(); i++) {
                        invited.invited_by_array.add(toUser(objects.getJSONObject(i)));
                    }
                }
                if (responseData.has("clubs_array")) {
                    invited.clubs_array = new ArrayList<>();
                    JSONArray objects = responseData.getJSONArray("clubs_array");
                    for (int i = 0; i < objects.length(); i++) {
                        invited.clubs_array.add(toClub(objects.getJSONObject(i)));
                    }
                }


            }
            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseClub Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
            invited = null;
        }

        return invited;
    }

    /**
     * Keeps only users with a usable first name: entries whose first_name is null, or the text
     * "null" in any case, are dropped. checkError runs after the loop, so a response with an error
     * still throws. On a JSON failure or an OutOfMemoryError, the users collected so far are
     * returned instead of null. The memory case also asks the VM to run a collection.
     */
    public static ArrayList<User> parseUsers(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        ArrayList<User> users = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray responseData = optArray(responseObject, "data");
            for (int j = 0; j < responseData.length(); j++) {
                User user = toUser(responseData.getJSONObject(j));
                if (user != null && user.first_name != null && !user.first_name.equalsIgnoreCase("null")) users.add(user);
            }

            // checkError ignores an "error" that is JSON null and does not map "Access denied" to
            // an alert. Only an explicit errorType of "alert" gives APIErrorAlert there.
            checkError(responseObject, "parseUsers");
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        } catch (OutOfMemoryError oe) {
            Logger.logError(LOG_TAG, "Json parser error: " + oe.getMessage());
            Logger.logException(oe);
            System.gc();
        }

        return users;
    }

    /**
     * Converts a JSON array of user objects, marking each with the service label "Facebook" and id
     * -1. It then applies the same first-name filter as parseUsers. An entry that is not an object
     * has its trace printed and is skipped. A null array returns null.
     */
    public static ArrayList<User> toFacebookUsers(JSONArray responseData) throws APIError {
        if (responseData == null) {
            return null;
        }

        ArrayList<User> users = new ArrayList<>();
        for (int j = 0; j < responseData.length(); j++) {
            try {
                User user = toUser(responseData.getJSONObject(j));
                user.service = "Facebook";
                user.id = -1;
                if (user != null && user.first_name != null && !user.first_name.equalsIgnoreCase("null")) users.add(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return users;
    }

    /**
     * Returns -1 for null input, a missing "data" or a missing "chat" key (optInt's default).
     * Otherwise it returns the number in data.chat; for example, {"data":{"chat":12}} gives 12. An
     * error member still throws through checkError after the id is read.
     */
    public static int parseChatId(String response)
            throws APIError {
        if (response == null) {
            return -1;
        }
        int chatId = -1;
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                chatId = optInt(responseObject.getJSONObject("data"), "chat");
            }

            checkError(responseObject, "parseChannelId");
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return chatId;
    }

    /**
     * Follows the same steps as parseClub: a blank User when "data" is absent, the toUser result
     * when it is present, and null on a JSON failure. Errors are thrown after parsing.
     */
    public static User parseUser(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        User user = null;
        try {
            JSONObject responseObject = new JSONObject(response);
            user = new User();
            if (responseObject.has("data")) {
                user = toUser(responseObject.getJSONObject("data"));
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseUser Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
            user = null;
        }
        return user;
    }

    /**
     * Returns null only when the response text itself is not a JSON object. Once the list exists,
     * a failure inside the loop returns the activities added before it. An absent "data" yields an
     * empty list. No error member is checked here.
     */
    public static List<LatestActivity> parseLatestActivities(String response) {
        List<LatestActivity> activities = null;
        try {
            JSONObject json = new JSONObject(response);
            activities = new ArrayList<>();
            if (json.has("data")) {
                JSONArray responseData = optArray(json, "data");
                for (int i = 0; i < responseData.length(); i++) {
                    activities.add(ApiResponseParser.toLatestActivity(responseData.getJSONObject(i)));
                }
            }
        } catch (JSONException je) {
            Logger.logError(LOG_TAG, "Json parser error: " + je.getMessage());
            Logger.logException(je);
        }
        return activities;
    }

    /**
     * Always returns an object. The optX helpers accept a null activityObject and return their
     * defaults, so null input gives an activity with -1 numbers and null texts.
     */
    public static LatestActivity toLatestActivity(JSONObject activityObject) {
        LatestActivity activity = new LatestActivity();
        try {
            activity.action = optInt(activityObject, "action");
            activity.activity = optString(activityObject, "activity");
            activity.location_id = optInt(activityObject, "location_id");
            activity.location = optString(activityObject, "location");
            activity.created_at = optLong(activityObject, "datetime");
            activity.date = optString(activityObject, "date");
            activity.time = optString(activityObject, "time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Reads "data" as a number and narrows it to float; for example, 2.5 stays 2.5. A missing or
     * non-numeric "data" leaves 0, because optDouble logs and returns its default.
     */
    public static float parseVersion(String response)
            throws APIError {
        float version = 0;
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                version = (float) optDouble(responseObject, "data");
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseVersion Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        return version;
    }

    /**
     * Fills an existing User with the profile extras from "data" through fillUserExtras, creating
     * a User first when the caller passes null. The caller's object is changed in place. On a JSON
     * failure the method returns null even though that object may already hold the new values.
     */
    public static User parseUserInto(String response, User user)
            throws APIError {
        if (user == null) user = new User();
        try {
            JSONObject responseObject = new JSONObject(response);
            // A null "data" is skipped, leaving the user unchanged before the error check.
            if (responseObject.has("data") && !responseObject.isNull("data")) {
                fillUserExtras(responseObject.getJSONObject("data"), user);
            }
            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseUser Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
            user = null;
        }
        return user;
    }

    /**
     * Collects each "data" element as text; numbers are turned into their text form by getString.
     * On a JSON failure, the channels read so far are returned.
     */
    public static ArrayList<String> parseChannels(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        ArrayList<String> channels = new ArrayList<>();

        // parse and return a list
        try {
            JSONObject responseObject = new JSONObject(response);
            String data;

            if (responseObject.has("data")) {
                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    data = responseData.getString(j);
                    channels.add(data);
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseChannels Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return channels;
    }


    /**
     * Returns the clubs read so far when parsing fails part way, and an empty list when "data" is
     * absent. When an error member exists, it throws after parsing.
     */
    public static ArrayList<Club> parseClubs(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        ArrayList<Club> clubs = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    Club club = toClub(responseData.getJSONObject(j));
                    if (club != null) clubs.add(club);
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseClubs Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }

        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return clubs;
    }

    /**
     * Returns a Tutorial even on failure. htmls, links and count are set only when their keys are
     * present and non-null, so absent parts keep the Tutorial's own defaults. A non-array "html"
     * or "links" stops parsing at that point, and only what was assigned earlier is kept.
     */
    public static Tutorial parseTutorial(String response)
            throws APIError {
        Tutorial tutorial = new Tutorial();
        ArrayList<String> htmls = new ArrayList<>();
        ArrayList<String> links = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONObject responseData = responseObject.getJSONObject("data");
                if (responseData.has("html") && !responseData.isNull("html")) {
                    JSONArray htmlsArray = responseData.getJSONArray("html");
                    for (int j = 0; j < htmlsArray.length(); j++) {
                        htmls.add(htmlsArray.getString(j));
                    }
                    tutorial.htmls = htmls;
                }
                if (responseData.has("links") && !responseData.isNull("links")) {
                    JSONArray linksArray = responseData.getJSONArray("links");
                    for (int j = 0; j < linksArray.length(); j++) {
                        links.add(linksArray.getString(j));
                    }
                    tutorial.links = links;
                }
                if (responseData.has("count") && !responseData.isNull("count")) {
                    tutorial.count = optInt(responseData, "count");
                }


            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseTutorial Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return tutorial;
    }

    /**
     * Builds one Drink per "data" element with toDrink. The partial list survives a JSON failure,
     * and an error member throws after the loop.
     */
    public static ArrayList<Drink> parseDrinks(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        ArrayList<Drink> items = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    Drink item = toDrink(responseData.getJSONObject(j));
                    if (item != null) items.add(item);
                }
            }
            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseDrinks Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }


        return items;
    }

    /**
     * Takes only the first id of data.voucher_id. An empty array, a missing key or a value that is
     * not an array leaves -1. For {"data":{"voucher_id":[31,32]}} the result is 31.
     */
    public static int parseVoucherId(String response)
            throws APIError {
        if (response == null) {
            return -1;
        }
        int voucherId = -1;
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONObject responseData = responseObject.getJSONObject("data");
                JSONArray voucherIds = optArray(responseData, "voucher_id");
                if (voucherIds.length() > 0) voucherId = voucherIds.getInt(0);
            }
            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseClub Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return voucherId;
    }

    /**
     * Follows the parseClub pattern: a blank Transaction without "data", the toTransaction result
     * with it, and null on a JSON failure.
     */
    public static Transaction parseTransaction(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        Transaction transaction = null;
        try {
            JSONObject responseObject = new JSONObject(response);
            transaction = new Transaction();
            if (responseObject.has("data")) {
                transaction = toTransaction(responseObject.getJSONObject("data"));

            }
            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseClub Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
            transaction = null;
        }

        return transaction;
    }

    /**
     * Builds one Transaction per "data" element. An entry that is not an object stops the loop,
     * and the list read so far is returned.
     */
    public static ArrayList<Transaction> parseTransactions(String response)
            throws APIError {
        if (response == null) {
            return null;
        }
        ArrayList<Transaction> transactions = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    Transaction transaction = toTransaction(responseData.getJSONObject(j));
                    if (transaction != null) transactions.add(transaction);
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseTransactions Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return transactions;
    }

    /**
     * Unlike parseClubs and parseTransactions, null input returns an empty list rather than null.
     */
    public static ArrayList<Chat> parseChats(String response)
            throws APIError {
        ArrayList<Chat> chats = new ArrayList<>();
        if (response == null) {
            return chats;
        }
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    Chat chat = toChat(responseData.getJSONObject(j));
                    if (chat != null) chats.add(chat);
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseChats Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return chats;
    }


    /**
     * Reads each group's id and name, then hands its "rewards" value as text to parseVoucherArray.
     * Groups without a "rewards" key are not added at all. No error member is checked and no
     * APIError is thrown; a JSON failure prints its trace and returns the groups collected so far.
     */
    public static ArrayList<RewardGroup> parseRewardGroups(String response) {
        ArrayList<RewardGroup> rewardGroups = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    RewardGroup rg = new RewardGroup();
                    JSONObject jsonObj = responseData.getJSONObject(j);
                    rg.id = optLong(jsonObj, "id");
                    rg.name = optString(jsonObj, "name");
                    if (jsonObj.has("rewards")) {
                        String rewardsJsonString = jsonObj.getString("rewards");
                        // getString on an array value yields the array's JSON text, which
                        // parseVoucherArray parses back into an array.
                        rg.rewards = parseVoucherArray(rewardsJsonString);
                        rewardGroups.add(rg);
                    }

                }
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
        return rewardGroups;
    }

    /**
     * Flattens three buckets of "data" into one list in the order received, purchased, redeemed,
     * and sets flags by bucket. Received vouchers get isReceived true. Purchased ones get
     * isReceived false and keep the isRedeemed value toVoucher took from status. Redeemed ones get
     * isRedeemed true and isReceived false. The "recieved" key is matched exactly as spelled.
     */
    public static ArrayList<Voucher> parseVouchers(String response)
            throws APIError {
        ArrayList<Voucher> vouchers = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONObject responseData = responseObject.getJSONObject("data");
                if (responseData.has("recieved")) {
                    JSONArray responseReceivedData = responseData.getJSONArray("recieved");
                    for (int j = 0; j < responseReceivedData.length(); j++) {
                        Voucher voucher = toVoucher(responseReceivedData.getJSONObject(j));
                        if (voucher != null) {
                            voucher.isReceived = true;
                            vouchers.add(voucher);
                        }

                    }
                }
                if (responseData.has("purchased")) {
                    JSONArray responsePurchasedData = responseData.getJSONArray("purchased");
                    for (int j = 0; j < responsePurchasedData.length(); j++) {
                        Voucher voucher = toVoucher(responsePurchasedData.getJSONObject(j));
                        if (voucher != null) {
                            voucher.isReceived = false;
                            vouchers.add(voucher);
                        }

                    }
                }
                if (responseData.has("redeemed")) {
                    JSONArray responseRedeemedData = responseData.getJSONArray("redeemed");
                    for (int j = 0; j < responseRedeemedData.length(); j++) {
                        Voucher voucher = toVoucher(responseRedeemedData.getJSONObject(j));
                        if (voucher != null) {
                            voucher.isRedeemed = true;
                            voucher.isReceived = false;
                            vouchers.add(voucher);
                        }

                    }
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseVouchers Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return vouchers;
    }

    /**
     * Classifies an error for the throw that follows. An explicit "errorType" value is returned as
     * is. Without one, an "error" equal to "Access denied" in any letter case counts as "alert".
     * Every other case, including a read failure, gives the empty string. Callers throw
     * APIErrorAlert only when this returns "alert".
     */
    private static String getErrorType(JSONObject responseObject) {
        try {
            if (responseObject.has("errorType")) {
                return responseObject.getString("errorType");
            } else if (responseObject.has("error") && responseObject.getString("error").equalsIgnoreCase("Access denied")) {
                return "alert";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects the text of a top-level JSON array rather than an object with "data". That is why
     * parseRewardGroups and parseOrder pass their "rewards" value through it. A failure returns
     * the vouchers read before it.
     */
    public static ArrayList<Voucher> parseVoucherArray(String response) {
        ArrayList<Voucher> vouchers = new ArrayList<>();

        try {
            JSONArray vouchersArray = new JSONArray(response);
            for (int j = 0; j < vouchersArray.length(); j++) {
                Voucher voucher = toVoucher(vouchersArray.getJSONObject(j));
                if (voucher != null) {
                    vouchers.add(voucher);
                }
            }

        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        return vouchers;
    }

    /**
     * Returns the voucher as soon as "data" holds an object, because toVoucher gives null only for
     * null input; the error member is then never checked. Only when "data" is absent can an error
     * be thrown. With neither member present, the result is null, and a "data" that is not an
     * object is logged and also gives null.
     */
    public static Voucher parseVoucher(String response)
            throws APIError {
        try {
            JSONObject responseObject = new JSONObject(response);
            Voucher bean = null;
            if (responseObject.has("data")) {
                bean = toVoucher(responseObject.getJSONObject("data"));
                if (bean != null) return bean;
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseVouchers Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Takes the same steps and gives the same results as parseVoucher.
     */
    public static Voucher parseVoucherDetail(String response)
            throws APIError {
        try {
            JSONObject responseObject = new JSONObject(response);
            Voucher bean = null;
            if (responseObject.has("data")) {
                bean = toVoucher(responseObject.getJSONObject("data"));
                if (bean != null) return bean;
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseVouchers Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Maps a voucher object onto Voucher. Most fields are set only when their key is present, so
     * absent keys keep the Voucher defaults. Several fields choose between alternative keys: the
     * unit price comes from "unitPrice" before "price", and the image from "image_url" before
     * "image". Nested users, the merchant and the event go through toUser, toMerchant and toEvent.
     * A null object gives null; any other input gives a voucher.
     */
    public static Voucher toVoucher(JSONObject voucherObj) {
        if (voucherObj == null) {
            return null;
        }
        Voucher voucher = new Voucher();
        if (voucherObj.has("id")) {
            voucher.id = optLong(voucherObj, "id");
        }
        if (voucherObj.has("createtime")) {
            voucher.created_at = optLong(voucherObj, "createtime");
        }
        if (voucherObj.has("updatetime")) {
            voucher.updated_at = optLong(voucherObj, "updatetime");
        }
        if (voucherObj.has("transaction_id")) {
            voucher.transaction_id = optInt(voucherObj, "transaction_id");
        }

        if (voucherObj.has("user_id")) {
            voucher.user_id = optInt(voucherObj, "user_id");
        }
        if (voucherObj.has("product_name_id")) {
            voucher.product_name_id = optInt(voucherObj, "product_name_id");
        }
        // For {"product_name":"Soda","name":"Cola"} the name is "Soda". "name" is read only when
        // product_name is absent.
        if (voucherObj.has("product_name")) {
            voucher.name = optString(voucherObj, "product_name");
        } else if (voucherObj.has("name")) {
            voucher.name = optString(voucherObj, "name");
        }
        if (voucherObj.has("points")) {
            voucher.points = optInt(voucherObj, "points");
        }
        if (voucherObj.has("price_type")) {
            voucher.price_type = optInt(voucherObj, "price_type");
        }
        if (voucherObj.has("reward")) {
            voucher.reward = optString(voucherObj, "reward");
        }
        if (voucherObj.has("gift") && !voucherObj.isNull("gift")) {
            voucher.isGift = optBoolean(voucherObj, "gift");
        }
        if (voucherObj.has("quantity")) {
            voucher.quantity = optInt(voucherObj, "quantity");
        }
        // productId is read only when "universal" is absent or null, so a voucher carrying both
        // keeps productId at its default. BigDecimal.valueOf goes through the double's text form;
        // for example, 4.5 becomes 4.5 with scale 1.
        if (voucherObj.has("universal") && !voucherObj.isNull("universal")) {
            voucher.universal = BigDecimal.valueOf(optDouble(voucherObj, "universal"));
        } else if (voucherObj.has("productId")) {
            voucher.productId = optString(voucherObj, "productId");
        }

        // "price" is used as the unit price only when "unitPrice" is absent or null.
        if (voucherObj.has("unitPrice") && !voucherObj.isNull("unitPrice")) {
            voucher.unitPrice = BigDecimal.valueOf(optDouble(voucherObj, "unitPrice"));
        } else if (voucherObj.has("price") && !voucherObj.isNull("price")) {
            voucher.unitPrice = BigDecimal.valueOf(optDouble(voucherObj, "price"));
        }

        if (voucherObj.has("totalPrice") && !voucherObj.isNull("totalPrice")) {
            voucher.totalPrice = BigDecimal.valueOf(optDouble(voucherObj, "totalPrice"));
        }

        // description also seeds reward_description, and a separate "reward_description" key,
        // checked next, replaces it. With only description "Free fries", both fields hold "Free
        // fries".
        if (voucherObj.has("description") && !voucherObj.isNull("description")) {
            voucher.description = optString(voucherObj, "description");
            voucher.reward_description = optString(voucherObj, "description");
        }

        if (voucherObj.has("reward_description") && !voucherObj.isNull("reward_description")) {
            voucher.reward_description = optString(voucherObj, "reward_description");
        }

        // status 1 marks the voucher redeemed, and any other status value clears isRedeemed.
        // Without a status key, isRedeemed keeps its default until parseVouchers sets it by
        // bucket.
        if (voucherObj.has("status") && !voucherObj.isNull("status")) {
            voucher.status = optInt(voucherObj, "status");
            voucher.isRedeemed = optInt(voucherObj, "status") == 1;
        }
        // A voucher counts as redeemable unless the response says otherwise: an absent or null
        // can_redeem gives true.
        if (voucherObj.has("can_redeem") && !voucherObj.isNull("can_redeem")) {
            voucher.canRedeem = optBoolean(voucherObj, "can_redeem");
        } else {
            voucher.canRedeem = true;
        }
        if (voucherObj.has("expires")) {
            voucher.expires = optLong(voucherObj, "expires");
        }
        // optInt returns -1 when "expire" is null or not a number, and that is stored as 0 days.
        if (voucherObj.has("expire")) {
            voucher.expire_days = optInt(voucherObj, "expire");
            if (voucher.expire_days == -1) voucher.expire_days = 0;
        }
        if (voucherObj.has("gettime")) {
            voucher.redemedTime = optLong(voucherObj, "gettime");
        }
        // from_user and for_user are built only when the key holds a non-null value, each as a
        // full User filled by fillUser.
        if (voucherObj.has("from_user") && !voucherObj.isNull("from_user")) {
            voucher.from_user = toUser(optObject(voucherObj, "from_user"));
        }
        if (voucherObj.has("for_user") && !voucherObj.isNull("for_user")) {
            voucher.for_user = toUser(optObject(voucherObj, "for_user"));
        }

        if (voucherObj.has("voucher_code") && !voucherObj.isNull("voucher_code")) {
            voucher.voucher_number = optString(voucherObj, "voucher_code");
        }

        if (voucherObj.has("image_url") && !voucherObj.isNull("image_url")) {
            voucher.image_url = optString(voucherObj, "image_url");
        } else if (voucherObj.has("image") && !voucherObj.isNull("image")) {
            voucher.image_url = optString(voucherObj, "image");
        }
        if (voucherObj.has("merchant") && !voucherObj.isNull("merchant")) {
            voucher.merchant = toMerchant(optObject(voucherObj, "merchant"));
        }
        // The text "reward" is stored as 2, and any other item_type as 0.
        if (voucherObj.has("item_type") && !voucherObj.isNull("item_type")) {
            voucher.item_type = "reward".equals(optString(voucherObj, "item_type")) ? 2 : 0;
        }
        if (voucherObj.has("promo") && !voucherObj.isNull("promo")) {
            voucher.promo = optInt(voucherObj, "promo");
        }
        // Assigned without a presence check, so special becomes null when the key is missing.
        voucher.special = optString(voucherObj, "special");

        // has("event") is true for a JSON null too. optObject then gives null, and toEvent returns
        // null for it.
        if (voucherObj.has("event")) {
            voucher.parentEvent = toEvent(optObject(voucherObj, "event"));
        }

        return voucher;
    }

    /**
     * The initial contest and its member list are replaced once "data" is present. toGameContest
     * returns null for an unknown type or a missing "contest", and the initial contest is then
     * kept.
     */
    public static GameContest parseGameContest(String response)
            throws APIError {
        GameContest gameContest = new GameContest();
        gameContest.members = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {

                JSONObject responseData = responseObject.getJSONObject("data");
                GameContest parsedContest = toGameContest(optObject(responseData, "contest"));
                if (parsedContest != null) gameContest = parsedContest;
                // The vote from "data" is applied after the contest is chosen and replaces the
                // contest's own "vote" value. Without the key it becomes -1.
                gameContest.ownVote = optInt(responseData, "vote");
                if (responseData.has("items")) {
                    JSONArray itemsArray = optArray(responseData, "items");
                    for (int j = 0; j < itemsArray.length(); j++) {
                        Photo photo = toPhoto(itemsArray.getJSONObject(j));
                        if (photo != null) {
                            // Photos are numbered from 1 by array position; for example, the third
                            // item gets index 3. toPhoto returns an object for every element, so
                            // no number is skipped.
                            photo.index = j + 1;
                            gameContest.members.add(photo);
                        }
                    }
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseChats Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return gameContest;
    }

    /**
     * Builds one Comment per "data" element. An entry that is not an object stops the loop, and
     * the comments read so far are returned.
     */
    public static ArrayList<Comment> parseComments(String response)
            throws APIError {
        ArrayList<Comment> comments = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    Comment team = toComment(responseData.getJSONObject(j));
                    if (team != null) comments.add(team);
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseChats Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return comments;
    }

    /**
     * Returns 0 when "data" is absent. When "data" exists without a usable comments_count, it
     * returns -1, because optInt's default replaces the initial 0.
     */
    public static int parseCommentsCount(String response)
            throws APIError {
        int comments_count = 0;
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONObject responseData = responseObject.getJSONObject("data");
                comments_count = optInt(responseData, "comments_count");
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseChats Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return comments_count;
    }

    /**
     * Has no null check of its own. With a null photoObj the helpers return their defaults, giving
     * a photo with -1 numbers, no owner and an empty comment list; commentsCount is then mapped to
     * 0.
     */
    public static Photo toPhoto(JSONObject photoObj) {
        Photo photo = new Photo();
        photo.id = optInt(photoObj, "id");
        photo.created_at = optInt(photoObj, "createtime");
        photo.parentContestId = optLong(photoObj, "contest_id");
        photo.location = optString(photoObj, "location");
        photo.likes = optInt(photoObj, "like");
        photo.dislikes = optInt(photoObj, "dislike");
        photo.votesCount = optInt(photoObj, "total_vote");
        photo.photoURL = optString(photoObj, "photo_url");
        photo.description = optString(photoObj, "photo_description");
        photo.photo_title = optString(photoObj, "photo_title");
        photo.ownVote = optInt(photoObj, "vote");
        photo.owner = toUser(optObject(photoObj, "user"));
        photo.userLike = optInt(photoObj, "user_like");
        photo.comments = toComments(optArray(photoObj, "comments"));
        photo.commentsCount = optInt(photoObj, "total_comments");
        // A missing or unreadable total_comments comes back as -1 and is stored as 0.
        photo.commentsCount = (photo.commentsCount == -1) ? 0 : photo.commentsCount;
        return photo;
    }

    /**
     * Returns an empty list for a null array. Elements that are not objects are logged and
     * skipped, so one bad entry does not drop the rest.
     */
    public static ArrayList<Comment> toComments(JSONArray comments) {
        ArrayList<Comment> commentsRes = new ArrayList<>();
        if (comments != null) {
            for (int i = 0; i < comments.length(); i++) {
                try {
                    Comment comment = toComment(comments.getJSONObject(i));
                    if (comment != null) {
                        commentsRes.add(comment);
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }


        return commentsRes;
    }

    /**
     * user is null when the comment carries no "user" object. user_id is read separately and does
     * not depend on that object.
     */
    public static Comment toComment(JSONObject commentObject) {
        if (commentObject == null) {
            return null;
        }
        Comment comment = new Comment();
        comment.id = optInt(commentObject, "id");
        comment.created_at = optInt(commentObject, "createtime");
        comment.user = toUser(optObject(commentObject, "user"));
        comment.user_id = optInt(commentObject, "user_id");
        comment.contest_item = optInt(commentObject, "contest_item");
        comment.text = optString(commentObject, "text");
        return comment;
    }


    /**
     * Contests of a type toGameContest does not recognise are left out of the list rather than
     * failing the call.
     */
    public static ArrayList<GameContest> parseGameContests(String response)
            throws APIError {
        ArrayList<GameContest> games = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    GameContest game = toGameContest(responseData.getJSONObject(j));
                    if (game != null) games.add(game);
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseGames Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        return games;
    }

    /**
     * Returns a Vote even on failure. The like and dislike counts become -1 when "data" lacks
     * them, and stay at the Vote defaults when "data" itself is absent.
     */
    public static Vote parseVote(String response)
            throws APIError {
        Vote vote = new Vote();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONObject responseData = responseObject.getJSONObject("data");
                vote.voteUp = optInt(responseData, "like");
                vote.voteDown = optInt(responseData, "dislike");
            }
            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseGames Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }


        return vote;
    }

    /**
     * Merges "upcoming" and "previous" into one list, upcoming first, and marks only the previous
     * ones with isPrevious. A null "data" or a null bucket is skipped rather than failing.
     */
    public static ArrayList<Event> parseEvents(String response)
            throws APIError {
        ArrayList<Event> events = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data") && !responseObject.isNull("data")) {
                JSONObject responseData = responseObject.getJSONObject("data");
                if (responseData.has("upcoming") && !responseData.isNull("upcoming")) {
                    JSONArray upcomingData = responseData.getJSONArray("upcoming");
                    for (int j = 0; j < upcomingData.length(); j++) {
                        Event event = toEvent(upcomingData.getJSONObject(j));
                        if (event != null) events.add(event);
                    }
                }
                if (responseData.has("previous") && !responseData.isNull("previous")) {
                    JSONArray previousData = responseData.getJSONArray("previous");
                    for (int j = 0; j < previousData.length(); j++) {
                        Event event = toEvent(previousData.getJSONObject(j));
                        if (event != null) {
                            event.isPrevious = true;
                            events.add(event);
                        }
                    }
                }
            }
            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseGames Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        return events;
    }


    /**
     * Builds one Message per "data" element with toMessage. The list survives a JSON failure, and
     * an error member throws after the loop.
     */
    public static ArrayList<Message> parseMessages(String response)
            throws APIError {
        ArrayList<Message> messages = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    Message message = toMessage(responseData.getJSONObject(j));
                    if (message != null) messages.add(message);
                }
            }

            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                Logger.logError(LOG_TAG, "parseChats Error Message = " + errorMsg);
                if ("alert".equals(errorType)) {
                    throw new APIErrorAlert(errorMsg);
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return messages;
    }


    /**
     * The channel name is derived from the chat id. For example chat_id 42 gives
     * "PelvaFenChannelChat_42", and an absent id gives the suffix "_-1".
     */
    public static Chat toChat(JSONObject chatObject) {
        if (chatObject == null) {
            return null;
        }
        Chat chat = new Chat();

        chat.id = optInt(chatObject, "chat_id");
        chat.channel_name = "PelvaFenChannelChat_" + chat.id;
        // sender_id is kept as text here, while toMessage reads the same key as a long.
        chat.sender_id = optString(chatObject, "sender_id");
        chat.lastMessage = optString(chatObject, "text");
        chat.lastMessageTime = optLong(chatObject, "createtime");
        chat.sender_service = optString(chatObject, "service");
        chat.service_id = optString(chatObject, "service_id");
        chat.senderFirstName = optString(chatObject, "first_name");
        chat.senderLastName = optString(chatObject, "last_name");
        chat.status = optInt(chatObject, "status");
        chat.companion = toCompanion(optObject(chatObject, "companion"));
        // A missing or null "companion" makes toCompanion return null, and chatType then keeps its
        // default.
        if (chat.companion != null) chat.chatType = chat.companion.type;
        return chat;
    }

    /**
     * Builds an Event with three empty attendance lists and fills them from the "yes", "no" and
     * "maybe" arrays. An element that is not an object is logged and skipped. createdBy and
     * parentClub are always new objects built from user_id and club_id, so they are non-null even
     * when those keys are missing and carry -1.
     */
    public static Event toEvent(JSONObject eventObject) {
        if (eventObject == null) {
            return null;
        }

        Event event = new Event();
        event.yesList = new ArrayList<>();
        event.noList = new ArrayList<>();
        event.maybeList = new ArrayList<>();
        event.id = optInt(eventObject, "id");
        event.createdBy = new User(optInt(eventObject, "user_id"));
        event.created_at = optLong(eventObject, "createtime");
        event.last_activity = optLong(eventObject, "last_activity");
        event.starttime = optLong(eventObject, "datetime");
        event.finishtime = optLong(eventObject, "finishtime");
        event.status = optInt(eventObject, "status");
        event.promotion = optInt(eventObject, "promotion");
        event.you = optString(eventObject, "you");
        event.barName = optString(eventObject, "barname");
        event.name = optString(eventObject, "title");
        event.description = optString(eventObject, "description");
        event.isMy = optInt(eventObject, "my") == 1;
        event.isAllDay = optInt(eventObject, "all_day") == 1;
        event.locationName = optString(eventObject, "location");
        event.photo_url = optString(eventObject, "photo_url");
        event.event_code = optString(eventObject, "event_code");

        event.parentClub = new Club(optInt(eventObject, "club_id"));
        if (event.parentClub != null) {
            event.parentClub.name = optString(eventObject, "club_title");
        }

        // yes_attended is read twice, and the second read wins. The stored count comes from
        // "yes_count", or is -1 when that key is missing, whatever "yes_attended" held.
        event.yes_attended = optInt(eventObject, "yes_attended");
        event.yes_attended = optInt(eventObject, "yes_count");
        if (eventObject.has("yes") && !eventObject.isNull("yes")) {
            JSONArray yesArray = optArray(eventObject, "yes");
            for (int i = 0; i < yesArray.length(); i++) {
                try {
                    User user = toUser(yesArray.getJSONObject(i));
                    if (user != null) {
                        event.yesList.add(user);
                    }
                } catch (JSONException e) {
                    Logger.logError(LOG_TAG, e.getMessage());
                }
            }
        }
        if (eventObject.has("no") && !eventObject.isNull("no")) {
            JSONArray yesArray = optArray(eventObject, "no");
            for (int i = 0; i < yesArray.length(); i++) {
                try {
                    User user = toUser(yesArray.getJSONObject(i));
                    if (user != null) {
                        event.noList.add(user);

                    }
                } catch (JSONException e) {
                    Logger.logError(LOG_TAG, e.getMessage());
                }
            }
        }
        if (eventObject.has("maybe") && !eventObject.isNull("maybe")) {
            JSONArray yesArray = optArray(eventObject, "maybe");
            for (int i = 0; i < yesArray.length(); i++) {
                try {
                    User user = toUser(yesArray.getJSONObject(i));
                    if (user != null) {
                        event.maybeList.add(user);
                    }
                } catch (JSONException e) {
                    Logger.logError(LOG_TAG, e.getMessage());
                }
            }
        }

        return event;
    }

    /**
     * Copies the three team-choice texts; each one is null when its key is missing.
     */
    public static FavSport toFavSport(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        FavSport sport = new FavSport();
        sport.sport = optString(jsonObject, "sport");
        sport.league = optString(jsonObject, "league");
        sport.team = optString(jsonObject, "team");
        return sport;
    }

    /**
     * Chooses the subclass from "type": 1 or 3 gives GameContestAllStar, and 2 or 4 gives
     * GameContestJackass. Any other value, including a missing type (-1), returns null, and list
     * callers then drop the entry. Several fields come from keys with other names: the contest
     * name from "photo_title", updated_at from "starttime" and commentsCount from "comments".
     */
    public static GameContest toGameContest(JSONObject gameObject) {
        if (gameObject == null) {
            return null;
        }

        GameContest game = null;

        int type = optInt(gameObject, "type");
        if (type == 1 || type == 3) {
            game = new GameContestAllStar();
        } else if (type == 2 || type == 4) {
            game = new GameContestJackass();
        } else {
            return null;
        }

        game.id = optInt(gameObject, "id");
        game.item_id = optInt(gameObject, "item_id");
        game.type = type;
        game.winner_id = optInt(gameObject, "winner_id");
        game.name = optString(gameObject, "photo_title");
        game.latestPhoto = optString(gameObject, "photo_url");
        game.latestPhotoOwnerName = optString(gameObject, "photo_url_name");
        game.status = optInt(gameObject, "status");
        game.week = optString(gameObject, "week");
        game.year = optInt(gameObject, "year");
        game.isMy = optInt(gameObject, "my") == 1;
        game.created_at = optLong(gameObject, "createtime");
        game.updated_at = optLong(gameObject, "starttime");
        game.last_activity = optLong(gameObject, "last_activity");
        game.endtime = optLong(gameObject, "endtime");
        game.votesCount = optInt(gameObject, "total_vote");
        game.ownVote = optInt(gameObject, "vote");
        game.commentsCount = optInt(gameObject, "comments");
        game.likes = optInt(gameObject, "like");
        game.dislikes = optInt(gameObject, "dislike");
        game.userLike = optInt(gameObject, "user_like");
        game.latestComment = toComment(optObject(gameObject, "comment"));
        game.submittedBy = toUser(optObject(gameObject, "user"));
        game.parentClub = new Club(optInt(gameObject, "club_id"));
        if (game.parentClub != null) {
            game.parentClub.name = optString(gameObject, "club_title");
        }
        return game;
    }


    /**
     * The single "service" value is copied into both sender_service and service.
     */
    public static Message toMessage(JSONObject messageObject) {
        if (messageObject == null) {
            return null;
        }
        Message message = new Message();
        message.id = optInt(messageObject, "id");
        message.message = optString(messageObject, "text");
        message.created_at = optLong(messageObject, "createtime");
        message.sender_service = optString(messageObject, "service");
        message.service = optString(messageObject, "service");
        message.service_id = optString(messageObject, "service_id");
        message.sender_id = optLong(messageObject, "sender_id");
        message.senderFirstName = optString(messageObject, "first_name");
        message.senderLastName = optString(messageObject, "last_name");
        return message;
    }

    /**
     * Each switch is true only when its value is exactly 1; missing keys read as -1 and so give
     * false. Returns a default Settings when "data" is absent or the JSON fails. It throws through
     * checkError after reading.
     */
    public static Settings parseSettings(String response)
            throws APIError {
        if (response == null) {
            return null;
        }

        Settings settings = new Settings();
        try {
            JSONObject responseObject = new JSONObject(response);

            if (responseObject.has("data")) {
                JSONObject responseData = responseObject.getJSONObject("data");
                settings.id = optInt(responseData, "id");
                // Some JSON keys differ from the field names: push_events sets events, push_games
                // sets games, push_contests sets contests, push_challenges sets challenges and
                // push_drinks sets drinks.
                settings.events = optInt(responseData, "push_events") == 1;
                settings.push_promos = optInt(responseData, "push_promos") == 1;
                settings.push_messages = optInt(responseData, "push_messages") == 1;
                settings.push_rewards = optInt(responseData, "push_rewards") == 1;
                settings.push_private_messages = optInt(responseData, "push_private_messages") == 1;
                settings.push_public_messages = optInt(responseData, "push_public_messages") == 1;
                settings.show_location = optInt(responseData, "show_location") == 1;
                settings.show_clubs = optInt(responseData, "show_clubs") == 1;
                settings.post_to_facebook = optInt(responseData, "post_to_facebook") == 1;
                settings.show_photos = optInt(responseData, "show_photos") == 1;
                settings.comments = optInt(responseData, "comments") == 1;
                settings.checkins = optInt(responseData, "checkins") == 1;
                settings.checkin_reminders = optInt(responseData, "checkin_reminders") == 1;
                settings.event_reminders = optInt(responseData, "event_reminders") == 1;
                settings.user_id = optInt(responseData, "user_id");
                settings.games = optInt(responseData, "push_games") == 1;
                settings.contests = optInt(responseData, "push_contests") == 1;
                settings.challenges = optInt(responseData, "push_challenges") == 1;
                settings.drinks = optInt(responseData, "push_drinks") == 1;
            }

            checkError(responseObject, "parseSettings");
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        return settings;
    }

    /**
     * Maps a club object, including coordinates from "latt" and "long" (0 when absent). Three
     * optional parts are built only when their key exists: the sub-clubs, a Chat stub and the
     * admin list.
     */
    public static Club toClub(JSONObject clubObj) {
        if (clubObj == null) {
            return null;
        }
        Club club = new Club();
        club.id = optInt(clubObj, "id");
        club.name = optString(clubObj, "title");
        club.state = optString(clubObj, "state");
        club.city = optString(clubObj, "city");
        club.zip = optString(clubObj, "zip");
        club.street1 = optString(clubObj, "street1");
        club.street2 = optString(clubObj, "street2");
        club.phone = optString(clubObj, "phone");
        club.description = optString(clubObj, "description");
        club.image = optString(clubObj, "image");
        club.isOwner = optInt(clubObj, "owner") == 1;
        club.push = optInt(clubObj, "push") == 1;
        club.location = optString(clubObj, "location");
        club.privateFlag = optInt(clubObj, "private");
        club.latitude = optDouble(clubObj, "latt");
        club.longitude = optDouble(clubObj, "long");
        club.status = optString(clubObj, "status");
        club.isMember = optInt(clubObj, "member") == 1;
        club.quantity = optInt(clubObj, "quantity");
        club.meeting_place = optString(clubObj, "meeting_place");
        club.meeting_time = optString(clubObj, "meeting_time");
        club.promo_code = optString(clubObj, "promo_code");
        club.store_id = optInt(clubObj, "store_id");

        club.org_contact_email = optString(clubObj, "org_contact_email");
        club.org_contact_phone = optString(clubObj, "org_contact_phone");
        club.org_contact_website = optString(clubObj, "org_contact_website");

        // Catches every exception, so a malformed entry stops the loop and keeps the sub-clubs
        // read before it. toSubClub never returns null for an array object, so no nulls are added.
        if (clubObj.has("subclubs")) {
            club.subClubs = new ArrayList<>();
            try {
                JSONArray subClubs = clubObj.getJSONArray("subclubs");
                for (int i = 0; i < subClubs.length(); i++) {
                    SubClub subClub = toSubClub(subClubs.getJSONObject(i));
                    club.subClubs.add(subClub);
                }
            } catch (Exception je) {
                Logger.logError(LOG_TAG, "subClubs parse error");
            }
        }
        // A club gives only the chat id and a chat type of 1; the rest of the Chat keeps its
        // defaults.
        if (clubObj.has("chat_id")) {
            club.chat = new Chat();
            club.chat.id = optInt(clubObj, "chat_id");
            club.chat.chatType = 1;
        }

        // Admins read before a failing entry are still attached, because the list is assigned
        // after the try block.
        if (clubObj.has("admins") && !clubObj.isNull("admins")) {
            ArrayList<User> club_admins = new ArrayList<>();
            try {
                JSONArray responseData = clubObj.getJSONArray("admins");
                for (int j = 0; j < responseData.length(); j++) {
                    club_admins.add(toUser(responseData.getJSONObject(j)));
                }
            } catch (Exception je) {
                Logger.logError(LOG_TAG, "Admins parse error");
            }
            club.admins = club_admins;

        }

        club.updated_at = optLong(clubObj, "updatetime");
        club.created_at = optLong(clubObj, "createtime");

        return club;
    }

    /**
     * Maps one points record; the ids and datetime are -1 when their keys are missing.
     */
    public static Point toPoint(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Point point = new Point();
        point.id = optInt(jsonObject, "id");
        point.user_id = optLong(jsonObject, "user_id");
        point.club_id = optLong(jsonObject, "club_id");
        point.event_id = optLong(jsonObject, "event_id");
        point.action = optInt(jsonObject, "action");
        point.points = optInt(jsonObject, "points");
        point.description = optString(jsonObject, "description");
        point.datetime = optLong(jsonObject, "datetime");
        return point;
    }

    /**
     * Maps one sub-club; isMember is true only for the value 1, and parentId is -1 without a
     * "parent" key.
     */
    public static SubClub toSubClub(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SubClub subClub = new SubClub();
        subClub.id = optInt(jsonObject, "id");
        subClub.title = optString(jsonObject, "title");
        subClub.isMember = optInt(jsonObject, "member") == 1;
        subClub.parentId = optLong(jsonObject, "parent");
        return subClub;
    }

    /**
     * Maps a merchant object. The location list is created only when both coordinates are
     * non-zero.
     */
    public static Merchant toMerchant(JSONObject merchantObject) {
        if (merchantObject == null) {
            return null;
        }
        Merchant merchant = new Merchant();
        merchant.id = optInt(merchantObject, "id");
        merchant.name = optString(merchantObject, "name");
        merchant.barname = optString(merchantObject, "barname");
        merchant.email = optString(merchantObject, "email");
        merchant.description = optString(merchantObject, "description");
        merchant.activation_key = optString(merchantObject, "activation_key");
        merchant.status = optString(merchantObject, "status");
        merchant.city = optString(merchantObject, "city");
        merchant.state = optString(merchantObject, "state");
        merchant.merchant_code = optString(merchantObject, "merchant_code");
        merchant.street = optString(merchantObject, "street");
        merchant.zip = optString(merchantObject, "zip");
        merchant.phone = optString(merchantObject, "phone");
        merchant.club_id = optInt(merchantObject, "club_id");
        merchant.club_title = optString(merchantObject, "club_title");
        merchant.updated_at = optLong(merchantObject, "updatetime");
        merchant.created_at = optLong(merchantObject, "createtime");

        // optDouble returns 0 for a missing value, so a merchant without coordinates gets no
        // location list. One at exactly 0 latitude or longitude is handled the same way.
        double latitude = optDouble(merchantObject, "latt");
        double longitude = optDouble(merchantObject, "long");
        if (latitude != 0 && longitude != 0) {
            merchant.locationGoogleAPIs = new ArrayList<>();
            merchant.locationGoogleAPIs.add(new LocationGoogleAPI(latitude, longitude));
        }
        return merchant;

    }

    /**
     * Maps a transaction object. The money fields become BigDecimal through the double's text
     * form, so a missing price reads as 0 and becomes 0.0.
     */
    public static Transaction toTransaction(JSONObject transactionObj) {
        if (transactionObj == null) {
            return null;
        }
        Transaction transaction = new Transaction();
        transaction.id = optInt(transactionObj, "id");
        transaction.product_name_id = optInt(transactionObj, "product_name_id");
        transaction.name = optString(transactionObj, "name");
        transaction.currencyType = optString(transactionObj, "currencyType");
        transaction.transactionId = optString(transactionObj, "transactionId");
        transaction.user_service_email = optString(transactionObj, "user_service_email");
        transaction.service = optString(transactionObj, "service");
        transaction.tax = BigDecimal.valueOf(optDouble(transactionObj, "tax"));
        transaction.merchantName = optString(transactionObj, "merchant");
        transaction.description = optString(transactionObj, "description");
        transaction.totalPrice = BigDecimal.valueOf(optDouble(transactionObj, "totalPrice"));
        transaction.universal = BigDecimal.valueOf(optDouble(transactionObj, "universal"));
        transaction.unitPrice = BigDecimal.valueOf(optDouble(transactionObj, "unitPrice"));
        transaction.quantity = optInt(transactionObj, "quantity");
        transaction.productId = optString(transactionObj, "productId");
        transaction.left = optInt(transactionObj, "left");
        transaction.updated_at = optLong(transactionObj, "updatetime");
        transaction.created_at = optLong(transactionObj, "createtime");
        transaction.experation_date = optInt(transactionObj, "experation_date");
        // When "createtime" is missing (-1), "created_at" is tried instead. If both are missing,
        // -1 remains.
        if (transaction.created_at == -1) transaction.created_at = optLong(transactionObj, "created_at");
        transaction.voucher_id = optInt(transactionObj, "voucher_id");
        // for_user is null without a nested object. for_users is created only when the array key
        // is present and non-null, and non-object entries are logged and skipped.
        transaction.for_user = toUser(optObject(transactionObj, "for_user"));
        if (transactionObj.has("for_users") && !transactionObj.isNull("for_users")) {
            transaction.for_users = new ArrayList<>();
            JSONArray forUsersArray = optArray(transactionObj, "for_users");
            for (int i = 0; i < forUsersArray.length(); i++) {
                try {
                    User user = toUser(forUsersArray.getJSONObject(i));
                    if (user != null) {
                        transaction.for_users.add(user);
                    }
                } catch (JSONException e) {
                    Logger.logError(LOG_TAG, e.getMessage());
                }
            }
        }
        return transaction;
    }

    /**
     * price and price_without_tips default to 0, while the integer fields default to -1.
     */
    public static Drink toDrink(JSONObject itemObj) {
        if (itemObj == null) {
            return null;
        }
        Drink item = new Drink();
        item.id = optInt(itemObj, "id");
        item.name = optString(itemObj, "name");
        item.system = optString(itemObj, "system");
        item.price = optDouble(itemObj, "price");
        item.type = optInt(itemObj, "type");
        item.expires = optInt(itemObj, "expires");
        item.special = optString(itemObj, "special");
        item.tip = optInt(itemObj, "tip");
        item.price_without_tips = optDouble(itemObj, "price_without_tips");
        return item;
    }

    /**
     * Reports whether the server accepted the email as unique: data equal to 1 gives true and any
     * other number gives false. An HTML error page throws APIError first. The error member is
     * examined only when "data" is absent, and for an alert its "error_description" is preferred
     * as the message. A JSON failure, such as non-numeric data, yields false.
     */
    public static boolean parseCheckEmail(String response)
            throws APIError {
        String message = extractServerMessage(response);
        if (message != null) {
            throw new APIError("Server error: " + message);
        }

        boolean isUniqueEmail = false;
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                long data = responseObject.getInt("data");
                if (data == 1) {
                    isUniqueEmail = true;
                } else {
                    isUniqueEmail = false;
                }
            } else {

                String errorType = getErrorType(responseObject);
                if (responseObject.has("error")) {
                    String errorMsg = responseObject.getString("error");
                    Logger.logError(LOG_TAG, "parseCheckEmailResponse Error Message = " + errorMsg);
                    if ("alert".equals(errorType)) {
                        errorMsg = responseObject.has("error_description")
                            ? responseObject.getString("error_description") : errorMsg;
                        throw new APIErrorAlert(errorMsg);
                    } else {
                        throw new APIError(errorMsg);
                    }
                }


            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }

        return isUniqueEmail;
    }

    /**
     * Stores the access and refresh tokens through AppPrefs as soon as they are read, before any
     * error member is checked. A response with both tokens and an error still saves them and then
     * throws. When nothing is thrown but no access token was found, the method ends in APIError,
     * so a JSON failure is reported that way too.
     */
    public static String parseAndSaveToken(Context ctx, String response)
            throws APIError {
        String authToken = null, refreshToken = null;

        String message = extractServerMessage(response);
        if (message != null) {
            throw new APIError("Server error: " + message);
        }
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONObject data = responseObject.getJSONObject("data");
                if (data.has("access_token")) {
                    authToken = data.getString("access_token");
                    AppPrefs.setAuthToken(ctx, authToken);
                }
                if (data.has("refresh_token")) {
                    refreshToken = data.getString("refresh_token");
                    AppPrefs.setRefreshToken(ctx, refreshToken);
                }
            }
            String errorType = getErrorType(responseObject);
            if (responseObject.has("error")) {
                String errorMsg = responseObject.getString("error");
                String error_description = null;
                if (responseObject.has("error_description")) {
                    error_description = responseObject.getString("error_description");
                }
                Logger.logError(LOG_TAG, "parseAndSaveAuthResponse Error Message = " + errorMsg);
                // The equals test here is case-sensitive, while getErrorType matches "Access
                // denied" in any case; either route leads to the alert. The alert carries
                // error_description when that is not blank, otherwise the error text.
                if ("alert".equals(errorType) || "Access denied".equals(errorMsg)) {
                    if (error_description != null && error_description.trim().length() > 0) {
                        throw new APIErrorAlert(error_description);
                    } else {
                        throw new APIErrorAlert(errorMsg);
                    }
                } else {
                    throw new APIError(errorMsg);
                }
            }
        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
            Logger.logException(e);
        }
        if (authToken == null) {
            throw new APIError("Token is NULL");
        }
        return authToken;
    }

    /**
     * Extracts the text of the message paragraph from an HTML error page, or null if there is none.
     */
    public static String extractServerMessage(String response) {
        // For <p class="message">Down for upkeep</p> the result is "Down for upkeep". An empty
        // paragraph gives "", and a missing closing tag gives null. Only the first such paragraph
        // is read.
        if (response == null) return null;
        final String msgId = "<p class=\"message\">";
        final String msgEndId = "</p>";
        String msg = null;
        int index = response.indexOf(msgId);
        if (index > -1) {
            index += msgId.length();
            int indexEnd = response.indexOf(msgEndId, index);
            // indexOf from index returns either a position at or after index or -1, so this test
            // only rules out a missing closing tag.
            if (indexEnd >= index) {
                msg = response.substring(index, indexEnd);
            }
        }
        return msg;
    }

    /**
     * Each array element wraps the notification in its own "data" member, which is read as text
     * and parsed again as JSON; id and status are then taken from the element itself. Elements
     * without data are skipped. Malformed inner JSON stops the loop but keeps the notifications
     * already added. No error member is checked.
     */
    public static ArrayList<Notification> parseNotifications(String response) {
        ArrayList<Notification> notifications = new ArrayList();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data") && !responseObject.isNull("data")) {

                JSONArray responseData = responseObject.getJSONArray("data");
                for (int j = 0; j < responseData.length(); j++) {
                    JSONObject jsonObj = responseData.getJSONObject(j);

                    Notification NotificationObj = null;
                    // getString returns a string value as is and an embedded object as its JSON
                    // text, so both forms parse in the next step.
                    if (jsonObj.has("data") && !jsonObj.isNull("data")) {
                        String notificationDataStr = jsonObj.getString("data");
                        NotificationObj = toNotification(new JSONObject(notificationDataStr));
                        if (NotificationObj != null) notifications.add(NotificationObj);
                    }
                    // The id and status are set after the object was added to the list. This works
                    // because the list holds the same reference.
                    if (NotificationObj != null) {
                        NotificationObj.id = optLong(jsonObj, "id");
                        NotificationObj.status = optInt(jsonObj, "status");
                    }

                }
            }

        } catch (JSONException je) {

            Logger.logError(LOG_TAG, "Json parser error: " + je.getMessage());
            Logger.logException(je);
        }
        return notifications;
    }

    /**
     * Reads the compact push layout: "m" into message, "t" into type, "time" into created_at, and
     * the nested "p" object into the target fields. fromBundle reads the same layout from Bundle
     * strings and also reads available_points.
     */
    public static Notification toNotification(JSONObject jsonObj) {
        Notification notification = new Notification();
        notification.message = optString(jsonObj, "m");
        notification.header = optString(jsonObj, "header");
        // Replaces each occurrence of a fixed word in the header with its apostrophe form. A
        // missing header stays null.
        if (notification.header != null) notification.header = notification.header.replace("Surfbites", "Surfbite's");
        notification.type = optInt(jsonObj, "t");
        notification.created_at = optLong(jsonObj, "time");

        JSONObject dataObj = optObject(jsonObj, "p");
        if (dataObj != null) {

            notification.clubName = optString(dataObj, "n");
            notification.chat_id = optInt(dataObj, "chat");
            notification.parentObjectId = optInt(dataObj, "id");
            notification.club_id = optInt(dataObj, "club_id");

            notification.sender_id = optInt(dataObj, "s");

            notification.points = optInt(dataObj, "points");
            notification.you = optInt(dataObj, "y");
            // How "type" is read depends on the outer type. Above 5 it is stored as the int
            // chat_type; otherwise it is stored as the text game_type. For t = 6 and type 2,
            // chat_type becomes 2. A missing t (-1) takes the game_type branch.
            if (notification.type > 5) {
                notification.chat_type = optInt(dataObj, "type");
            } else {
                notification.game_type = optString(dataObj, "type");

            }
            notification.channel_name = optString(dataObj, "channel_name");
        }
        return notification;
    }

    /**
     * Builds a Notification from push extras, where every value arrives as a string. Numbers are
     * parsed with Integer and Long parsing, and a bad value is logged and leaves the field at its
     * default. The "p" string is parsed as a JSON object; when that fails, every field that
     * depends on it keeps its default.
     */
    public static Notification fromBundle(Bundle data) {
        Notification notification = new Notification();
        notification.message = data.getString("m");
        notification.header = data.getString("header");
        if (notification.header != null) notification.header = notification.header.replace("Surfbites", "Surfbite's");
        String typeStr = data.getString("t");
        if (typeStr != null && typeStr.length() > 0) {
            try {
                notification.type = Integer.parseInt(typeStr);
            } catch (NumberFormatException nfe) {
                Logger.logException(nfe);
            }
        }


        typeStr = data.getString("time");
        if (typeStr != null && typeStr.length() > 0) {
            try {
                notification.created_at = Long.parseLong(typeStr);
            } catch (NumberFormatException nfe) {
                Logger.logException(nfe);
            }

        }

        typeStr = data.getString("p");

        // The "p" extra is fetched again from the Bundle for parsing; a null value skips every
        // field that depends on it.
        if (typeStr != null) {
            try {
                JSONObject dataObj = new JSONObject(data.getString("p"));
                notification.clubName = optString(dataObj, "n");
                notification.chat_id = optInt(dataObj, "chat");
                notification.parentObjectId = optInt(dataObj, "id");
                notification.club_id = optInt(dataObj, "club_id");
                notification.sender_id = optInt(dataObj, "s");
                notification.points = optInt(dataObj, "points");
                notification.available_points = optInt(dataObj, "available_points");
                notification.you = optInt(dataObj, "y");

                // Uses the same type-dependent split as toNotification: above 5 gives chat_type,
                // otherwise game_type.
                if (notification.type > 5) {
                    notification.chat_type = optInt(dataObj, "type");
                } else {
                    notification.game_type = optString(dataObj, "type");

                }
                notification.channel_name = optString(dataObj, "channel_name");
            } catch (JSONException je) {
                Logger.logException(je);
            }

        }

        return notification;
    }

    /**
     * Builds a Location for each element of the "data" member of an already parsed object. A
     * JSONException stops the loop and returns the locations built before it. A null object or a
     * missing "data" gives an empty list. Unlike parseLocation, this also reads menu_hours.
     */
    public static ArrayList<Location> toLocations(JSONObject jsonObject) {
        ArrayList<Location> locations = new ArrayList<>();

        // parse and return a list
        try {
            if (jsonObject != null && jsonObject.has("data")) {
                JSONArray responseData = optArray(jsonObject, "data");
                for (int j = 0; j < responseData.length(); j++) {
                    JSONObject obj = responseData.getJSONObject(j);
                    Location location = new Location();
                    location.id = optLong(obj, "id");
                    location.name = optString(obj, "name");
                    location.state = optString(obj, "state");
                    location.city = optString(obj, "city");
                    location.street1 = optString(obj, "street1");
                    location.street2 = optString(obj, "street2");
                    location.zip = optString(obj, "zip");
                    location.phone = optString(obj, "phone");
                    location.latitude = optDouble(obj, "latt");
                    location.longitude = optDouble(obj, "long");
                    location.email = optString(obj, "email");
                    location.isMenuAvailable = optInt(obj, "menu_exist") == 1;
                    location.manager = optString(obj, "manager");
                    location.manager_email = optString(obj, "manager_email");
                    location.isOpened = optInt(obj, "opened") == 1;
                    location.store_number = optInt(obj, "store_number");
                    location.hours = optString(obj, "hours");
                    // hours is expected as two times joined by " - ". For "9:00 - 17:00",
                    // minWorkingTime comes from "9:00" and maxWorkingTime from "17:00", both
                    // through DateUtils.parseTime. Without the separator the second index is out
                    // of range, and the exception is logged after minWorkingTime was already set.
                    if (location.hours != null && location.hours.length() > 0) {
                        try {
                            String[] workingHours = location.hours.split(" - ");
                            location.minWorkingTime = DateUtils.parseTime(workingHours[0]);
                            location.maxWorkingTime = DateUtils.parseTime(workingHours[1]);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }
                    location.menu_hours = optString(obj, "menu_hours");
                    location.pickup_time = optString(obj, "default_pickup_time");
                    location.latest_pickup_time = optString(obj, "latest_pickup_time");

                    location.taxRate = optDouble(obj, "taxrate");
                    // A nested club object goes through toClub; an absent or null club leaves
                    // location.club unset.
                    if (obj.has("club") && !obj.isNull("club")) {
                        location.club = toClub(obj.getJSONObject("club"));
                    }
                    locations.add(location);
                }
            }
        } catch (JSONException je) {
            Logger.logError(LOG_TAG, "parseLocation error: " + je.getMessage());
            Logger.logException(je);
        }

        return locations;
    }

    /**
     * Reads location fields from the top level of the given text, not from a "data" member, which
     * is why parseOrder can hand it the nested "location" value. Never returns null. A JSON
     * failure returns the fields read so far.
     */
    public static Location parseLocation(String response) {
        Location location = new Location();

        try {
            JSONObject responseObject = new JSONObject(response);

            location.id = optLong(responseObject, "id");
            location.name = optString(responseObject, "name");
            location.state = optString(responseObject, "state");
            location.city = optString(responseObject, "city");
            location.street1 = optString(responseObject, "street1");
            location.street2 = optString(responseObject, "street2");
            location.zip = optString(responseObject, "zip");
            location.phone = optString(responseObject, "phone");
            location.latitude = optDouble(responseObject, "latt");
            location.longitude = optDouble(responseObject, "long");
            location.email = optString(responseObject, "email");
            location.isMenuAvailable = optInt(responseObject, "menu_exist") == 1;
            location.manager = optString(responseObject, "manager");
            location.manager_email = optString(responseObject, "manager_email");
            location.isOpened = optInt(responseObject, "opened") == 1;
            location.store_number = optInt(responseObject, "store_number");
            location.hours = optString(responseObject, "hours");
            // Uses the same " - " split as toLocations, with the same partial result when the
            // separator is missing.
            if (location.hours != null && location.hours.length() > 0) {
                try {
                    String[] workingHours = location.hours.split(" - ");
                    location.minWorkingTime = DateUtils.parseTime(workingHours[0]);
                    location.maxWorkingTime = DateUtils.parseTime(workingHours[1]);
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
            location.pickup_time = optString(responseObject, "default_pickup_time");
            location.latest_pickup_time = optString(responseObject, "latest_pickup_time");

            location.taxRate = optDouble(responseObject, "taxrate");
            if (responseObject.has("club") && !responseObject.isNull("club")) {
                location.club = toClub(responseObject.getJSONObject("club"));
            }

        } catch (JSONException je) {
            Logger.logError(LOG_TAG, "parseLocation error: " + je.getMessage());
            Logger.logException(je);
        }

        return location;
    }

    /**
     * Builds one Report per "data" element. A null response gives an empty list, and a JSON
     * failure gives the reports read so far.
     */
    public static ArrayList<Report> parseReports(String response) {
        ArrayList<Report> locations = new ArrayList<>();

        // parse and return a list
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data")) {
                    JSONArray responseData = optArray(responseObject, "data");
                    for (int j = 0; j < responseData.length(); j++) {
                        JSONObject obj = responseData.getJSONObject(j);
                        Report location = new Report();

                        location.id = optLong(obj, "id");
                        location.type = optString(obj, "type");
                        location.state = optString(obj, "state");
                        location.location = optString(obj, "location");
                        location.source = optString(obj, "source");
                        location.report_source_id = optLong(obj, "report_source_id");
                        location.guid = optString(obj, "guid");
                        location.title = optString(obj, "title");
                        location.message = optString(obj, "message");
                        location.publish_date = optLong(obj, "publish_date");
                        location.created_at = optLong(obj, "createtime");
                        location.link = optString(obj, "link");


                        location.lower_snow_depth = optString(obj, "lower_snow_depth");
                        location.upper_snow_depth = optString(obj, "upper_snow_depth");
                        location.report_date = optLong(obj, "report_date");
                        location.last_snow_date = optLong(obj, "last_snow_date");
                        locations.add(location);
                    }
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseLocation error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        return locations;
    }

    /**
     * Returns null unless "data" is an object. getJSONObject throws for any other value, and that
     * exception is logged.
     */
    public static MenuItemSuggestion parseSuggestion(String response) {
        MenuItemSuggestion suggestion = null;

        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data") && responseObject.getJSONObject("data") != null) {
                    JSONObject obj = optObject(responseObject, "data");
                    suggestion = new MenuItemSuggestion();
                    suggestion.name = optString(obj, "name");
                    suggestion.image = optString(obj, "image");
                    suggestion.category_id = optInt(obj, "category_id");
                    suggestion.item_id = optInt(obj, "item_id");
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseSuggestion error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        return suggestion;
    }

    /**
     * Returns 0 for null or unparseable text, but -1 when "data" is missing, null or not a number,
     * because optInt's default then replaces the initial 0. {"data":88} gives 88.
     */
    public static int parseOrderId(String response) {
        int orderId = 0;

        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);

                orderId = optInt(responseObject, "data");

            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseOrderID error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        return orderId;
    }


    /**
     * Each order's "items" is read as text and parsed again by parseOrderItems as a JSON array. A
     * JSONException stops the loop and keeps the orders read before it.
     */
    public static ArrayList<MenuOrder> parseOrders(String response) {
        ArrayList<MenuOrder> orders = new ArrayList<>();

        // parse and return a list
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data")) {
                    JSONArray responseData = optArray(responseObject, "data");
                    for (int j = 0; j < responseData.length(); j++) {
                        JSONObject obj = responseData.getJSONObject(j);

                        // The store id goes into the MenuOrder constructor rather than a setter.
                        MenuOrder order = new MenuOrder(optInt(obj, "store_id"));
                        order.id = optLong(obj, "id");
                        order.setImage(optString(obj, "image"));
                        order.setName(optString(obj, "name"));
                        order.setFirstName(optString(obj, "first_name"));
                        order.setLastName(optString(obj, "last_name"));
                        order.setStatus(optString(obj, "status"));
                        order.setLocationName(optString(obj, "location_name"));
                        order.created_at = optLong(obj, "createtime");
                        order.updated_at = optLong(obj, "updatetime");
                        order.setAdditionalInfo(optString(obj, "additional_info"));
                        if (obj.has("items") && !obj.isNull("items")) {
                            order.setOrderItems(parseOrderItems(optString(obj, "items")));
                        }
                        orders.add(order);
                    }
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseOrders error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        return orders;
    }

    /**
     * Unpacks an encrypted configuration object. The "object" and "checksum" fields of "data" are
     * copied as received. The object is then decrypted with CryptoUtil and accepted only when
     * CryptoUtil.sha1Hex of the decoded text equals the checksum. Only then are login_id and
     * trans_key trimmed into place, the customer profile parsed and the static validation mode
     * updated. A mismatch, or any failure inside decryption or parsing, is logged and leaves just
     * object and checksum set.
     */
    public static AuthorizeInfo parseAuthorizeInfo(String response) {
        AuthorizeInfo authInfo = new AuthorizeInfo();

        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data")) {
                    JSONObject obj = optObject(responseObject, "data");

                    if (obj.has("object")) authInfo.object = optString(obj, "object");

                    if (obj.has("checksum")) authInfo.checksum = optString(obj, "checksum");

                }

                try {
                    byte[] rawDecodedData = CryptoUtil.decryptAes(authInfo.object);
                    String jsonContent = new String(rawDecodedData);
                    String expectedChecksum = CryptoUtil.sha1Hex(jsonContent);
                    if (expectedChecksum.equals(authInfo.checksum)) {
                        JSONObject jsonData = new JSONObject(jsonContent);

                        authInfo.login_id = optString(jsonData, "login_id");
                        if (authInfo.login_id != null) authInfo.login_id = authInfo.login_id.trim();
                        authInfo.trans_key = optString(jsonData, "trans_key");
                        if (authInfo.trans_key != null) authInfo.trans_key = authInfo.trans_key.trim();
                        authInfo.sandbox = optString(jsonData, "sandbox");
                        // AUTH_VALIDATION_MODE is static and shared. A sandbox value of "0" sets
                        // it to "liveMode", and any other value, including a missing one, resets
                        // it to null. The last verified response decides it for every later
                        // reader.
                        AuthorizeInfo.AUTH_VALIDATION_MODE = "0".equals(authInfo.sandbox) ? "liveMode" : null;
                        authInfo.customerProfile = parseCustomerProfile(optString(jsonData, "customer_profile"));
                    } else {
                        Logger.logError(LOG_TAG, "AuthorizeInfo checkSum does not match");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseOrders error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        return authInfo;
    }

    /**
     * Returns null for null or unparseable text. paymentProfiles is created only when
     * "payment_profiles" holds a non-null value. A bad entry ends the loop, and the profile is
     * returned with the entries added so far.
     */
    public static AuthorizeCustomerProfile parseCustomerProfile(String response) {
        AuthorizeCustomerProfile customerProfile = null;

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                customerProfile = new AuthorizeCustomerProfile();
                customerProfile.merchantCustomerId = optString(json, "merchantCustomerId");
                customerProfile.description = optString(json, "description");
                customerProfile.email = optString(json, "email");
                customerProfile.customerProfileId = optString(json, "customerProfileId");


                if (json.has("payment_profiles") && !json.isNull("payment_profiles")) {
                    JSONArray responseData = optArray(json, "payment_profiles");
                    customerProfile.paymentProfiles = new ArrayList<>();
                    for (int j = 0; j < responseData.length(); j++) {
                        AuthorizePaymentProfile paymentProfile = new AuthorizePaymentProfile();
                        JSONObject obj = responseData.getJSONObject(j);
                        paymentProfile.customerPaymentProfileId = optString(obj, "customerPaymentProfileId");
                        paymentProfile.payment_cardNumber = optString(obj, "payment_cardNumber");
                        paymentProfile.payment_expirationDate = optString(obj, "payment_expirationDate");
                        paymentProfile.billing_firstName = optString(obj, "billing_firstName");
                        paymentProfile.billing_lastName = optString(obj, "billing_lastName");
                        paymentProfile.billing_company = optString(obj, "billing_company");
                        paymentProfile.billing_address = optString(obj, "billing_address");
                        paymentProfile.billing_city = optString(obj, "billing_city");
                        paymentProfile.billing_state = optString(obj, "billing_state");
                        paymentProfile.billing_zip = optString(obj, "billing_zip");
                        paymentProfile.billing_country = optString(obj, "billing_country");
                        paymentProfile.billing_phoneNumber = optString(obj, "billing_phoneNumber");
                        paymentProfile.billing_faxNumber = optString(obj, "billing_faxNumber");
                        paymentProfile.payment_holderName = optString(obj, "payment_holderName");

                        customerProfile.paymentProfiles.add(paymentProfile);
                    }
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseAuthorizeCustomerProfile error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        return customerProfile;
    }

    /**
     * Builds a single order from "data" and returns null when "data" is absent or null. Items are
     * attached only inside the location branch, so an order without a "location" gets no items
     * even when "items" is present. Attached rewards are parsed from the "rewards" array text.
     */
    public static MenuOrder parseOrder(String response) {
        MenuOrder order = null;

        // parse and return a order
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data") && !responseObject.isNull("data")) {
                    JSONObject obj = responseObject.getJSONObject("data");

                    order = new MenuOrder(optInt(obj, "store_id"));
                    order.id = optLong(obj, "id");
                    order.setImage(optString(obj, "image"));
                    order.setFirstName(optString(obj, "first_name"));
                    order.setLastName(optString(obj, "last_name"));
                    order.setStatus(optString(obj, "status"));
                    order.setLocationName(optString(obj, "location_name"));
                    order.created_at = optLong(obj, "createtime");
                    order.updated_at = optLong(obj, "updatetime");
                    Calendar calendar = Calendar.getInstance();
                    // updatetime is in seconds and is multiplied by 1000 to get milliseconds, so
                    // 1000 becomes 1,000,000 ms. A missing updatetime reads as -1 and becomes
                    // -1000 ms.
                    calendar.setTimeInMillis(order.updated_at * 1000);
                    order.setOrderTime(DateUtils.mediumDateTimeFormat.format(calendar.getTime()));
                    order.setPickupTime(optString(obj, "pickup_time"));
                    order.setLatestPickupTime(optString(obj, "latest_pickup_time"));
                    order.setConfirmationNumber(optString(obj, "confirmation_number"));
                    order.setAdditionalInfo(optString(obj, "additional_info"));
                    if (obj.has("location") && !obj.isNull("location")) {
                        // The location arrives as an embedded object, and optString hands its JSON
                        // text to parseLocation, which reads fields at its top level. The tax rate
                        // is 0 when the location has none.
                        Location orderLocation = parseLocation(optString(obj, "location"));
                        if (orderLocation != null) order.setTaxes(orderLocation.taxRate);
                        order.setLocationAddress(orderLocation.getLocationAddress());
                        if (obj.has("items") && !obj.isNull("items")) {
                            order.setOrderItems(parseOrderItems(optString(obj, "items")));
                        }
                    }
                    if (obj.has("rewards") && !obj.isNull("rewards")) {
                        String attachedRewardsJsonStr = optString(obj, "rewards");
                        order.setAttachedRewardsList(parseVoucherArray(attachedRewardsJsonStr));
                    }

                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseOrders error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        return order;
    }

    /**
     * Returns the groups sorted by MenuGroup's natural order rather than in response order. A JSON
     * failure keeps the groups read so far, and they are sorted too.
     */
    public static ArrayList<MenuGroup> parseMenuGroups(String response) {
        ArrayList<MenuGroup> menuGroups = new ArrayList<>();

        // parse and return a list
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data")) {
                    JSONArray responseData = optArray(responseObject, "data");
                    for (int j = 0; j < responseData.length(); j++) {
                        JSONObject obj = responseData.getJSONObject(j);
                        MenuGroup menuGroup = new MenuGroup();
                        menuGroup.id = optLong(obj, "id");
                        menuGroup.setName(optString(obj, "name"));
                        menuGroup.setImage(optString(obj, "image"));
                        menuGroup.setStoreId(optInt(obj, "store_id"));
                        menuGroup.setStatus(optInt(obj, "status"));
                        menuGroup.setSubcategories(optInt(obj, "subcategories"));
                        menuGroup.setSortOrder(optInt(obj, "sort_order"));

                        menuGroups.add(menuGroup);
                    }
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseMenuGroups error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        if (menuGroups.size() > 1) Collections.sort(menuGroups);
        return menuGroups;
    }

    /**
     * Every item gets the caller's itemType and a local order index of -1, and its option groups
     * are parsed from their array text. The list is then sorted by MenuItem's natural order.
     */
    public static ArrayList<MenuItem> parseMenuItems(String response, int itemType) {
        ArrayList<MenuItem> items = new ArrayList<>();

        // parse and return a list
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data")) {
                    JSONArray responseData = optArray(responseObject, "data");
                    for (int j = 0; j < responseData.length(); j++) {
                        JSONObject obj = responseData.getJSONObject(j);
                        MenuItem menuItem = new MenuItem();
                        menuItem.id = optLong(obj, "id");
                        menuItem.setName(optString(obj, "name"));
                        menuItem.setImage(optString(obj, "image"));
                        menuItem.setGroupId(optInt(obj, "group"));
                        menuItem.setStoreId(optInt(obj, "store_id"));
                        menuItem.setStatus(optInt(obj, "status"));
                        menuItem.setPriceType(optInt(obj, "price_type"));
                        menuItem.setSortOrder(optInt(obj, "sort_order"));
                        menuItem.setMinNumber(optInt(obj, "min_number"));
                        menuItem.setMaxNumber(optInt(obj, "max_number"));
                        menuItem.setCalories(optString(obj, "calories"));
                        menuItem.setPrice(optDouble(obj, "price"));
                        menuItem.setDescription(optString(obj, "description"));
                        menuItem.setItemType(itemType);
                        if (obj.has("option_groups") && !obj.isNull("option_groups")) {
                            menuItem.setOptionGroups(parseOptionGroups(optString(obj, "option_groups")));
                        }
                        menuItem.setLocalOrderIndex(-1);
                        items.add(menuItem);
                    }
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseMenuItems error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        if (items.size() > 1) Collections.sort(items);
        return items;
    }

    /**
     * Takes a bare JSON array. Unlike parseMenuItems, each item keeps its own item_type and
     * quantity from the response, and the list stays in response order.
     */
    public static ArrayList<MenuItem> parseOrderItems(String response) {
        ArrayList<MenuItem> items = new ArrayList<>();

        // parse and return a list
        if (response != null) {
            try {
                JSONArray responseArray = new JSONArray(response);
                for (int j = 0; j < responseArray.length(); j++) {
                    JSONObject obj = responseArray.getJSONObject(j);
                    MenuItem menuItem = new MenuItem();
                    menuItem.id = optLong(obj, "id");
                    menuItem.setName(optString(obj, "name"));
                    menuItem.setImage(optString(obj, "image"));
                    menuItem.setGroupId(optInt(obj, "group"));
                    menuItem.setStoreId(optInt(obj, "store_id"));
                    menuItem.setStatus(optInt(obj, "status"));
                    menuItem.setPriceType(optInt(obj, "price_type"));
                    menuItem.setSortOrder(optInt(obj, "sort_order"));
                    menuItem.setPrice(optDouble(obj, "price"));
                    menuItem.setQuantity(optInt(obj, "quantity"));
                    menuItem.setMinNumber(optInt(obj, "min_number"));
                    menuItem.setMaxNumber(optInt(obj, "max_number"));
                    menuItem.setCalories(optString(obj, "calories"));
                    menuItem.setDescription(optString(obj, "description"));
                    menuItem.setItemType((optInt(obj, "item_type")));
                    if (obj.has("option_groups") && !obj.isNull("option_groups")) {
                        menuItem.setOptionGroups(parseOptionGroups(optString(obj, "option_groups")));
                    }
                    menuItem.setLocalOrderIndex(-1);
                    items.add(menuItem);
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseMenuItems error: " + je.getMessage());
                Logger.logException(je);
            }
        }

        return items;
    }

    /**
     * Reads one item from "data" with the caller's itemType and a starting quantity of 1. The
     * result is null when "data" is absent, null or unreadable.
     */
    public static MenuItem parseMenuItem(String response, int itemType) {
        MenuItem menuItem = null;

        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data") && !responseObject.isNull("data")) {
                    JSONObject obj = responseObject.getJSONObject("data");
                    menuItem = new MenuItem();
                    menuItem.id = optLong(obj, "id");
                    menuItem.setName(optString(obj, "name"));
                    menuItem.setImage(optString(obj, "image"));
                    menuItem.setGroupId(optInt(obj, "group"));
                    menuItem.setStoreId(optInt(obj, "store_id"));
                    menuItem.setStatus(optInt(obj, "status"));
                    menuItem.setPriceType(optInt(obj, "price_type"));
                    menuItem.setSortOrder(optInt(obj, "sort_order"));
                    menuItem.setPrice(optDouble(obj, "price"));
                    menuItem.setMinNumber(optInt(obj, "min_number"));
                    menuItem.setMaxNumber(optInt(obj, "max_number"));
                    menuItem.setDescription(optString(obj, "description"));
                    menuItem.setItemType(itemType);
                    if (obj.has("option_groups") && !obj.isNull("option_groups")) {
                        menuItem.setOptionGroups(parseOptionGroups(optString(obj, "option_groups")));
                    }
                    menuItem.setLocalOrderIndex(-1);
                    menuItem.setQuantity(1);
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseMenuItems error: " + je.getMessage());
                Logger.logException(je);
            }
        }

        return menuItem;
    }

    /**
     * Each element is parsed in its own try. A group with a missing or non-numeric "id", read with
     * strict getInt, is logged and skipped while the rest are kept. A response that is not an
     * array gives an empty list.
     */
    public static List<MenuOptionGroup> parseOptionGroups(String response) {
        List<MenuOptionGroup> groups = new ArrayList<>();

        // parse and return a list
        try {
            JSONArray responseArray = new JSONArray(response);
            for (int j = 0; j < responseArray.length(); j++) {
                try {
                    MenuOptionGroup point = new MenuOptionGroup();
                    JSONObject obj = responseArray.getJSONObject(j);
                    point.id = obj.getInt("id");
                    point.setName(optString(obj, "name"));
                    point.setDescription(optString(obj, "description"));
                    point.setDoNotAdd(optInt(obj, "do_not_add"));
                    // option_type is an index into OptionType's declared order: 1 selects
                    // values()[1]. A value outside 0 to length-1 leaves the option type unset.
                    if (obj.has("option_type") && !obj.isNull("option_type") && obj.getInt("option_type") >= 0 && obj.getInt("option_type") < MenuItemOptions.OptionType.values().length) {
                        point.setOptionType(MenuItemOptions.OptionType.values()[obj.getInt("option_type")]);
                    }
                    point.setMultiply(optInt(obj, "multiply"));
                    point.setHalfAllowed(optInt(obj, "half_allowed"));
                    point.setStatus(optInt(obj, "status"));
                    point.setMenuId(optInt(obj, "menu_id"));
                    if (obj.has("options") && !obj.isNull("options")) {
                        point.setOptions(parseOptions(optString(obj, "options")));
                    }

                    // preselect the first option offering more than one choice
                    if (point.getOptions() != null && point.getMultiply() != 1) {
                        for (MenuItemOptions option : point.getOptions()) {
                            if (option.getChoice() > 1) {
                                point.setSelectedOption((int) option.id);
                                break;
                            }
                        }
                    }

                    groups.add(point);
                } catch (JSONException ie) {
                    Logger.logError(LOG_TAG, "MenuOptionGroup error: " + ie.getMessage());
                    Logger.logException(ie);

                }


            }
        } catch (JSONException je) {
            Logger.logError(LOG_TAG, "MenuOptionGroup error: " + je.getMessage());
            Logger.logException(je);
        }
        return groups;
    }

    /**
     * Options start selected exactly when is_included is 1. As in parseOptionGroups, each element
     * is parsed in its own try; here only the element read and the option_type read can throw,
     * since the other fields go through the optX helpers.
     */
    public static ArrayList<MenuItemOptions> parseOptions(String response) {
        ArrayList<MenuItemOptions> options = new ArrayList<>();

        // parse and return a list
        try {
            JSONArray responseArray = new JSONArray(response);
            for (int j = 0; j < responseArray.length(); j++) {
                try {
                    MenuItemOptions point = new MenuItemOptions();
                    JSONObject obj = responseArray.getJSONObject(j);
                    point.id = optInt(obj, "id");
                    point.setName(optString(obj, "name"));
                    if (obj.has("option_type") && !obj.isNull("option_type") && obj.getInt("option_type") >= 0 && obj.getInt("option_type") < MenuItemOptions.OptionType.values().length) {
                        point.setOptionType(MenuItemOptions.OptionType.values()[obj.getInt("option_type")]);
                    }
                    point.setIsIncluded(optInt(obj, "is_included"));
                    point.setSelected(point.getIsIncluded() == 1);
                    point.setLightAllowed(optInt(obj, "light_allowed"));
                    point.setExtraAllowed(optInt(obj, "extra_allowed"));
                    point.setSortOrder(optInt(obj, "sort_order"));
                    // description is set only when present and non-null, so an option without one
                    // keeps its default.
                    if (obj.has("description") && !obj.isNull("description")) {
                        point.setDescription(optString(obj, "description"));
                    }
                    point.setPrice(optDouble(obj, "price"));
                    point.setCanOrderExtra(optInt(obj, "can_order_extra"));
                    point.setExtraPrice(optDouble(obj, "extra_price"));
                    point.setCalories(optString(obj, "calories"));
                    point.setStatus(optInt(obj, "status"));
                    point.setHard(optInt(obj, "hard"));
                    point.setMenuId(optInt(obj, "menu_id"));
                    point.setChoice(optInt(obj, "choice"));
                    options.add(point);
                } catch (JSONException ie) {
                    Logger.logError(LOG_TAG, "parse MenuItemOptions error: " + ie.getMessage());
                    Logger.logException(ie);
                }

            }
        } catch (JSONException je) {
            Logger.logError(LOG_TAG, "parseMenuItemOptions error: " + je.getMessage());
            Logger.logException(je);
        }
        return options;
    }


    /**
     * Collects the "state" text of each element; an element without it contributes null. A null
     * response gives an empty list.
     */
    public static ArrayList<String> parseStates(String response) {
        ArrayList<String> states = new ArrayList<>();
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data")) {
                    JSONArray responseData = optArray(responseObject, "data");
                    for (int j = 0; j < responseData.length(); j++) {
                        states.add(optString(responseData.getJSONObject(j), "state"));
                    }
                }
            } catch (JSONException je) {
                Logger.logError(LOG_TAG, "parseLocation error: " + je.getMessage());
                Logger.logException(je);
            }
        }
        return states;
    }

    /**
     * Returns 0 when "data" is absent or the text is unparseable, but -1 when "data" is null or
     * not a number, through optInt.
     */
    public static int parseIntData(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                return optInt(responseObject, "data");
            }
        } catch (JSONException je) {
            Logger.logError(LOG_TAG, "parseLocation error: " + je.getMessage());
            Logger.logException(je);
        }
        return 0;
    }

    /**
     * Collects the "location" text of each element, with null for elements without it. A failure
     * keeps the names read so far.
     */
    public static ArrayList<String> parseLocationNames(String response) {
        ArrayList<String> locations = new ArrayList<>();

        // parse and return a list
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = optArray(responseObject, "data");
                for (int j = 0; j < responseData.length(); j++) {
                    JSONObject obj = responseData.getJSONObject(j);
                    locations.add(optString(obj, "location"));
                }
            }
        } catch (JSONException je) {
            Logger.logError(LOG_TAG, "parseLocation error: " + je.getMessage());
            Logger.logException(je);
        }

        return locations;
    }

    /**
     * Builds one Resort per element from its "location" and "resort" texts. A failure keeps the
     * resorts read so far.
     */
    public static ArrayList<Resort> parseResorts(String response) {
        ArrayList<Resort> places = new ArrayList<>();

        // parse and return a list
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONArray responseData = optArray(responseObject, "data");
                for (int j = 0; j < responseData.length(); j++) {
                    JSONObject obj = responseData.getJSONObject(j);
                    Resort resort = new Resort();
                    resort.location = optString(obj, "location");
                    resort.resort = optString(obj, "resort");
                    places.add(resort);
                }
            }
        } catch (JSONException je) {
            Logger.logError(LOG_TAG, "parseSkiResortsPlaces error: " + je.getMessage());
            Logger.logException(je);
        }

        return places;
    }

    //--------------------------------------------- helper methods------------------------------------------------------

    private static void checkError(JSONObject response, String methodName) throws APIError {
        // Throws when "error" is present and non-null, after logging it under the caller's name;
        // otherwise it returns without effect. Only an explicit errorType of "alert" gives
        // APIErrorAlert, without the "Access denied" rule of getErrorType.
        String errorType = optString(response, "errorType");
        String errorMsg = optString(response, "error");
        if (errorMsg != null) {
            Logger.logError(LOG_TAG, methodName + " Error Message = " + errorMsg);
            if ("alert".equals(errorType)) {
                throw new APIErrorAlert(errorMsg);
            } else {
                throw new APIError(errorMsg);
            }
        }
    }

    /**
     * Returns null for a null object or key and for an absent or JSON-null value. A value of
     * another type comes back as its text. A failed read is logged and also gives null.
     */
    private static String optString(JSONObject json, String key) {
        String result = null;
        if (json == null || key == null) {
            return result;
        }
        try {
            if (json.has(key) && !json.isNull(key)) {
                result = json.getString(key);
            }

        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
        }

        return result;
    }

    /**
     * -1 marks an absent, null or unreadable value; toTransaction tests for it to fall back to
     * another key.
     */
    private static long optLong(JSONObject json, String key) {
        long result = -1;
        if (json == null || key == null) {
            return result;
        }
        try {
            if (json.has(key) && !json.isNull(key)) {
                result = json.getLong(key);
            }

        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
        }

        return result;
    }

    /**
     * -1 is the shared "no value" marker. Many callers turn it into 0, or compare with 1 for
     * flags, so a missing flag reads as false.
     */
    private static int optInt(JSONObject json, String key) {
        int result = -1;
        if (json == null || key == null) {
            return result;
        }
        try {
            if (json.has(key) && !json.isNull(key)) {
                result = json.getInt(key);
            }

        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
        }

        return result;
    }

    /**
     * Defaults to 0, not -1, which is why toMerchant treats a zero coordinate as missing.
     */
    private static double optDouble(JSONObject json, String key) {
        double result = 0;
        if (json == null || key == null) {
            return result;
        }
        try {
            if (json.has(key) && !json.isNull(key)) {
                result = json.getDouble(key);
            }

        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
        }

        return result;
    }

    /**
     * Gives false when the value is absent, null or unreadable.
     */
    private static boolean optBoolean(JSONObject json, String key) {
        boolean result = false;
        if (json == null || key == null) {
            return result;
        }
        try {
            if (json.has(key) && !json.isNull(key)) {
                result = json.getBoolean(key);
            }

        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
        }

        return result;
    }

    /**
     * Gives null for absent, JSON-null or non-object values, so the toX methods that receive it
     * return null in turn.
     */
    private static JSONObject optObject(JSONObject json, String key) {
        JSONObject result = null;
        if (json == null || key == null) {
            return result;
        }
        try {
            if (json.has(key) && !json.isNull(key)) {
                result = json.getJSONObject(key);
            }

        } catch (JSONException e) {
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
        }

        return result;
    }

    /**
     * Never returns null. An absent key and a value of the wrong type both give a new empty array,
     * so loops over the result run without a null check.
     */
    private static JSONArray optArray(JSONObject json, String key) {
        JSONArray result = new JSONArray();
        if (json == null || key == null) {
            return result;
        }
        try {
            if (json.has(key) && !json.isNull(key)) {
                result = json.getJSONArray(key);
            }

        } catch (JSONException e) {
            result = new JSONArray();
            Logger.logError(LOG_TAG, "Json parser error: " + e.getMessage());
        }

        return result;
    }
}
