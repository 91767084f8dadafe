/*
 * Keeps the app's settings and small cached data in private SharedPreferences files through static
 * methods, with every key but the reward-help flag in one file and that flag in a second file.
 * Most methods open the file by name, read or write one or a few keys, and commit synchronously.
 * The auth token is saved with an expiry one hour ahead and reads as null once that time passes.
 * The saved password goes through encryptPwd and decryptPwd, which get their cipher from
 * pwdCipher, backed by an AES key held in the Android keystore. Notification and per-screen
 * menu-order lists are kept as JSON strings: readers parse the whole list, and writers rebuild it
 * and store it again. Notifications go through JsonUtil, while menu items and the old-user list
 * use Gson.
 */
package com.pelvafen.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.gson.Gson;
import com.pelvafen.app.json.JsonUtil;
import com.pelvafen.app.model.Notification;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.model.menu.MenuOrderItemBase;
import com.pelvafen.app.wahoos.App;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The class holds no instance state: each call reopens the preferences file by name, so every
 * value lives only in the files and in the keystore key.
 */
public class AppPrefs {

    public static String getAuthToken(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        Calendar cal = Calendar.getInstance();

        String auth_token = prefs.getString("TOKEN_KEY", null);
        long auth_token_valid_time = prefs.getLong("TOKEN_VALID_TIME_KEY", 0);

        // A missing expiry reads as 0, so a token with no saved expiry reads as null. A token
        // saved at time T by setAuthToken is returned up to T+3599999 ms and is null from
        // T+3600000 on, because the test uses <=.
        if (auth_token_valid_time <= cal.getTimeInMillis())
            auth_token = null;

        return auth_token;
    }

    public static void markFirstLaunch(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FIRST_LAUNCH_KEY", true);
        // commit blocks until the write reaches disk, unlike apply. Every setter here does the
        // same and ignores the success flag that commit returns.
        edit.commit();
    }

    /**
     * Turns off all four first-time help popups in a single commit, so they change together.
     */
    public static void disableFirstTimeHelpPopups(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FIRST_TIME_GAME_HELP_POPUP_ENABLED", false);
        edit.putBoolean("FIRST_TIME_CONTEST_HELP_POPUP_ENABLED", false);
        edit.putBoolean("FIRST_TIME_CHALLENGE_HELP_POPUP_ENABLED", false);
        edit.putBoolean("FIRST_TIME_EVENT_HELP_POPUP_ENABLED", false);
        edit.commit();
    }

    public static void setFirstTimeEventHelpPopupEnabled(Context context, boolean firstTimeEventHelpPopupEnabled)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FIRST_TIME_EVENT_HELP_POPUP_ENABLED", firstTimeEventHelpPopupEnabled);
        edit.commit();
    }

    public static boolean isFirstTimeContestHelpPopupEnabled(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // Defaults to true, so the contest popup stays enabled until something stores false.
        return prefs.getBoolean("FIRST_TIME_CONTEST_HELP_POPUP_ENABLED", true);
    }

    public static void setFirstTimeContestHelpPopupEnabled(Context context, boolean contestHelpEnabled)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FIRST_TIME_CONTEST_HELP_POPUP_ENABLED", contestHelpEnabled);
        edit.commit();
    }

    public static int getAllowUseGpsPos(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // Returns -1 when nothing has been stored. Callers can tell this apart from a stored value
        // as long as they never store -1 themselves.
        return prefs.getInt("ALLOW_USE_GPS_POS", -1);
    }

    public static void setAllowUseGpsPos(Context context, int allowUseGpsPos)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ALLOW_USE_GPS_POS", allowUseGpsPos);
        edit.commit();
    }

    public static boolean isNotificationsSubscriptionEnabled(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // Defaults to false when the key has never been written.
        return prefs.getBoolean("NOTIFICATIONS_SUBSCRIPTION_ENABLED", false);
    }

    public static void setNotificationsSubscriptionEnabled(Context context, boolean subscribe)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("NOTIFICATIONS_SUBSCRIPTION_ENABLED", subscribe);
        edit.commit();
    }

    public static void setLastUsedChannelsJson(Context context, String nearbyChannelsJson)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("LAST_USED_CHANNELS_JSON", nearbyChannelsJson);
        edit.commit();
    }

    public static void clearScheduleCache(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // The three schedule-cache keys are removed in one commit, so a reader never sees only
        // some of them gone.
        edit.remove("CACHED_SCHEDULE_LEAGUE");
        edit.remove("CACHED_SCHEDULE_MONTH");
        edit.remove("CACHED_SCHEDULE");

        edit.commit();
    }

    public static void setAuthToken(Context context, String authToken)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // The expiry comes from the device clock at save time, so changing the clock moves the
        // moment getAuthToken starts returning null.
        Calendar cal = Calendar.getInstance();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("TOKEN_KEY", authToken);
        // token stays valid for one hour
        edit.putLong("TOKEN_VALID_TIME_KEY", cal.getTimeInMillis() + 3600000L);
        edit.commit();
    }

    public static void clearPreferences(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Wipes every key in PELVAFEN_PREFS, including tokens, the saved user id, notifications
        // and menu orders. It leaves PELVAFEN_SECONDARY_PREFS alone, so the reward-help flag
        // survives, and it does not delete the keystore key used for the password.
        edit.clear();
        edit.commit();
    }

    public static void setFirstHomeClubShown(Context context, boolean shown)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("IS_FIRST_HOME_CLUB_SHOW", shown);
        edit.commit();
    }

    public static boolean isMessageNotificationsSeen(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        return prefs.getBoolean("MSG_NOTIFICATIONS_SEEN_KEY", false);
    }

    public static void setMessageNotificationsSeen(Context context, boolean seen)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("MSG_NOTIFICATIONS_SEEN_KEY", seen);
        edit.commit();
    }

    public static boolean isShowNotifications(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // Defaults to true, so notifications show unless false has been stored.
        return prefs.getBoolean("IS_SHOW_NOTIFICATIONS", true);
    }

    public static void setShowNotifications(Context context, boolean showNotifications)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("IS_SHOW_NOTIFICATIONS", showNotifications);
        edit.commit();
    }

    public static boolean isFirstWelcomeShown(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // Defaults to false until setFirstWelcomeShown writes a value.
        return prefs.getBoolean("IS_FIRST_WELCOME_SHOW", false);
    }

    public static void setFirstWelcomeShown(Context context, boolean showFirstWelcome)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("IS_FIRST_WELCOME_SHOW", showFirstWelcome);
        edit.commit();
    }

    public static boolean isFirstRewardHelpShown(Context context)
    {
        // This is the only key kept in the secondary file, so clearPreferences does not reset it.
        // It defaults to true.
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_SECONDARY_PREFS", Context.MODE_PRIVATE);

        return prefs.getBoolean("IS_FIRST_REWARD_HELP_SHOW", true);
    }

    public static void setFirstRewardHelpShown(Context context, boolean shown)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_SECONDARY_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("IS_FIRST_REWARD_HELP_SHOW", shown);
        edit.commit();
    }

    public static void setDatabaseDeployed(Context context, boolean deployed)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("IS_DATABASE_DEPLOYED", deployed);
        edit.commit();
    }

    public static int getCurrentUserId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // Returns -1 when no user id has been saved.
        return prefs.getInt("CURRENT_USER_ID", -1);
    }

    public static void setCurrentUserId(Context context, int currentUserId)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("CURRENT_USER_ID", currentUserId);
        edit.commit();
    }

    public static String getLastUsedName(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // Returns "" rather than null when no name has been saved.
        return prefs.getString("LAST_USED_NAME", "");
    }

    public static void setLastUsedName(Context context, String lastUsedName)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("LAST_USED_NAME", lastUsedName);
        edit.commit();
    }

    public static String getLastUsedPwd(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // A missing entry reads as "", which has no ':', so decryptPwd returns "". An entry that
        // fails to decrypt also comes back as "".
        return decryptPwd(prefs.getString("LAST_USED_PWD", ""));
    }

    public static void setLastUsedPwd(Context context, String lastUsedPwd)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // A null or empty password, or any failure to encrypt, is stored as "".
        edit.putString("LAST_USED_PWD", encryptPwd(lastUsedPwd));
        edit.commit();
    }

    /**
     * The saved password is stored AES-GCM encrypted under a key that stays in the Android
     * keystore, as the Base64 IV and ciphertext joined by ':'. An empty password is stored empty;
     * where the keystore can't be used (before Android 6.0) none is kept, so the user signs in again.
     */
    private static String encryptPwd(String pwd)
    {
        if (pwd == null || pwd.length() == 0)
            return "";
        try
        {
            // No IV is passed for encryption, so the cipher picks a fresh one on every call. That
            // IV is read back with getIV, and the same password gives different stored text each
            // time.
            Cipher cipher = pwdCipher(Cipher.ENCRYPT_MODE, null);
            byte[] data = cipher.doFinal(pwd.getBytes("UTF-8"));
            // Base64 with NO_WRAP has no ':' and no line breaks, so the first ':' in the stored
            // value always separates the IV from the ciphertext.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
        }
        catch (Exception ex)
        {
            // Any failure, including the exception pwdCipher throws before Android 6.0, leaves an
            // empty entry.
            Logger.logException(ex);
            return "";
        }
    }

    /** An entry that doesn't decrypt, such as one saved in plain text before, reads as no password. */
    private static String decryptPwd(String stored)
    {
        // stored must not be null. getLastUsedPwd passes the preference value with "" as its
        // default.
        int split = stored.indexOf(':');
        if (split < 0)
            return "";
        try
        {
            // The IV before ':' goes back to the cipher. GCM checks the authentication tag in
            // doFinal, so altered data or a different key throws and lands in the catch.
            Cipher cipher = pwdCipher(Cipher.DECRYPT_MODE, Base64.decode(stored.substring(0, split), Base64.NO_WRAP));
            return new String(cipher.doFinal(Base64.decode(stored.substring(split + 1), Base64.NO_WRAP)), "UTF-8");
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
            return "";
        }
    }

    /**
     * Returns a cipher ready for mode. iv is null for encryption, and for decryption it is the IV
     * saved with the entry.
     */
    private static Cipher pwdCipher(int mode, byte[] iv) throws Exception
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            throw new GeneralSecurityException("No keystore key before Android 6.0");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded, with a null parameter, before aliases can be
        // queried.
        keyStore.load(null);
        // The key is created once and then reused. If it is ever lost, every stored entry stops
        // decrypting and reads as "".
        if (!keyStore.containsAlias("LAST_USED_PWD"))
        {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // GCM needs padding NONE. The key is limited to GCM and to encrypt and decrypt, so it
            // can't be used any other way.
            generator.init(new KeyGenParameterSpec.Builder("LAST_USED_PWD", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            generator.generateKey();
        }
        // getKey returns a keystore-backed key that is used only through Cipher.
        Key key = keyStore.getKey("LAST_USED_PWD", null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (iv == null)
            cipher.init(mode, key);
        else
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
        return cipher;
    }

    public static String getLastLoginMode(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        return prefs.getString("LAST_LOGIN_MODE", null);
    }

    public static void setLastLoginMode(Context context, String loginMode)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("LAST_LOGIN_MODE", loginMode);
        edit.commit();
    }

    public static ArrayList<String> getOldUsers(Context context)
    {
        SharedPreferences globalPrefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        String oldUsersJson = globalPrefs.getString("OLD_USERS", null);

        Gson gson = new Gson();
        // Gson returns null for a null string, so this method returns null when no list has been
        // saved. With the raw ArrayList.class, JSON strings parse to String elements.
        ArrayList<String> oldUsers = gson.fromJson(oldUsersJson, ArrayList.class);

        return oldUsers;
    }

    public static void setOldUsers(Context context, ArrayList<String> oldUsers)
    {
        SharedPreferences globalPrefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor globalEdit = globalPrefs.edit();

        Gson gson = new Gson();
        String oldUsersJson = gson.toJson(oldUsers);

        globalEdit.putString("OLD_USERS", oldUsersJson);
        globalEdit.commit();
    }

    public static boolean isNewUser(Context context, User user)
    {
        boolean isNew = false;

        try
        {
            // The id is compared as a decimal string, so id 42 matches the stored entry "42".
            String userId = Long.toString(user.id);

            ArrayList<String> userIds = AppPrefs.getOldUsers(context);

            // A user counts as new when no list has been saved or the id is not in it. Any
            // exception, such as a null user, leaves isNew false.
            isNew = userIds == null || !userIds.contains(userId);
        }
        catch (Exception ex)
        {
            // on failure the user is not treated as new
        }

        return isNew;
    }

    public static String getReportsSelectedState(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        return prefs.getString("REPORTS_SELECTED_STATE", null);
    }

    public static void setReportsSelectedState(Context context, String selectedState)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("REPORTS_SELECTED_STATE", selectedState);
        edit.commit();
    }

    public static String getSkiReportsSelectedState(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        return prefs.getString("SKI_REPORTS_SELECTED_STATE", null);
    }

    public static void setSkiReportsSelectedState(Context context, String selectedState)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("SKI_REPORTS_SELECTED_STATE", selectedState);
        edit.commit();
    }

    public static String getReportsSelectedLocation(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        return prefs.getString("REPORTS_SELECTED_LOCATION", null);
    }

    public static void setReportsSelectedLocation(Context context, String selectedLocation)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("REPORTS_SELECTED_LOCATION", selectedLocation);
        edit.commit();
    }

    public static String getSkiReportsSelectedLocation(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        return prefs.getString("SKI_REPORTS_SELECTED_LOCATION", null);
    }

    public static void setSkiReportsSelectedLocation(Context context, String skiSelectedLocation)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("SKI_REPORTS_SELECTED_LOCATION", skiSelectedLocation);
        edit.commit();
    }

    public static void setAppInstallUuid(Context context, String uuid)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("APP_INSTALL_UUID", uuid);
        edit.commit();
    }

    public static String getAppInstallUuid(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        return prefs.getString("APP_INSTALL_UUID", null);
    }

    public static void setAppInstallRegId(Context context, String regId)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("APP_INSTALL_REG_ID", regId);
        edit.commit();
    }

    public static String getAppInstallRegId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        return prefs.getString("APP_INSTALL_REG_ID", null);
    }

    public static String getRefreshToken(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        // Unlike the auth token, the refresh token has no stored expiry and is returned until it
        // is overwritten or cleared.
        return prefs.getString("REFRESH_TOKEN_KEY", null);
    }

    public static void setRefreshToken(Context context, String refreshToken)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("REFRESH_TOKEN_KEY", refreshToken);
        edit.commit();
    }

    public static ArrayList<Notification> getUnreadMessages(Context context)
    {
        ArrayList<Notification> messages = new ArrayList<>();

        User currentUser = null;

        // The application context must be an App. Any other type throws ClassCastException here.
        App app = (App)context.getApplicationContext();

        if (app != null)
            currentUser = app.getCurrentUser();

        ArrayList<Notification> notifications = getNotifications(context);

        if (notifications != null)
        {
            for (Notification notification : notifications)
            {
                // Keeps a notification only if it is new, is a message type, and its you field
                // differs from the signed-in user's id. With no current user, nothing is kept.
                if (notification.isNew && currentUser != null && notification.you != currentUser.id && notification.isMessageMessageType())
                    messages.add(notification);
            }
        }

        return messages;
    }

    public static int countUnreadNotifications(Context context)
    {
        int num = 0;

        User currentUser = null;

        App app = (App)context.getApplicationContext();

        if (app != null)
            currentUser = app.getCurrentUser();

        ArrayList<Notification> notifications = getNotifications(context);

        if (notifications != null)
        {
            for (Notification notification : notifications)
            {
                // Applies the same test as getUnreadMessages, so the count matches that list only
                // while both conditions stay identical.
                if (notification.isNew && currentUser != null && notification.you != currentUser.id && notification.isMessageMessageType())
                    num++;
            }
        }

        return num;
    }

    public static void clearNotifications(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("NOTIFICATIONS_KEY");
        edit.commit();
    }

    public static void addNotification(Context context, Notification notification)
    {
        ArrayList<Notification> notifications = getNotifications(context);

        if (notifications == null)
            notifications = new ArrayList<>();

        // The newest notification goes first. Once the list grows past 15, the oldest at the end
        // is dropped: with 15 stored, adding one makes 16, and the last is removed to leave 15.
        notifications.add(0, notification);

        if (notifications.size() > 15)
            notifications.remove(notifications.size() - 1);

        saveNotifications(context, notifications);
    }

    public static void markMessagesRead(Context context)
    {
        ArrayList<Notification> notifications = getNotifications(context);

        if (notifications != null)
        {
            for (Notification notification : notifications)
            {
                // Only message-type notifications are marked read; other new notifications keep
                // their flag.
                if (notification.isMessageMessageType())
                    notification.isNew = false;
            }

            SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // Uses the same JsonUtil serializer as saveNotifications, so getNotifications can read
            // the list back.
            edit.putString("NOTIFICATIONS_KEY", JsonUtil.toJson2(notifications));
            edit.commit();
        }
    }

    public static void markSuggestionShown(Context context, int memberId)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Each member has its own key: member 7 uses LAST_SUGGESTION_TIME7.
        edit.putLong("LAST_SUGGESTION_TIME" + memberId, System.currentTimeMillis());
        edit.commit();
    }

    public static boolean isSuggestionDue(Context context, int memberId)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        // A missing time reads as 0, so the first check for any member is always due.
        long lastSuggestionTime = prefs.getLong("LAST_SUGGESTION_TIME" + memberId, 0);

        // due once more than an hour has passed
        if (System.currentTimeMillis() - lastSuggestionTime > 3600000L)
            return true;

        return false;
    }

    public static void expireSuggestionTime(Context context, int memberId)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            // Backdates the last time by exactly one hour. isSuggestionDue needs more than 3600000
            // ms, so a check in the same millisecond gives exactly 3600000 and is not yet due, and
            // any later check is due.
            edit.putLong("LAST_SUGGESTION_TIME" + memberId, System.currentTimeMillis() - 3600000L);
            edit.commit();
        }
    }

    public static void saveMenuOrderItem(Context context, MenuItem item, int screenID)
    {
        if (item != null)
        {
            List<MenuItem> menuOrderItems = AppPrefs.getMenuOrderItems(context, screenID);

            if (menuOrderItems == null)
                menuOrderItems = new ArrayList<>();

            // A negative index marks an item that has not been placed yet. It gets max+1 and is
            // appended: stored indices 0, 1 and 4 give 5, and an empty list gives 0 because
            // getMaxMenuOrderIndex returns -1.
            if (item.getLocalOrderIndex() < 0)
            {
                int maxIndex = AppPrefs.getMaxMenuOrderIndex(context, screenID);

                item.setLocalOrderIndex(maxIndex + 1);

                menuOrderItems.add(item);

                AppPrefs.saveMenuOrderItems(context, menuOrderItems, screenID);
            }
            else
            {
                // A placed item replaces any stored entry with the same index, and stored entries
                // with negative indices are dropped. The item is appended at the end, so list
                // order need not follow index order.
                List<MenuItem> newMenuOrderItems = new ArrayList<>();

                for (MenuItem menuOrderItem : menuOrderItems)
                {
                    if (menuOrderItem.getLocalOrderIndex() != item.getLocalOrderIndex() && menuOrderItem.getLocalOrderIndex() >= 0)
                        newMenuOrderItems.add(menuOrderItem);
                }

                newMenuOrderItems.add(item);

                AppPrefs.saveMenuOrderItems(context, newMenuOrderItems, screenID);
            }
        }
    }

    public static void saveMenuOrderItems(Context context, List<MenuItem> items, int screenID)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        Gson gson = new Gson();
        
        // Passing null removes the screen's key instead of storing the JSON text null.
        if (items != null)
            edit.putString("MENU_ORDER_ITEMS_" + screenID, gson.toJson(items));
        else
            edit.remove("MENU_ORDER_ITEMS_" + screenID);

        edit.commit();
    }

    public static ArrayList<MenuItem> getAllMenuOrderItems(Context context)
    {
        ArrayList<MenuItem> menuOrderItems = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        Map<String, ?> allPrefs = prefs.getAll();

        if (allPrefs!= null && allPrefs.size() > 0)
        {
            for (String prefKey : allPrefs.keySet())
            {
                // Gathers the items of every per-screen key. For stored strings, toString yields
                // the saved JSON.
                if (prefKey.startsWith("MENU_ORDER_ITEMS_"))
                {
                    try
                    {
                        Gson gson = new Gson();
                        Type listType = new MenuOrderItemsAllTypeToken().getType();
                        ArrayList<MenuItem> currentItems = gson.fromJson(allPrefs.get(prefKey).toString(), listType);

                        menuOrderItems.addAll(currentItems);
                    }
                    catch (Exception ex)
                    {
                        // A key whose value fails to parse is logged and skipped. A null parse
                        // result also ends here, because addAll throws on null.
                        Logger.logException(ex);
                    }
                }
            }
        }

        return menuOrderItems;
    }

    public static ArrayList<MenuItem> getMenuOrderItems(Context context, int screenID)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        String itemsJson = prefs.getString("MENU_ORDER_ITEMS_" + screenID, null);

        Gson gson = new Gson();
        Type listType = new MenuOrderItemsTypeToken().getType();
        // Returns null when no list has been saved for this screen.
        ArrayList<MenuItem> items = gson.fromJson(itemsJson, listType);

        return items;
    }

    public static int getMaxMenuOrderIndex(Context context, int screenID)
    {
        int maxLocalOrderIndex = -1;

        ArrayList<MenuItem> items = AppPrefs.getMenuOrderItems(context, screenID);

        if (items != null)
        {
            for (MenuOrderItemBase item : items)
            {
                if (item.getLocalOrderIndex() > maxLocalOrderIndex)
                    maxLocalOrderIndex = item.getLocalOrderIndex();
            }
        }

        // Returns -1 when the screen has no items, so the next placed item gets index 0.
        return maxLocalOrderIndex;
    }

    public static ArrayList<Notification> getNotifications(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);

        String notificationsJson = prefs.getString("NOTIFICATIONS_KEY", null);

        if (notificationsJson != null)
        {
            Type notificationsType = new NotificationsTypeToken().getType();
            // Returns null when the key is absent, and callers check for that. The cast is
            // unchecked and relies on notificationsType describing ArrayList<Notification>.
            ArrayList<Notification> notifications = (ArrayList<Notification>) JsonUtil.fromJson2(notificationsJson, notificationsType);

            return notifications;
        }

        return null;
    }

    /**
     * Uses JsonUtil, not plain Gson, and must match the parser in getNotifications.
     */
    public static void saveNotifications(Context context, ArrayList<Notification> notifications)
    {
        // Replaces the whole stored list with the one passed in.
        SharedPreferences prefs = context.getSharedPreferences("PELVAFEN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("NOTIFICATIONS_KEY", JsonUtil.toJson2(notifications));
        edit.commit();
    }
}
