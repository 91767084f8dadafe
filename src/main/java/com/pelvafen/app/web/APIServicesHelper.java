/*
 * Wraps the app's calls to its backend and to the card gateway as static methods that build a URL
 * from the endpoint fields, add the oauth suffix from buildAuthQuery, send an optional JSON body
 * through RequestHelper and hand the reply text to ApiResponseParser. Most authorized methods
 * share one recovery path: when isInvalidTokenResponse flags the reply, they call
 * refreshAccessToken and invoke themselves again with the new token, so callers only pass the
 * token they hold. getAccessToken picks a login route from stored preferences, and the login
 * methods turn the backend reply into a token through parseAndSaveToken. Caught exceptions leave
 * as APIError, mostly through handleException, which always throws. createCardTransaction copies
 * the request's refId onto its response so that postPaymentTransaction can later report it to the
 * backend.
 */
package com.pelvafen.app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;

import com.facebook.AccessToken;
import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Comment;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.LatestActivity;
import com.pelvafen.app.model.Location;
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
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Invited;
import com.pelvafen.app.model.member.Point;
import com.pelvafen.app.model.member.Team;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.model.menu.MenuGroup;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.model.menu.MenuItemOptions;
import com.pelvafen.app.model.menu.MenuItemSuggestion;
import com.pelvafen.app.model.menu.MenuOptionGroup;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.model.menu.MenuOrderItemBase;
import com.pelvafen.app.model.menu.auth.CreateCustomerPaymentProfileRequest;
import com.pelvafen.app.model.menu.auth.CreateCustomerPaymentProfileResponse;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileRequest;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileResponse;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileTransactionRequest;
import com.pelvafen.app.model.menu.auth.CreateCustomerProfileTransactionResponse;
import com.pelvafen.app.model.menu.auth.CreateTransactionRequest;
import com.pelvafen.app.model.menu.auth.CreateTransactionResponse;
import com.pelvafen.app.model.menu.auth.DeleteCustomerPaymentProfileRequest;
import com.pelvafen.app.model.menu.auth.DeleteCustomerPaymentProfileResponse;
import com.pelvafen.app.model.menu.auth.Request;
import com.pelvafen.app.model.menu.auth.TransactionResponse;
import com.pelvafen.app.model.products.Drink;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.wahoos.SplashScreen;
import com.pelvafen.app.web.http.RequestHelper;
import com.pelvafen.app.web.http.RequestType;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance members; the only shared state is the static URL fields, fixed during class
 * initialization, and what AppPrefs stores between calls.
 */
public class APIServicesHelper
{
	/**
	 * The backend address: system property "app.server.url" (e.g. http://127.0.0.1:8080), read when
	 * this class loads; unset, the given address. It also points the card gateway and PayPal's
	 * checkout page (at <server>/gateway/<path>) and S3Helper's uploads (at <server>/uploads/) at
	 * that server.
	 */
	public static String server()
	{
		// Each call re-reads the property, but the static URL fields below kept the value seen
		// during class initialization, so a property set later reaches direct callers of server()
		// and not those fields.
		return System.getProperty("app.server.url", "http://203.0.113.10");
	}

	/**
	 * Leaves url untouched when the override property is absent; otherwise it keeps only the path
	 * of url and grafts it onto server() under /gateway. The slash search starts at index 8, just
	 * past the double slash of an https scheme, so the first slash found is the one that ends the
	 * host name: an https URL with host H and path /x/y becomes server() + /gateway/x/y. A url
	 * with no slash after index 8 makes indexOf return -1, and substring then throws.
	 */
	public static String gateway(String url)
	{
		return System.getProperty("app.server.url") == null ? url : server() + "/gateway" + url.substring(url.indexOf('/', 8));
	}

	/**
	 * Public and non-final, but every endpoint field below copied its value while the class was
	 * initializing, so reassigning it later does not redirect them. Static initializers run in
	 * textual order, which is why the two base fields must stay above the fields that concatenate
	 * them; placed below, those fields would begin with the text null.
	 */
	public static String apiBaseUrl = server() + "/api/";
	/**
	 * Base for the two site pages used here, tutorial links and password reset, both requested
	 * without an oauth token.
	 */
	public static String siteBaseUrl = server() + "/site/";
	
	/**
	 * Login URLs already carry a query up to the service value, so the login methods append
	 * further parameters with & rather than ?. registerByEmail and loginByEmail both use the email
	 * variant and differ only in the parameters they add.
	 */
	private static String facebookLoginUrl 	= server() + "/Oauth/authorize/?grant_type=authorization_code&client_id=android&client_secret=CLIENT_SECRET&code=3&service=facebook";
	private static String emailLoginUrl 	= server() + "/Oauth/authorize/?grant_type=authorization_code&client_id=android&client_secret=CLIENT_SECRET&code=3&service=mobile";
	/**
	 * Used only by refreshAccessToken, which appends the stored refresh token; unlike the login
	 * URLs it carries no service value.
	 */
	private static String refreshTokenUrl 	= server() + "/Oauth/authorize/?grant_type=refresh_token&client_id=android&client_secret=CLIENT_SECRET";
	
	private static String merchantAuthUrl = server() + "/merchantapi/auth";
	private static String merchantScanUrl = server() + "/merchantapi/scan";
	
	/**
	 * Endpoint paths are bare; a method appends buildAuthQuery, which begins with /?, and then any
	 * &-prefixed parameters, so getUser for id 5 requests the api base + user +
	 * /?oauth_token=T&versionapi=V + &id=5.
	 */
	private static String checkEmailUrl   		= APIServicesHelper.apiBaseUrl + "check_email";
	/**
	 * One path, three uses: getUser reads it with GET, while updateUser and updateUserGameScore
	 * both PUT to it with different bodies.
	 */
	private static String userUrl   			= APIServicesHelper.apiBaseUrl + "user";
	private static String usersUrl   			= APIServicesHelper.apiBaseUrl + "users";
	/**
	 * getUserProfile reads this path with GET and updateUserProfile writes it with PUT.
	 */
	private static String userProfileUrl   		= APIServicesHelper.apiBaseUrl + "userprofile";
	/**
	 * Serves club listing and lookup (GET with different filters), creation (POST), update (PUT
	 * with an id parameter) and deletion (DELETE with the id as a path segment).
	 */
	private static String clubsUrl   			= APIServicesHelper.apiBaseUrl + "clubs";
	private static String pushClubsUrl   		= APIServicesHelper.apiBaseUrl + "push_clubs";
	private static String locationsUrl   		= APIServicesHelper.apiBaseUrl + "locations";
	/**
	 * GET lists a club's members, POST joins one club or several depending on the body, and DELETE
	 * with an id path segment leaves a club.
	 */
	private static String clubMembersUrl 		= APIServicesHelper.apiBaseUrl + "clubmembers";
	private static String invitationUrl			= APIServicesHelper.apiBaseUrl + "invitation";
	private static String invitedUrl			= APIServicesHelper.apiBaseUrl + "invited";
	private static String pointsUrl				= APIServicesHelper.apiBaseUrl + "points";
	/**
	 * GET lists friends, POST accepts an invitation, and DELETE with the friend id as a path
	 * segment removes one.
	 */
	private static String friendsUrl   			= APIServicesHelper.apiBaseUrl + "friends";
	private static String tutorialUrl   		= APIServicesHelper.apiBaseUrl + "tutorial";
	/**
	 * Lives under the site base; getTutorialLinks requests it with no auth suffix and opens the
	 * query itself with ?screen=.
	 */
	private static String tutorialLinksUrl   	= APIServicesHelper.siteBaseUrl + "tutoriallinks";
	/**
	 * getSettings reads and updateSettings writes this same path.
	 */
	private static String userSettingsUrl   	= APIServicesHelper.apiBaseUrl + "usersettings";
	private static String merchantUrl   		= APIServicesHelper.apiBaseUrl + "merchant";
	/**
	 * Same path as paymentTransactionUrl further down; createTransaction posts and getTransactions
	 * reads through this field, while postPaymentTransaction uses the other.
	 */
	private static String transactionUrl   		= APIServicesHelper.apiBaseUrl + "transaction";
	private static String drinksUrl   			= APIServicesHelper.apiBaseUrl + "drinks";
	private static String chatsUrl   			= APIServicesHelper.apiBaseUrl + "chats";
	private static String readChatMessagesUrl   = APIServicesHelper.apiBaseUrl + "read_chat_messages";
	/**
	 * getChatHistory reads messages from this path with GET and sendMessage posts new ones to it.
	 */
	private static String chatMessagesUrl   	= APIServicesHelper.apiBaseUrl + "chat_messages";
	/**
	 * GET lists vouchers or, with an id parameter, reads one; redeemVoucher sends PUT here.
	 */
	private static String voucherUrl            = APIServicesHelper.apiBaseUrl + "voucher";
	private static String claimRewardUrl        = APIServicesHelper.apiBaseUrl + "claim_reward";
	/**
	 * Read by four methods that differ only in the filter they add: none, club_id, id or
	 * reward_id.
	 */
	private static String rewardsUrl            = APIServicesHelper.apiBaseUrl + "rewards";
	/**
	 * getBrowseRewards parses this listing into reward groups, whereas rewardsUrl above is parsed
	 * into flat voucher lists.
	 */
	private static String rewardLevelsUrl       = APIServicesHelper.apiBaseUrl + "reward_levels_full";
	
	
	/**
	 * getFiveBucks reads it and parses a single voucher detail rather than a list.
	 */
	private static String fiveBucksUrl            	= APIServicesHelper.apiBaseUrl + "5bucks";
	private static String voucherByTransactionUrl   = APIServicesHelper.apiBaseUrl + "voucher_by_transaction";
	private static String scheduleUrl   			= APIServicesHelper.apiBaseUrl + "schedule";
	private static String scheduleCbpUrl   			= APIServicesHelper.apiBaseUrl + "schedule_cbp";
	private static String pikemUrl					= APIServicesHelper.apiBaseUrl + "pikem";
	private static String pool29Url					= APIServicesHelper.apiBaseUrl + "pool29";
	private static String gamesUrl   				= APIServicesHelper.apiBaseUrl + "games";
	private static String photoContestUrl   		= APIServicesHelper.apiBaseUrl + "photo_contest";
	private static String photoContestIdUrl   		= APIServicesHelper.apiBaseUrl + "photo_contest_id";
	private static String photoContestItemsUrl   	= APIServicesHelper.apiBaseUrl + "photo_contest_items";
	private static String photoContestItemUrl   	= APIServicesHelper.apiBaseUrl + "photo_contest_item";
	private static String photoContestVoteUrl   	= APIServicesHelper.apiBaseUrl + "photo_contests_vote";
	private static String photoContestsItemsCommentsUrl   	= APIServicesHelper.apiBaseUrl + "photo_contests_items_comments";
	private static String photoContestItemCommentsUrl   	= APIServicesHelper.apiBaseUrl + "photo_contest_item_comments";
	private static String likeUrl   				= APIServicesHelper.apiBaseUrl + "like";
	
	private static String eventsUrl					= APIServicesHelper.apiBaseUrl + "events";
	/**
	 * GET reads one event, POST creates one and PUT edits one; createOrEditEvent chooses between
	 * the last two.
	 */
	private static String eventUrl					= APIServicesHelper.apiBaseUrl + "event";
	private static String eventAttendUrl			= APIServicesHelper.apiBaseUrl + "event_attend";
	private static String leaderboardUrl			= APIServicesHelper.apiBaseUrl + "leaderboard";
	private static String weeklyGamesUrl			= APIServicesHelper.apiBaseUrl + "weekly_games";
	private static String channelsUrl				= APIServicesHelper.apiBaseUrl + "channels";
	private static String activityUrl				= APIServicesHelper.apiBaseUrl + "activity";
	private static String pool29TeamsUrl			= APIServicesHelper.apiBaseUrl + "pool29teams";
	private static String teamUrl					= APIServicesHelper.apiBaseUrl + "team";
	private static String achievementsUrl			= APIServicesHelper.apiBaseUrl + "achievements";
	private static String setCheckoutUrl			= APIServicesHelper.apiBaseUrl + "setcheckout";
	private static String checkoutDetailsUrl				= APIServicesHelper.apiBaseUrl + "checkoutdetails";
	private static String setWinnerChallengeUrl				= APIServicesHelper.apiBaseUrl + "setwinnerchallenge";
	private static String doPaymentUrl				= APIServicesHelper.apiBaseUrl + "dopayment";
	private static String challengesUrl				= APIServicesHelper.apiBaseUrl + "challenges";
	private static String acceptChallengeUrl				= APIServicesHelper.apiBaseUrl + "acceptchallenge";
	private static String acceptWinnerChallengeUrl				= APIServicesHelper.apiBaseUrl + "acceptwinnerchallenge";
	private static String declineChallengeUrl				= APIServicesHelper.apiBaseUrl + "declinechallenge";
	private static String conferencesUrl			= APIServicesHelper.apiBaseUrl + "conferences";
	private static String feedbackUrl				= APIServicesHelper.apiBaseUrl + "feedback";
	private static String declineWinnerChallengeUrl	= APIServicesHelper.apiBaseUrl + "declinewinnerchallenge";
	private static String getNotificationsUrl		= APIServicesHelper.apiBaseUrl + "get_notifications";
	/**
	 * getNotifications reads this path and markNotificationAsRead posts to it.
	 */
	private static String notificationsUrl			= APIServicesHelper.apiBaseUrl + "notifications";
	/**
	 * Under the site base; requestPasswordReset adds /?email= itself and sends no token.
	 */
	private static String passwordResetUrl			= APIServicesHelper.siteBaseUrl + "passwordreset";
	private static String logoutUrl					= APIServicesHelper.apiBaseUrl + "logout";
	
	/**
	 * getAppVersion requests this path bare, with no auth suffix.
	 */
	private static String versionUrl				= APIServicesHelper.apiBaseUrl + "version";
	/**
	 * Same path as activityUrl above; getLatestActivity reads through this field.
	 */
	private static String latestActivityUrl			= APIServicesHelper.apiBaseUrl + "activity";

	private static String menusUrl				    = APIServicesHelper.apiBaseUrl + "menus";
	private static String menuGroupsUrl				= APIServicesHelper.apiBaseUrl + "menu_groups";
	private static String menuItemsUrl				= APIServicesHelper.apiBaseUrl + "menu_items";
	private static String mealsUrl				    = APIServicesHelper.apiBaseUrl + "meals";
	private static String ordersUrl			        = APIServicesHelper.apiBaseUrl + "orders";
	/**
	 * getOrder reads one order with GET and postOrder places one with POST.
	 */
	private static String orderUrl			        = APIServicesHelper.apiBaseUrl + "order";
	private static String orderSuggestionsUrl	    = APIServicesHelper.apiBaseUrl + "order_suggestions";
	
	private static String mealUrl				    = APIServicesHelper.apiBaseUrl + "meal";

	private static String storeOrdersUrl			= APIServicesHelper.apiBaseUrl + "storeorders";
	
	private static String authorizeInfoUrl			= APIServicesHelper.apiBaseUrl + "authorize_info";
	private static String paymentProfileUrl			= APIServicesHelper.apiBaseUrl + "payment_profile";
	/**
	 * Shares its path with transactionUrl; postPaymentTransaction reports gateway results here.
	 */
	private static String paymentTransactionUrl		= APIServicesHelper.apiBaseUrl + "transaction";
	
	/**
	 * Both gateway addresses pass through gateway(): with the override property set each keeps
	 * only its path, and the two paths are the same, so sandbox and live requests then reach one
	 * address; with it unset they keep their separate hosts. getAuthorizeUrl picks between the two
	 * fields.
	 */
	private static String sandboxAuthorizeUrl		= gateway("https://apitest.authorize.net/xml/v1/request.api");
	private static String authorizeUrl				= gateway("https://api.authorize.net/xml/v1/request.api");
	
	private static String reportsUrl				= APIServicesHelper.apiBaseUrl + "reports";
	private static String reportStatesUrl	        = APIServicesHelper.apiBaseUrl + "reports_states";
	private static String reportLocationsUrl	    = APIServicesHelper.apiBaseUrl + "reports_locations";
	private static String reportsLatestUrl			= APIServicesHelper.apiBaseUrl + "reports_latest";
	
	private static String emailVerifiedUrl					= APIServicesHelper.apiBaseUrl + "email_verified";
	private static String sendEmailUrl						= APIServicesHelper.apiBaseUrl + "send_email";
	
	/**
	 * Exchanges the current Facebook SDK token for a backend token. With no SDK token it sends the
	 * user back to SplashScreen and throws, so callers never receive null from that case;
	 * otherwise the backend reply goes through parseAndSaveToken and that result is returned.
	 * refreshAccessToken falls back to it when no refresh token is stored.
	 */
	public static String getAccessTokenFacebook(Context context) throws APIError
	{
		String token = null;
		long startTime;
		
		Logger.logDebug("APIServicesHelper", "getAccessToken by FB");
		
		//check if we have a Facebook access token
		//if no token, we need to re-login using Facebook
		AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
		
		// A missing AccessToken and one whose getToken is null are handled the same way.
		token = (fbAccessToken == null) ? null : fbAccessToken.getToken();
		
		if (token == null)
		{
			Logger.logError("APIServicesHelper", "Facebook session is expired. Start app again.");
			
			// The splash screen is started before the throw, so the user is routed back to log in
			// while the caller still gets an APIError to stop its own work.
			Intent intent = new Intent(context, SplashScreen.class);
			intent.putExtra("STOP_AUTO_LOGIN", true);
   	 		// setFlags replaces any flags already on the intent, so FLAG_ACTIVITY_BROUGHT_TO_FRONT
   	 		// is the only one set.
   	 		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
   	 		context.startActivity(intent);
		}
		
		if (token == null)
			throw new APIError("Facebook session is expired");
		
		try
		{			
			String id = null;
			
			// The start time feeds only the debug log of server response time below.
			startTime = Calendar.getInstance().getTimeInMillis();
			
			StringBuilder url = new StringBuilder();
			url.append(APIServicesHelper.facebookLoginUrl).append("&id=").append(id).
						append("&token=").append(token).append("&version=").append(AppUtils.getVersionCode(context));
			
			url.append("&uuid=").append(AppUtils.getDeviceUuid(context));
			
			// A network failure jumps to the catch, where handleException always throws, so the
			// return at the end is reached only after parseAndSaveToken has run.
			String result = RequestHelper.httpGet(url.toString());
			
			Logger.logDebug("APIServicesHelper", "Server response time getAccessToken (msec): " + (Calendar.getInstance().getTimeInMillis() - startTime));
			
			token = ApiResponseParser.parseAndSaveToken(context, result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return token;
	}

	/**
	 * Facebook login that also sends the Facebook user id and the push registration id. Unlike
	 * getAccessTokenFacebook, a missing SDK session makes it return null without any request or
	 * redirect. getAccessToken uses it whenever the last login mode is not email.
	 */
	public static String getAccessTokenWithRegistration(Context context, String regId) throws APIError
	{
		String token = null;
		long startTime;
		
		Logger.logDebug("APIServicesHelper", "getAccessToken by FB");
		
		//check if we have a Facebook access token
		if (AccessToken.getCurrentAccessToken() != null)
		{
			token = AccessToken.getCurrentAccessToken().getToken();
			
			// Token and user id are read from the same SDK object so the id sent matches the token
			// sent.
			String id = AccessToken.getCurrentAccessToken().getUserId();

			if ((token == null || token.trim().length()==0))
			{
				Logger.logError("APIServicesHelper", "Facebook session is expired. Start app again.");
				
				Intent intent = new Intent(context, SplashScreen.class);
				intent.putExtra("STOP_AUTO_LOGIN", true);
	   	 		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	   	 		context.startActivity(intent);
			}
			
			if (token == null)
				throw new APIError("Facebook session is expired");
			
			try
			{			
				startTime = Calendar.getInstance().getTimeInMillis();
				
				StringBuilder url = new StringBuilder();
				url.append(APIServicesHelper.facebookLoginUrl).append("&id=").append(id).append("&token=").append(token);
				url.append("&version=").append(AppUtils.getVersionCode(context));
				
				// regId is appended as given, without encoding; getAccessToken supplies it from
				// AppPrefs.getAppInstallRegId.
				url.append("&registration_id=").append(regId);
				
				url.append("&uuid=").append(AppUtils.getDeviceUuid(context));
				
				String result = RequestHelper.httpGet(url.toString());
				
				Logger.logDebug("APIServicesHelper", "Server response time getAccessToken (msec): " + (Calendar.getInstance().getTimeInMillis() - startTime));
				
				token = ApiResponseParser.parseAndSaveToken(context, result);
			}
			catch (Exception e)
			{
				Logger.logException(e);
				APIServicesHelper.handleException(e);
			}
		}
		
		return token;
	}
	
	/**
	 * Creates an account through the email login URL and returns the token parseAndSaveToken
	 * extracts. Free-text fields pass through urlEncodeWithCharset, while gender, zip and the
	 * registration id are appended as given. The password is passed through AppUtils.sha1 before
	 * sending, the same transform loginByEmail applies, so both send the same form for one
	 * password.
	 */
	public static String registerByEmail(Context context, String firstName, String lastName, String email, String pass, String state, String gender, String photo, String zip, String birthday, String registrationId) throws APIError
	{
		String token = null;
		long startTime;
		
		Logger.logDebug("APIServicesHelper", "getAccessToken by Email Reg");
		
		try
		{			
			startTime = Calendar.getInstance().getTimeInMillis();
			
			StringBuilder url = new StringBuilder();
			url.append(APIServicesHelper.emailLoginUrl).append("&first_name=").append(AppUtils.urlEncodeWithCharset(firstName, "UTF-8"));
			url.append("&last_name=").append(AppUtils.urlEncodeWithCharset(lastName, "UTF-8")).
				append("&email=").append(AppUtils.urlEncodeWithCharset(email, "UTF-8")).
				append("&password=").append(AppUtils.sha1(pass)).
				append("&gender=").append((gender==null) ? "" : gender).
				append("&state=").append(AppUtils.urlEncodeWithCharset((state==null) ? "" : state, "UTF-8")).
				append("&photo=").append(AppUtils.urlEncodeWithCharset((photo==null) ? "" : photo, "UTF-8")).
				append("&version=").append(AppUtils.getVersionCode(context)).
				append("&zip=").append(zip).
				append("&birthday=").append(AppUtils.urlEncodeWithCharset(birthday, "UTF-8"));
			
			url.append("&registration_id=").append(registrationId);
			
			url.append("&uuid=").append(AppUtils.getDeviceUuid(context));

			String result = RequestHelper.httpGet(url.toString());
			
			Logger.logDebug("APIServicesHelper", "Server response time getAccessToken (msec): " + (Calendar.getInstance().getTimeInMillis() - startTime));
			
			token = ApiResponseParser.parseAndSaveToken(context, result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return token;
	}
	
	/**
	 * Unauthenticated check that sends only the encoded email and the device uuid and returns what
	 * parseCheckEmail reports. A failed request throws through handleException instead of
	 * returning false, so false here always comes from a parsed reply.
	 */
	public static boolean isEmailAvailable(Context context, String email) throws APIError
	{
		boolean checkEmail = false;
		Logger.logDebug("APIServicesHelper", "getCheckEmail");
		
		try
		{			
			StringBuilder url = new StringBuilder();
			url.append(APIServicesHelper.checkEmailUrl).append("?email=").append(AppUtils.urlEncodeWithCharset(email, "UTF-8"));
			url.append("&uuid=").append(AppUtils.getDeviceUuid(context));
		
			String result = RequestHelper.httpGet(url.toString());
			
			Logger.logDebug("APIServicesHelper", result);
			
			checkEmail = ApiResponseParser.parseCheckEmail(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return checkEmail;
	}
	
	/**
	 * Email login returning the token chosen by parseAndSaveToken. getAccessToken calls it with
	 * the last used name and password from AppPrefs, so the stored password is hashed again on
	 * every automatic login.
	 */
	public static String loginByEmail(Context context, String email, String pass, String registrationId) throws APIError
	{
		String token = null;
		long startTime;
		
		Logger.logDebug("APIServicesHelper", "getAccessToken by Email login");
		
		try
		{			
			startTime = Calendar.getInstance().getTimeInMillis();
			
			StringBuilder url = new StringBuilder();
			url.append(APIServicesHelper.emailLoginUrl).append("&email=").append(AppUtils.urlEncodeWithCharset(email, "UTF-8")).append("&password=").append(AppUtils.sha1(pass));
			url.append("&version=").append(AppUtils.getVersionCode(context));
			
			url.append("&registration_id=").append(registrationId);
			
			url.append("&uuid=").append(AppUtils.getDeviceUuid(context));
		
			String result = RequestHelper.httpGet(url.toString());
			
			Logger.logDebug("APIServicesHelper", "Server response time getAccessToken (msec): " + (Calendar.getInstance().getTimeInMillis() - startTime));
			
			token = ApiResponseParser.parseAndSaveToken(context, result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return token;
	}
	
	/**
	 * Recovery step behind the invalid-token retries throughout this class. With a stored refresh
	 * token it calls the refresh URL and returns the newly parsed token; without one it falls back
	 * to the Facebook exchange, which redirects to the splash screen and throws when the SDK
	 * session is gone. That fallback is taken even when the last login mode was email.
	 */
	private static String refreshAccessToken(Context context) throws APIError
	{
		String token = null;
		
		Logger.logDebug("APIServicesHelper", "refreshToken");
		
		String refreshToken = AppPrefs.getRefreshToken(context);
		
		if (refreshToken == null)
		{
			Logger.logDebug("APIServicesHelper", "No Refresh Token. Requesting new Token.");
			
			token = getAccessTokenFacebook(context);
		}
		else
		{
			try
			{
				StringBuilder url = new StringBuilder();
				// The refresh token is appended unencoded after the fixed refresh query.
				url.append(APIServicesHelper.refreshTokenUrl).append("&refresh_token=").append(refreshToken);
				
				String result = RequestHelper.httpGet(url.toString());
				token = ApiResponseParser.parseAndSaveToken(context, result);
			}
			catch (Exception e)
			{
				Logger.logException(e);
				APIServicesHelper.handleException(e);
			}
		}
		
		return token;
	}

	//
	//user
	//
	
	public static String getAccessToken(Context context) throws APIError
	{
		// Returns the cached token from AppPrefs when there is one and logs in again only when it
		// is null. Expiry is not checked here; the per-call invalid-token checks detect rejection
		// later and refresh then.
		String token = null;
		
		// check current APIAccessToken
		token = AppPrefs.getAuthToken(context);
		
		if (token == null)
		{
			String regId = AppPrefs.getAppInstallRegId(context);
			// The exact string email replays the stored email and password; any other mode,
			// including null, goes through Facebook with the install registration id. Calling
			// equals on the constant keeps a null mode from throwing.
			if ("email".equals(AppPrefs.getLastLoginMode(context)))
			{
				token = APIServicesHelper.loginByEmail(context, AppPrefs.getLastUsedName(context), AppPrefs.getLastUsedPwd(context), regId);
			}		
			else
			{
				token = APIServicesHelper.getAccessTokenWithRegistration(context, regId);
			}
		}
		
		return token;
	}

	/**
	 * Fetches profile details and merges them into the passed user through parseUserInto,
	 * returning that result; getCurrentUser calls it for the user it has just loaded.
	 */
	public static User getUserProfile(Context context, User user, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "get User Profile");
		
		User userProfile = null;
		
		try
		{
			String result = RequestHelper.httpGet(APIServicesHelper.userProfileUrl + APIServicesHelper.buildAuthQuery(context, token));
			Logger.logDebug("APIServicesHelper", result);
			
			// isInvalidTokenResponse decides whether the reply is a token rejection; the refreshed
			// token is only handed to the repeated call, and the same user object is reused so the
			// merge still lands on it.
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				userProfile = getUserProfile(context, user, refreshAccessToken(context));
			}
			else
			{
				userProfile = ApiResponseParser.parseUserInto(result, user);
			}
			
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return userProfile;
	}

	/**
	 * PUTs the profile preference fields and reads nothing back beyond the token check; on
	 * rejection the same PUT is repeated with a refreshed token.
	 */
	public static void updateUserProfile(Context context, User user, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "update User Profile name=" + user.first_name);
	
		// A JSONException while filling the body is only logged, so the request still goes out
		// with whatever fields were added before it.
		JSONObject params = new JSONObject();

		
		try
		{
			params.put("interests", user.interests);
			params.put("favorite_team", user.favorite_team);
			params.put("favorite_item", user.favorite_item);
			params.put("favorite_location", user.favorite_location);
			params.put("typical_dine", user.typical_dine);
			params.put("dine_in_out", user.dine_in_out);
			params.put("dine_time", user.dine_time);
			params.put("diet_restrictions", user.diet_restrictions);
			params.put("organization", user.organization);
			params.put("favorite_drink", user.favorite_drink);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			String result = RequestHelper.httpPut(APIServicesHelper.userProfileUrl + APIServicesHelper.buildAuthQuery(context, token), params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				updateUserProfile(context, user, refreshAccessToken(context));
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	/**
	 * Sends the core account fields plus favourite teams to the user endpoint and returns the user
	 * parsed from the reply. The local user id goes out as service_id next to service.
	 */
	public static User updateUser(Context context, User user, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "updateUser user name=" + user.first_name);
		
		User userResp = null;
		
		JSONObject params = new JSONObject();

		
		try
		{
			params.put("service", user.service);
			params.put("service_id", user.id);
			params.put("first_name", user.first_name);
			params.put("last_name", user.last_name);
			params.put("gender", user.gender);
			params.put("locale", user.locale);
			params.put("location", user.location);
			params.put("photo", user.picture);
			params.put("email", user.email);
			params.put("birthday", user.birthdate);
			
			params.put("zip", user.zip);
			params.put("payment_email", user.payment_email);
			
			params.put("about_me", user.about_me);
			
			// Teams are sent only for a non-empty map. Each map value becomes an object with
			// sport, team (taken from name) and league; the map keys are not sent, and entries
			// follow the map's own iteration order.
			if (user.favoriteTeams != null && user.favoriteTeams.size() > 0)
			{
				JSONArray favTeamsJSON = new JSONArray();
				
				for (String favTeam : user.favoriteTeams.keySet())
				{
					Team team = user.favoriteTeams.get(favTeam);
					
					JSONObject teamJSON = new JSONObject();
					
					teamJSON.put("sport", team.sport);
					teamJSON.put("team", team.name);
					teamJSON.put("league", team.league);
					
					favTeamsJSON.put(teamJSON);
				}
				
				params.put("favorite_team", favTeamsJSON);
			}
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			String result = RequestHelper.httpPut(APIServicesHelper.userUrl + APIServicesHelper.buildAuthQuery(context, token), params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				userResp = updateUser(context, user, refreshAccessToken(context));
			}
			else
			{
				userResp = ApiResponseParser.parseUser(result);
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		return userResp;
	}
	
	/**
	 * Sends only best_score to the user endpoint through execute2 with PUT, whereas updateUser
	 * sends its full body through httpPut.
	 */
	public static void updateUserGameScore(Context context, int bestScore, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "updateUserGameScore=" + bestScore);
		
		JSONObject params = new JSONObject();

		
		try
		{
			params.put("best_score", bestScore);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			String result = RequestHelper.execute2(APIServicesHelper.userUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.PUT, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				updateUserGameScore(context, bestScore, refreshAccessToken(context));
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}

	
	/**
	 * Posts a message to a chat and returns the id parseChatId reads from the reply; on rejection
	 * the retried call's id is returned directly.
	 */
	public static int sendMessage(Context context, String message, int chatId, int type, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "sendMessage for targetId=" + chatId);
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("id", chatId);
			params.put("text", message);
			params.put("type", type);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{
			String result = RequestHelper.execute2(APIServicesHelper.chatMessagesUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return sendMessage(context, message, chatId, type, refreshAccessToken(context));
			}
			
			return ApiResponseParser.parseChatId(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		return -1;
	}
	
	/**
	 * Two requests in fixed order: getUser with -1 loads the account, then getUserProfile merges
	 * profile fields into that same object. The return value of getUserProfile is ignored; this
	 * method returns the object getUser produced.
	 */
	public static User getCurrentUser(Context context, String token) throws APIError
	{
		User user = getUser(context, -1, token);
		
		//user profile
		getUserProfile(context, user, token);
		
		return user;
	}
	
	public static User getUser(Context context, int userId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getUser user id=" + userId);
		
		User userResp = null;
		try
		{
			
			// userId of 0 or below omits the id parameter; getCurrentUser passes -1 to use that
			// form.
			String result = RequestHelper.execute3(APIServicesHelper.userUrl + APIServicesHelper.buildAuthQuery(context, token) + (userId > 0 ? "&id="+userId : ""), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getUser(context, userId, refreshAccessToken(context));
			}
			
			userResp = ApiResponseParser.parseUser(result);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		return userResp;
	}
	
	
	//Get all chat channels. 
		
	public static ArrayList<String> getChannels(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getChannels");
		
		ArrayList<String> channels = null;
		
		try
		{			
			// Channels come from a GET with only the auth suffix.
			String result = RequestHelper.execute3(APIServicesHelper.channelsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getChannels(context, refreshAccessToken(context));
			}
			
			// The raw reply is cached before parsing, so AppPrefs holds it even if parseChannels
			// then fails; a token rejection returns earlier and never reaches the cache.
			AppPrefs.setLastUsedChannelsJson(context, result);
			
			channels = ApiResponseParser.parseChannels(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return channels;
	}
	
	//
	//events
	//
	
	public static ArrayList<Event> getEvents(Context context, int clubId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getEvents club_id = " + clubId);
		
		ArrayList<Event> events = null;

		try
		{			
			// A clubId above 0 narrows the events to that club; 0 or negative sends no filter.
			String result = RequestHelper.execute3(APIServicesHelper.eventsUrl + APIServicesHelper.buildAuthQuery(context, token) + (clubId > 0 ? "&club_id="+clubId : ""), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getEvents(context, clubId, refreshAccessToken(context));
			}
			
			events = ApiResponseParser.parseEvents(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return events;
	}
	
	
	/**
	 * Handles both create and edit: an id above 0 is sent in the body with PUT, otherwise POST
	 * creates. A null event returns null without a request, and text fields pass through
	 * truncateToBytes before sending.
	 */
	public static Event createOrEditEvent(Context context, Event event, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "createOrEditEvent event=" + ((event != null) ? event.id : " empty"));
		
		Event eventResp = null;
		
		if (event == null)
			return null;
		
		JSONObject params = new JSONObject();

		
		try
		{
			if (event.id > 0)
				params.put("id", event.id);
			
			params.put("title", AppUtils.truncateToBytes(event.name));
			params.put("location", AppUtils.truncateToBytes(event.locationName));
			params.put("description", AppUtils.truncateToBytes(event.description));
			params.put("datetime", event.starttime);
			params.put("finishtime", event.finishtime);
			params.put("photo_url", event.photo_url);
			// merchant_id and club_id are sent only when the linked location or club object is
			// present.
			if (event.location != null)
				params.put("merchant_id", event.location.id);
			if (event.parentClub != null)
				params.put("club_id", event.parentClub.id);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			String result = RequestHelper.execute2(APIServicesHelper.eventUrl + APIServicesHelper.buildAuthQuery(context, token), event.id > 0 ? RequestType.PUT : RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return createOrEditEvent(context, event, refreshAccessToken(context));
			}
			
			try
			{
				// A reply with a non-null data object becomes the Event; any other reply goes to
				// throwOnError. A body that is not JSON at all is only logged here, and the method
				// returns null.
				JSONObject jobj = new JSONObject(result);
				
				if (jobj != null && jobj.has("data") && !jobj.isNull("data"))
				{
					JSONObject data = jobj.getJSONObject("data");
					eventResp = ApiResponseParser.toEvent(data);
				}
				else
					ApiResponseParser.throwOnError(result);
				
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		return eventResp;
	}
	
	public static Event getEvent(Context context, int eventId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getEvent");
		
		Event eventResp = null;
		try
		{			
			// event_id is appended whatever its value; the reply is read the same way as in
			// createOrEditEvent.
			String result = RequestHelper.execute3(APIServicesHelper.eventUrl + APIServicesHelper.buildAuthQuery(context, token) + "&event_id=" + eventId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getEvent(context, eventId, refreshAccessToken(context));
			}
			
			try
			{
				JSONObject jobj = new JSONObject(result);
				
				if (jobj != null && jobj.has("data") && !jobj.isNull("data"))
				{
					JSONObject data = jobj.getJSONObject("data");
					eventResp = ApiResponseParser.toEvent(data);
				}
				else
					ApiResponseParser.throwOnError(result);
				
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		return eventResp;
	}
	
	
	/**
	 * The request keys differ from the parameter names: message goes out as wbt, rating as guests
	 * and suggestion as comment. Null text and a rating of 0 or below are left out rather than
	 * sent empty.
	 */
	public static void postEventAttend(Context context, int eventId, String message, int rating, String suggestion, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "postEventAttend event_id=" + eventId);
		
		JSONObject params = new JSONObject();
		
		try
		{
			params.put("event_id", eventId);
			
			if (message != null)
				params.put("wbt", message);
			
			if (rating > 0)
				params.put("guests", rating);
			
			if (suggestion != null)
				params.put("comment", suggestion);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			// event_id is always in the body, so an attendance post without the optional fields
			// still names the event.
			String result = RequestHelper.execute2(APIServicesHelper.eventAttendUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				postEventAttend(context, eventId, message, rating, suggestion, refreshAccessToken(context));
			}
			
			ApiResponseParser.throwOnError(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	
	/*
	 * Using the Invite a Friend screen you can share with your friends the
	 * information about the particular club.
	 */
	public static void inviteFriendsIntoClub(Context context, List<User> friends, int clubId, String message, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "inviteFriendsIntoClub clubId = " + clubId + " message = " + message);
		
		// Reuses the game invitation builder with id -1 and no game type, so the per-friend
		// entries carry no game_id or game_type, and a null or empty list sends nothing.
		inviteFriendsIntoGame(context, friends, clubId, -1, null, message, token);
	}
	
	/*
	 *  When the recipient gets the invitation and sees it under "Accept or Decline" tab she can 
	 *  decide whether she wants to join the club or not. If she accepts the invitation by tapping
	 *  accept button you need to perform POST request to api/friends endpoint with just single
	 *  parameter: friend_id.
	 */
	public static void acceptFriendInvite(Context context, int friendId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "acceptFriendsInvite friend_id = " + friendId);
		
		JSONObject params = new JSONObject();
		
		// A friendId of 0 or below still posts, with an empty JSON object as the body.
		if (friendId > 0)
		{
			try
			{
				params.put("friend_id", friendId);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
		}
		
		try
		{			
			String result = RequestHelper.execute2(APIServicesHelper.friendsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				acceptFriendInvite(context, friendId, refreshAccessToken(context));
			}
			
			ApiResponseParser.throwOnError(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	
	/**
	 * Posts one invitation request for a list of friends; a null or empty list returns before any
	 * request. Each friend is encoded by how they can be reached, and when both a game id and a
	 * type are given every entry also names the game.
	 */
	public static void inviteFriendsIntoGame(Context context, List<User> friends, int clubId, int id, String isPool29, String message, String token) throws APIError
	{
		if (friends == null || friends.size() <= 0)
			return;
		
		Logger.logDebug("APIServicesHelper", "inviteFriendsIntoGame clubId = " + clubId + " gameId = " + id + " game_type = " + isPool29 + " message = " + message);
		
		JSONObject params = new JSONObject();
		
		JSONArray friendsJson = new JSONArray();

		try
		{
			if (clubId > 0)
				params.put("club_id", clubId);
			params.put("message", message);
			
			for (User u : friends)
			{
				JSONObject jsonObject = new JSONObject();
				
				// A positive local id wins over any external service: such users are sent as
				// service local with that id. Users without one are matched on service ignoring
				// case; mobile sends the email, Facebook the external service_id, and any other
				// service leaves the entry without identity fields.
				if (u.id > 0)
				{
					jsonObject.put("service", "local");
					jsonObject.put("service_id", u.id);
				}
				else 
				{
					if (u.service.equalsIgnoreCase("mobile"))
					{
						jsonObject.put("service", "mobile");
						jsonObject.put("email", u.email);
					}
					else if (u.service.equalsIgnoreCase("Facebook"))
					{
						jsonObject.put("service", u.service);
						jsonObject.put("service_id", u.service_id);
					}
				}
				
				// Game fields need an id other than -1 and a non-null type; a type equal to pikem
				// in any case maps to Weeklypickem and every other type maps to Pool29.
				if (id != -1 && isPool29 != null)
				{
					jsonObject.put("game_id", id);
					jsonObject.put("game_type", isPool29.equalsIgnoreCase("pikem") ? "Weeklypickem" : "Pool29");
				}
				
				friendsJson.put(jsonObject);
			}
			params.put("invited_friends", friendsJson);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			String result = RequestHelper.execute2(APIServicesHelper.invitationUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				inviteFriendsIntoGame(context, friends, clubId, id, isPool29, message, refreshAccessToken(context));
			}
			
			ApiResponseParser.throwOnError(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	/**
	 * Unlike the game variant this always posts, even for a null friend list, which sends an empty
	 * invited_friends array, and it always sends club_id, even -1. event_id is left out only for
	 * exactly -1.
	 */
	public static void inviteFriendsIntoEvent(Context context, List<User> friends, int clubId, int eventId, String message, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "inviteFriendsIntoGame clubId = " + clubId + " eventId = " + eventId + " message = " + message);
		
		JSONObject params = new JSONObject();
		
		JSONArray friendsJson = new JSONArray();

		try
		{
			params.put("club_id", clubId);
			params.put("message", message);
			if (eventId != -1)
				params.put("event_id", eventId);
			
			if (friends != null)
			{
				for (User u : friends)
				{
					JSONObject jsonObject = new JSONObject();
					
					// Here the service is checked first: mobile is matched case-sensitively and
					// falls back to local with the user id when the email is null or empty;
					// facebook is matched ignoring case and sends the external id; any other
					// service is sent as given with the local id.
					if (u.service.equals("mobile"))
					{
						if (u.email != null && u.email.length() > 0)
						{
							jsonObject.put("service", "mobile");
							jsonObject.put("email", u.email);
						}
						else
						{
							jsonObject.put("service", "local");
							jsonObject.put("service_id", u.id);
						}
					}
					else if (u.service.equalsIgnoreCase("facebook"))
					{
						jsonObject.put("service", u.service);
						jsonObject.put("service_id", u.service_id);
					}
					else
					{
						jsonObject.put("service", u.service);
						jsonObject.put("service_id", u.id);	
					}
					
					friendsJson.put(jsonObject);
				}
			}

			params.put("invited_friends", friendsJson);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			String result = RequestHelper.execute2(APIServicesHelper.invitationUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				inviteFriendsIntoEvent(context, friends, clubId, eventId, message, refreshAccessToken(context));
			}
			
			ApiResponseParser.throwOnError(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	public static Invited getInvitedClub(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getInvitedClub");
		
		Invited invited = null;
		
		try
		{			
			// Invitations come from a GET with only the auth suffix, parsed by parseInvited.
			String result = RequestHelper.execute3(APIServicesHelper.invitedUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getInvitedClub(context, refreshAccessToken(context));
			}
			
			invited = ApiResponseParser.parseInvited(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		return invited;
	}
	
	public static List<Point> getPoints(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getPoints");
		
		List<Point> pointsReward = null;
		
		try
		{			
			// Points are read with a GET carrying only the auth suffix.
			String result = RequestHelper.execute3(APIServicesHelper.pointsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getPoints(context, refreshAccessToken(context));
			}
			
			pointsReward = ApiResponseParser.parsePoints(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return pointsReward;
	}
	
	public static ArrayList<User> getFriends(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getFriends");
		
		ArrayList<User> users = null;
		try
		{			
			// The friend list and the acceptance POST in acceptFriendInvite share this endpoint.
			String result = RequestHelper.execute3(APIServicesHelper.friendsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getFriends(context, refreshAccessToken(context));
			}
			
			users = ApiResponseParser.parseUsers(result);

		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return users;
	}
	
	public static ArrayList<User> searchUsers(Context context, String token, String searchText) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getUsers");
		
		ArrayList<User> users = null;
		
		try
		{			
			// The search text is URL-encoded; the auth suffix has already opened the query, so it
			// is joined with &.
			String result = RequestHelper.execute3(APIServicesHelper.usersUrl + APIServicesHelper.buildAuthQuery(context, token) + "&query=" + AppUtils.urlEncodeWithCharset(searchText, "UTF-8"), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return searchUsers(context, refreshAccessToken(context), searchText);
			}

			users = ApiResponseParser.parseUsers(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return users;
	}
	
	public static void deleteFriend(Context context, String token, int frId) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "deleteFriend");
		
		try
		{			
			// The friend id is a path segment placed before the auth suffix, giving
			// friends/ID/?oauth_token=... for the DELETE.
			String result = RequestHelper.execute3(APIServicesHelper.friendsUrl + "/" + frId + APIServicesHelper.buildAuthQuery(context, token), RequestType.DELETE);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				 deleteFriend(context, refreshAccessToken(context), frId);
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	//
	//clubs
	//
	
	public static ArrayList<Club> getClubs(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getClubs");
		
		ArrayList<Club> userClubs = null;
		
		try
		{			
			// Lists clubs with no filter; getSocialClubs, getClubByPromoCode, getClubsForUser and
			// getClub query the same endpoint with one extra parameter each.
			String result = RequestHelper.execute3(APIServicesHelper.clubsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getClubs(context, refreshAccessToken(context));
			}
			
			userClubs = ApiResponseParser.parseClubs(result);
			
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return userClubs;
	}
	
	public static ArrayList<Club> getSocialClubs(Context context, String token, String tab) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getSocialClubs");
		
		ArrayList<Club> userClubs = null;
		
		try
		{			
			// The tab label is sent URL-encoded as the title filter.
			String result = RequestHelper.execute3(APIServicesHelper.clubsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&title=" + AppUtils.urlEncodeWithCharset(tab, "UTF-8"), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getSocialClubs(context, refreshAccessToken(context), tab);
			}
			
			userClubs = ApiResponseParser.parseClubs(result);
			
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return userClubs;
	}
	
	
	public static Club getClubByPromoCode(Context context, String token, String promoCode) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getSocialClubs");
		
		Club club = null;
		
		try
		{			
			// The promo code is URL-encoded and the reply is parsed as a single club rather than a
			// list.
			String result = RequestHelper.execute3(APIServicesHelper.clubsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&promo_code=" + AppUtils.urlEncodeWithCharset(promoCode, "UTF-8"), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getClubByPromoCode(context, refreshAccessToken(context), promoCode);
			}
			
			club = ApiResponseParser.parseClub(result);
			
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return club;
	}
	
	
	public static ArrayList<Club> getClubsForUser(Context context, int userId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getClubs");
		
		ArrayList<Club> userClubs = null;
		
		try
		{			
			// user_id is always appended, so even 0 or a negative id is sent as given.
			String result = RequestHelper.execute3(APIServicesHelper.clubsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&user_id=" + userId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getClubsForUser(context, userId, refreshAccessToken(context));
			}
			
			userClubs = ApiResponseParser.parseClubs(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return userClubs;
	}
	
	/**
	 * Transport failures throw through handleException in the first try, so the parsing block runs
	 * only with a reply in hand. A JSON parse error there is printed and the method returns null
	 * instead of throwing.
	 */
	public static ArrayList<Location> getLocations(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getLocations");
		
		String response = null;
		
		ArrayList<Location> result = null;
		
		try
		{
			response = RequestHelper.httpGet(APIServicesHelper.locationsUrl + APIServicesHelper.buildAuthQuery(context, token));
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		if (response != null)
		{
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getLocations(context, refreshAccessToken(context));
			}
			else
			{
				try 
				{
					result = ApiResponseParser.toLocations(new JSONObject(response));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}	
			}
		}
		return result;
	}

	
	/**
	 * Every failure, including an APIError from a refresh or from the repeated call, is wrapped in
	 * a new APIError carrying only the message, so the connection-error wording and the
	 * APIErrorAlert type that handleException produces do not appear here.
	 */
	public static ArrayList<User> getClubMembers(Context context, long clubId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getClubMembers id = " + clubId);
		
		try
		{
			String response = RequestHelper.execute3(APIServicesHelper.clubMembersUrl + APIServicesHelper.buildAuthQuery(context, token) + "&id="+clubId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", response);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getClubMembers(context, clubId, refreshAccessToken(context));
			}
			else
			{
				ArrayList<User> result = ApiResponseParser.parseUsers(response);
				return result;
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			throw new APIError(e.getMessage());
		}
	}
	
	
	/**
	 * Joins a single club by posting club_id; joinClubs posts a clubs array to the same endpoint
	 * for several at once.
	 */
	public static void addClubMember(Context context, long clubId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "addClubMember clubId = " + clubId);
		
		JSONObject params = new JSONObject();

		try
		{
			params.put("club_id", clubId);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{
			String response = RequestHelper.execute2(APIServicesHelper.clubMembersUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", response);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				addClubMember(context, clubId, refreshAccessToken(context));
			}

			ApiResponseParser.throwOnError(response);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			throw new APIError(e.getMessage());
		}
	}

	
	/**
	 * A null or empty list returns before a body is built. Club ids are sent in list order,
	 * duplicates included.
	 */
	public static void joinClubs(Context context, List<Club> clubs, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "joinClubs ");	
		
		if (clubs == null || clubs.size() <= 0)
			return;
		
		JSONObject params = new JSONObject();

		try
		{
			JSONArray array = new JSONArray();
			for (Club c : clubs)
				array.put(c.id);
			
			params.put("clubs", array);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			String response = RequestHelper.execute2(APIServicesHelper.clubMembersUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", response);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				joinClubs(context, clubs, refreshAccessToken(context));
			}

			ApiResponseParser.throwOnError(response);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	/**
	 * Returns true when throwOnError hands back null for the reply; if throwOnError throws, the
	 * catch turns that into an APIError, so false comes only from a non-null result without an
	 * exception.
	 */
	public static boolean deleteClub(Context context, long id, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "deleteClub id = " + id);

		try
		{			
			String response = RequestHelper.execute3(APIServicesHelper.clubsUrl + "/" + id + APIServicesHelper.buildAuthQuery(context, token), RequestType.DELETE);
			Logger.logDebug("APIServicesHelper", response);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return deleteClub(context, id, refreshAccessToken(context));
			}

			return ApiResponseParser.throwOnError(response) == null;
		}
		catch (Exception e)
		{
			Logger.logException(e);
			throw new APIError(e.getMessage());
		}
	}
	
	public static boolean leaveClub(Context context, long id, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "leaveClub id = " + id);
		
		JSONObject params = new JSONObject();

		try
		{
			params.put("id", id);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
			return false;
		}
		
		try
		{			
			// Leaving sends DELETE with the club id both as a path segment and in the body.
			String response = RequestHelper.execute2(APIServicesHelper.clubMembersUrl + "/" + id + APIServicesHelper.buildAuthQuery(context, token), RequestType.DELETE, params.toString());
			Logger.logDebug("APIServicesHelper", response);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return leaveClub(context, id, refreshAccessToken(context));
			}

			return ApiResponseParser.throwOnError(response) == null;
		}
		catch (Exception e)
		{
			Logger.logException(e);
			throw new APIError(e.getMessage());
		}
	}
	
	/**
	 * A null club, or a failure while building the body, returns null without contacting the
	 * server; otherwise it POSTs and returns what parseClub reads. Text fields are cut by
	 * truncateToBytes, and admins become an id list through getUserIds.
	 */
	public static Club createClub(Context context, Club club, String token) throws APIError
	{
		Club resClub = null;
		
		if (club != null)
		{
			Logger.logDebug("APIServicesHelper", "createClub club name=" + club.name);
			
			JSONObject params = new JSONObject();
			
			try
			{
				params.put("title", AppUtils.truncateToBytes(club.name));
				params.put("description", AppUtils.truncateToBytes(club.description));
				params.put("meeting_place", AppUtils.truncateToBytes(club.meeting_place));
				params.put("meeting_time", AppUtils.truncateToBytes(club.meeting_time));
				params.put("org_contact_website", AppUtils.truncateToBytes(club.org_contact_website));
				params.put("org_contact_email", AppUtils.truncateToBytes(club.org_contact_email));
				params.put("org_contact_phone", AppUtils.truncateToBytes(club.org_contact_phone));
				params.put("store_id", club.store_id);
				params.put("promo_code", club.promo_code);
				
				params.put("image", club.image);
				
				// Admins are sent only when the list exists; an empty list sends an empty array.
				if (club.admins != null)
					params.put("admins", new JSONArray(getUserIds(club.admins)));
			}
			catch (JSONException e)
			{
				Logger.logException(e);
				return null;
			}
			
			try
			{			
				String result = RequestHelper.execute2(APIServicesHelper.clubsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
				Logger.logDebug("APIServicesHelper", result);
				
				if (ApiResponseParser.isInvalidTokenResponse(context, result))
				{
					Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
					return createClub(context, club, refreshAccessToken(context));
				}
				
				resClub = ApiResponseParser.parseClub(result);
			}
			catch (Exception e)
			{
				Logger.logException(e);
				throw new APIError(e.getMessage());
			}
		}
		
		return resClub;
	}
	
	/**
	 * Records a purchase on the backend and returns the parsed transaction; null input or a JSON
	 * error returns null without a request.
	 */
	public static Transaction createTransaction(Context context, Transaction transaction, String token) throws APIError
	{
		Transaction resTransaction = null;
		
		if (transaction != null)
		{
			Logger.logDebug("APIServicesHelper", "createTransaction transaction name=" + transaction.name);
			
			JSONObject params = new JSONObject();
			
			try
			{
				params.put("currencyType", transaction.currencyType);
				params.put("name", transaction.name);
				params.put("unitPrice", transaction.unitPrice);
				params.put("transactionId", transaction.transactionId);
				params.put("user_service_email", transaction.user_service_email);
				params.put("service", transaction.service);
				params.put("tax", transaction.tax);
				params.put("totalPrice", transaction.totalPrice);
				params.put("quantity", transaction.quantity);
				params.put("description", transaction.description);
				// productId and universal exclude each other: a non-null productId is sent alone,
				// otherwise universal is sent in its place.
				if(transaction.productId != null){
					params.put("productId", transaction.productId);
				}else{
					params.put("universal", transaction.universal);
				}
			
				params.put("created_at", transaction.created_at);

				// -1 marks a transaction with no target user; any other value is sent as targetId.
				if (transaction.targetUserId != -1L)
					params.put("targetId",transaction.targetUserId);

			}
			catch (JSONException e)
			{
				Logger.logException(e);
				return null;
			}
			
			try
			{			
				String result = RequestHelper.execute2(APIServicesHelper.transactionUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
				Logger.logDebug("APIServicesHelper", result);
				
				if (ApiResponseParser.isInvalidTokenResponse(context, result))
				{
					Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
					return createTransaction(context, transaction, refreshAccessToken(context));
				}
				
				resTransaction = ApiResponseParser.parseTransaction(result);
			}
			catch (Exception e)
			{
				Logger.logException(e);
				throw new APIError(e.getMessage());
			}
		}
		
		return resTransaction;
	}
	
	/**
	 * Builds the same body as createClub but sends it with PUT and the club id as a query
	 * parameter, so a field added to one builder is not sent by the other until it is added there
	 * too.
	 */
	public static Club updateClub(Context context, Club club, String token) throws APIError
	{
		Club resClub = null;
		
		if (club != null)
		{
			Logger.logDebug("APIServicesHelper", "createClub club name=" + club.name);
			
			JSONObject params = new JSONObject();
			
			try
			{
				params.put("title", AppUtils.truncateToBytes(club.name));
				params.put("description", AppUtils.truncateToBytes(club.description));
				params.put("meeting_place", AppUtils.truncateToBytes(club.meeting_place));
				params.put("meeting_time", AppUtils.truncateToBytes(club.meeting_time));
				params.put("org_contact_website", AppUtils.truncateToBytes(club.org_contact_website));
				params.put("org_contact_email", AppUtils.truncateToBytes(club.org_contact_email));
				params.put("org_contact_phone", AppUtils.truncateToBytes(club.org_contact_phone));
				params.put("store_id", club.store_id);
				params.put("promo_code", club.promo_code);
				
				params.put("image", club.image);
				
				if (club.admins != null)
					params.put("admins", new JSONArray(getUserIds(club.admins)));
			}
			catch (JSONException e)
			{
				Logger.logException(e);
				return null;
			}
			
			try
			{			
				String result = RequestHelper.execute2(APIServicesHelper.clubsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&id=" + club.id, RequestType.PUT, params.toString());
				Logger.logDebug("APIServicesHelper", result);
				
				if (ApiResponseParser.isInvalidTokenResponse(context, result))
				{
					Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
					return updateClub(context, club, refreshAccessToken(context));
				}
				
				resClub = ApiResponseParser.parseClub(result);
			}
			catch (Exception e)
			{
				Logger.logException(e);
				throw new APIError(e.getMessage());
			}
		}
		
		return resClub;
	}
	
	public static Club getClub(Context context, int id, String token) throws APIError
	{
		Club club = null;
		
		// A non-positive id returns null at once, without a request or a log entry.
		if (id <= 0)
			return club;

		Logger.logDebug("APIServicesHelper", "getClub club id=" + id);
		
		try
		{			
			String result = RequestHelper.execute3(APIServicesHelper.clubsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&id=" + id, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getClub(context, id, refreshAccessToken(context));
			}
			
			club = ApiResponseParser.parseClub(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			throw new APIError(e.getMessage());
		}
		
		return club;
	}
	
	/**
	 * Turns push notices for one club on or off, sending push as 1 or 0, and returns the club
	 * parsed from the reply; a null club returns null without a request.
	 */
	public static Club editClubNotifications(Context context, Club club, boolean enable, String token) throws APIError
	{
		Club resClub = null;
		
		if (club != null)
		{
			Logger.logDebug("APIServicesHelper", "editClubNotifications club name=" + club.name);
			
			JSONObject params = new JSONObject();
			
			try
			{
				params.put("club_id", club.id);
				params.put("push", (enable) ? 1 : 0);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
				return null;
			}
			
			try
			{			
				String result = RequestHelper.execute2(APIServicesHelper.pushClubsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.PUT, params.toString());
				Logger.logDebug("APIServicesHelper", result);
				
				if (ApiResponseParser.isInvalidTokenResponse(context, result))
				{
					Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
					return editClubNotifications(context, club, enable, refreshAccessToken(context));
				}
				
				resClub = ApiResponseParser.parseClub(result);
			}
			catch (Exception e)
			{
				Logger.logException(e);
				throw new APIError(e.getMessage());
			}
		}
		
		return resClub;
	}
	
	//
	//tutorial (no auth token)
	//
	
	/*
	Gets a set of tutorial links. The current screen width in dp is passed
	so the server can return screens sized for the device.
	*/
	public static Tutorial getTutorialLinks(Activity context) throws APIError
	{
		Tutorial tutorial = null;
		
		Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        
        display.getMetrics(metrics);

		// 320 is kept when density is 0, which also avoids dividing by zero. Otherwise width in dp
		// is pixels over density, rounded half up: 1080 pixels at density 3.0 gives 360.5
		// truncated to 360, and at 2.625 gives 411.43 + 0.5 truncated to 411.
		int dp = 320;
		if (metrics.density != 0f)
			dp = (int) ((double) metrics.widthPixels / metrics.density + 0.5);
		
		Logger.logDebug("APIServicesHelper", "getTutorialLinks for width(dp) = " + dp);
		
		try
		{
			// No auth suffix here; the site endpoint takes only the screen width.
			String result = RequestHelper.execute3(APIServicesHelper.tutorialLinksUrl + "?screen=" + dp, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getTutorialLinks(context);
			}
			
			tutorial = ApiResponseParser.parseTutorial(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			throw new APIError(e.getMessage());
		}
		
		return tutorial;
	}
	
	//
	//drinks
	//
	public static ArrayList<Drink> getDrinksForMerchant(Context context, int merchantID, String token)throws APIError
	{
			Logger.logDebug("APIServicesHelper", "getDrinks merchantId = " + merchantID);
			
			ArrayList<Drink> drinks = null;
			
			try
			{			
				// The merchant id filters the list; getDrinks asks the same endpoint without a
				// filter.
				String result = RequestHelper.execute3(APIServicesHelper.drinksUrl + APIServicesHelper.buildAuthQuery(context, token) + "&merchant=" + merchantID, RequestType.GET);
				Logger.logDebug("APIServicesHelper", result);
				
				if (ApiResponseParser.isInvalidTokenResponse(context, result))
				{
					Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
					return getDrinksForMerchant(context, merchantID, refreshAccessToken(context));
				}
				
				drinks = ApiResponseParser.parseDrinks(result);
			}
			catch (Exception e)
			{
				Logger.logException(e);
				throw new APIError(e.getMessage());
			}
			
			return drinks;
	}

	
	public static ArrayList<Drink> getDrinks(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getDrinks");
		
		ArrayList<Drink> drinks = null;
		
		try
		{			
			String result = RequestHelper.execute3(APIServicesHelper.drinksUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getDrinks(context, refreshAccessToken(context));
			}
			
			drinks = ApiResponseParser.parseDrinks(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			throw new APIError(e.getMessage());
		}
		
		return drinks;
	}
	//
	//transactions
	//
	
	public static ArrayList<Transaction> getTransactions(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getTransactions");
		
		ArrayList<Transaction> transactions = null;
		
		try
		{			
			// Read side of the endpoint that createTransaction posts to.
			String result = RequestHelper.execute3(APIServicesHelper.transactionUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getTransactions(context, refreshAccessToken(context));
			}
			
			transactions = ApiResponseParser.parseTransactions(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			throw new APIError(e.getMessage());
		}
		
		return transactions;
	}
	
	
	//
	//settings
	//
	
	public static Settings getSettings(Context context,String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getSettings");
		
		Settings settings = null;
		
		try
		{			
			// GET on the endpoint that updateSettings writes with PUT; both parse the reply with
			// parseSettings.
			String result = RequestHelper.execute3(APIServicesHelper.userSettingsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getSettings(context, refreshAccessToken(context));
			}
			
			settings = ApiResponseParser.parseSettings(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			throw new APIError(e.getMessage());
		}
		
		return settings ;
	}
	
	//
	//chats
	//
	
	public static ArrayList<Chat> getChats(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getChats");
		
		ArrayList<Chat> chats = null;
		
		try
		{			
			// Chats come from a GET with only the auth suffix and are parsed by parseChats.
			String result = RequestHelper.execute3(APIServicesHelper.chatsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getChats(context, refreshAccessToken(context));
			}
			
			chats = ApiResponseParser.parseChats(result);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return chats;
	}
	
	public static void markChatNotificationsAsRead(Context context, long chatId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "markAsReadChatNotifications for chatId=" + chatId);
		
		JSONObject params = new JSONObject();
		
		// Without a positive chat id the body is an empty JSON object.
		if(chatId>0){
			try
			{
				params.put("id", chatId);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			
		}
		
		try
		{
			String result = RequestHelper.execute2(APIServicesHelper.readChatMessagesUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				markChatNotificationsAsRead(context, chatId, refreshAccessToken(context));
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	public static void deleteChat(Context context, String token, long targetId) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "deleteChat id = " + targetId);
		
		try
		{			
			// The chat id is a path segment ahead of the auth suffix, as in deleteFriend.
			String result = RequestHelper.execute3(APIServicesHelper.chatsUrl + "/" + targetId + APIServicesHelper.buildAuthQuery(context, token), RequestType.DELETE);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				deleteChat(context, refreshAccessToken(context), targetId);
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	//
	//Vouchers
	//
	public static void redeemVoucher(Context context, String token, int voucherId, String merchantCode) throws APIError
	{
		// A voucherId of -1 returns without a request.
		if (voucherId == -1) return;
		
		Logger.logDebug("APIServicesHelper", "redeemVoucher voucher id=" + voucherId);
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("id", voucherId);
			// The merchant code is upper-cased before sending, so the case the user typed does not
			// matter to this request; a null code throws NullPointerException, which the
			// JSONException catch does not handle.
			params.put("merchant_code", merchantCode.toUpperCase());
		}
		catch (JSONException e)
		{
			Logger.logException(e);
			return;
		}
		
		try
		{
			String result = RequestHelper.execute2(APIServicesHelper.voucherUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.PUT, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				 redeemVoucher(context, refreshAccessToken(context), voucherId, merchantCode);
			}
			
			ApiResponseParser.throwOnError(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	
	
	public static Voucher claimReward(Context context, String token, int rewardId) throws APIError
	{
		// A rewardId of -1 returns null without a request. Otherwise the reward id is posted and
		// the voucher described by the reply is returned; on rejection the retried call's voucher
		// is returned.
		if (rewardId == -1) return null;
		
		Voucher voucher = null;
		
		try
		{
			JSONObject params = new JSONObject();
			try
			{
				params.put("id", rewardId);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			
			String result = RequestHelper.execute2(APIServicesHelper.claimRewardUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				voucher = claimReward(context, refreshAccessToken(context), rewardId);
			}
			else
			{
				voucher = ApiResponseParser.parseVoucher(result);
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return voucher;
	}
	

	public static ArrayList<Voucher> getVouchers(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getVouchers");
		
		ArrayList<Voucher> vouchers = null;
		
		try
		{			
			// Without an id parameter the voucher endpoint is parsed as a list; getVoucher adds id
			// and parses one voucher.
			String result = RequestHelper.execute3(APIServicesHelper.voucherUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getVouchers(context, refreshAccessToken(context));
			}
			
			vouchers = ApiResponseParser.parseVouchers(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return vouchers;
	}
	
	//
	//Browse Rewards Vouchers
	//
	public static ArrayList<RewardGroup> getBrowseRewards(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getBrowseRewards");
		
		ArrayList<RewardGroup> rewards = null;
		
		try
		{			
			
			// The full reward levels listing is parsed into groups with parseRewardGroups.
			String result = RequestHelper.execute3(APIServicesHelper.rewardLevelsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getBrowseRewards(context, refreshAccessToken(context));
			}
			
			rewards = ApiResponseParser.parseRewardGroups(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return rewards;
	}
	
	public static ArrayList<Voucher> getRewards(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getRewards");
		
		ArrayList<Voucher> rewards = null;
		
		try
		{			
			String result = RequestHelper.execute3(APIServicesHelper.rewardsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getRewards(context, refreshAccessToken(context));
			}
			
			rewards = ApiResponseParser.parseVouchers(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return rewards;
	}
	
	
	public static ArrayList<Voucher> getClubRewards(Context context, String token, int clubId) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getRewards");
		
		ArrayList<Voucher> rewards = null;
		
		try
		{			
			// Same endpoint as getRewards with club_id always appended.
			String result = RequestHelper.execute3(APIServicesHelper.rewardsUrl + APIServicesHelper.buildAuthQuery(context, token)+ "&club_id="+clubId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getClubRewards(context, refreshAccessToken(context), clubId);
			}
			
			rewards = ApiResponseParser.parseVouchers(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return rewards;
	}
	
	
	public static Voucher getVoucher(Context context, int voucherId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getVoucher id=" + voucherId);
		
		Voucher voucher = null;
		
		try
		{			
			String result = RequestHelper.execute3(APIServicesHelper.voucherUrl + APIServicesHelper.buildAuthQuery(context, token)+"&id="+voucherId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getVoucher(context, voucherId, refreshAccessToken(context));
			}
			
			voucher = ApiResponseParser.parseVoucher(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return voucher;
	}
	
	public static Voucher getRewardVoucher(Context context, int rewardId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getVoucher id=" + rewardId);
		
		Voucher voucher = null;
		
		try
		{			
			// Uses id here, where getVoucherByReward uses reward_id; both read one voucher from
			// the rewards endpoint.
			String result = RequestHelper.execute3(APIServicesHelper.rewardsUrl + APIServicesHelper.buildAuthQuery(context, token)+"&id="+rewardId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getRewardVoucher(context, rewardId, refreshAccessToken(context));
			}
			
			voucher = ApiResponseParser.parseVoucher(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return voucher;
	}
	
	public static Voucher getVoucherByReward(Context context, int rewardId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getRewardByReward id=" + rewardId);
		
		Voucher voucher = null;
		
		try
		{			
			String result = RequestHelper.execute3(APIServicesHelper.rewardsUrl + APIServicesHelper.buildAuthQuery(context, token)+"&reward_id="+rewardId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getVoucherByReward(context, rewardId, refreshAccessToken(context));
			}
			
			voucher = ApiResponseParser.parseVoucher(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return voucher;
	}
	
	public static Voucher getFiveBucks(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getFiveBucks");
		
		Voucher fiveBucks = null;
		
		try
		{			
			// The reply is parsed with parseVoucherDetail, unlike the other voucher reads that use
			// parseVoucher.
			String result = RequestHelper.execute3(APIServicesHelper.fiveBucksUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getFiveBucks(context, refreshAccessToken(context));
			}
			
			fiveBucks = ApiResponseParser.parseVoucherDetail(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return fiveBucks;
	}
	
	public static Voucher getVoucherByTransaction(Context context, int transactionId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getVoucherByTransaction");
		
		Voucher voucher = null;
		
		try
		{			
			// The transaction id is sent as id on the voucher-by-transaction endpoint.
			String result = RequestHelper.execute3(APIServicesHelper.voucherByTransactionUrl + APIServicesHelper.buildAuthQuery(context, token)+"&id="+transactionId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getVoucherByTransaction(context, transactionId, refreshAccessToken(context));
			}
			
			voucher = ApiResponseParser.parseVoucher(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return voucher;
	}
	
	//
	//messages
	//
	
	public static ArrayList<Message> getChatHistory(Context context, int id, int msgId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getChatHistory id=" + id);
		
		ArrayList<Message> messages = null;
		
		try
		{			
			// Both the chat id and msgId are always appended.
			String result = RequestHelper.execute3(APIServicesHelper.chatMessagesUrl + APIServicesHelper.buildAuthQuery(context, token)+"&id="+id+"&msg="+msgId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getChatHistory(context, id, msgId, refreshAccessToken(context));
			}
			
			messages = ApiResponseParser.parseMessages(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return messages;
	}
	
	//
	//contests
	//
	public static ArrayList<GameContest> getContests(Context context, boolean isPreviousContest, int clubId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getContests club_id = " + clubId);
		
		ArrayList<GameContest> gamecontests = null;
		
		long startTime = Calendar.getInstance().getTimeInMillis();

		try
		{
			// previous is sent as 1 or 0. Only a club id of exactly -1 is left out; 0 is sent as
			// club_id=0, unlike getEvents, which drops any value at or below 0.
			String result = RequestHelper.execute3(APIServicesHelper.photoContestUrl + APIServicesHelper.buildAuthQuery(context, token)+"&previous="+(isPreviousContest ? 1 : 0) + ((clubId != -1) ? "&club_id="+clubId : ""), RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", "Server response time getContests (msec): " + (Calendar.getInstance().getTimeInMillis() - startTime));
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getContests(context, isPreviousContest, clubId, refreshAccessToken(context));
			}
			
			gamecontests = ApiResponseParser.parseGameContests(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		
		return gamecontests;
	}

	
	public static GameContest getContestMembers(Context context, int contestId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getContestMembers contest_id = " + contestId);
		
		GameContest gamecontest = null;
		
		try
		{			
			// contest_id selects one contest, and the reply is parsed as a single GameContest.
			String result = RequestHelper.execute3(APIServicesHelper.photoContestIdUrl + APIServicesHelper.buildAuthQuery(context, token)+"&contest_id="+contestId, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getContestMembers(context, contestId, refreshAccessToken(context));
			}
			
			gamecontest = ApiResponseParser.parseGameContest(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		
		return gamecontest;
	}
	
	public static void submitContestPhoto(Context context, int contestId, Photo photo, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "submitContestPhoto contest_id = " + contestId);
		
		try
		{
			JSONObject params = new JSONObject();
			try
			{
				// Photo fields map to request keys: photoURL to photo_url, photo_title to
				// photo_title and description to photo_description.
				params.put("contest_id", contestId);
				params.put("location", photo.location);
				params.put("photo_url", photo.photoURL);
				params.put("photo_title", photo.photo_title);
				params.put("photo_description", photo.description);

			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			
			String result = RequestHelper.execute2(APIServicesHelper.photoContestItemsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				submitContestPhoto(context, contestId, photo, refreshAccessToken(context));
			}
			ApiResponseParser.throwOnError(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	public static void voteContestPhoto(Context context, Photo photo, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "VoteContestPhoto photo_id = " + photo.id);
		
		try
		{			
			
			JSONObject params = new JSONObject();
			try
			{
				// The photo's id is sent as item_id, the same key likeContestPhoto uses.
				params.put("item_id", photo.id);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			
			String result = RequestHelper.execute2(APIServicesHelper.photoContestVoteUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				voteContestPhoto(context, photo, refreshAccessToken(context));
			}
			
			
			ApiResponseParser.throwOnError(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	public static int addPhotoContestComment(Context context, int photoId, String text, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "addPhotoContestComment contest_id = " + photoId);
		
		try
		{			
			JSONObject params = new JSONObject();
			try
			{
				// The photo id travels under contest_item.
				params.put("contest_item", photoId);
				params.put("text", text);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			
			String result = RequestHelper.execute2(APIServicesHelper.photoContestsItemsCommentsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return addPhotoContestComment(context, photoId, text, refreshAccessToken(context));
			}
			
			// Returns what parseCommentsCount reads from the reply, a count rather than an id; the
			// trailing return of 0 is the declared fallback.
			return ApiResponseParser.parseCommentsCount(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		return 0;
	}
	
	
	public static ArrayList<Comment> getPhotoContestComments(Context context, int photoId, int currentPage, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getPhotoContestComments photo_id = " + photoId);
		
		ArrayList<Comment> comments = null;
		
		try
		{			
			
			// item_id and page are both appended as given.
			String result = RequestHelper.execute3(APIServicesHelper.photoContestItemCommentsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&item_id="+photoId+"&page="+currentPage, RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getPhotoContestComments(context, photoId, currentPage, refreshAccessToken(context));
			}
			
			comments = ApiResponseParser.parseComments(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		return comments;

	}
	
	public static Vote likeContestPhoto(Context context, int itemId, boolean isLike, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "likeContestPhoto item_id = " + itemId);
		
		try
		{			
			JSONObject params = new JSONObject();
			try
			{
				params.put("item_id", itemId);
				// One endpoint handles both directions, with like sent as 1 or 0 from isLike; the
				// reply becomes a Vote.
				params.put("like", isLike ? 1 : 0);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			
			
			String result = RequestHelper.execute2(APIServicesHelper.likeUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return likeContestPhoto(context, itemId, isLike, refreshAccessToken(context));
			}
			
			Vote vote =  ApiResponseParser.parseVote(result);
			
			return vote;
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return null;
	}
	
	//
	//settings
	//
	
	public static Settings updateSettings(Context context, Settings settings, String token) throws APIError
	{
		Settings resSettings = null;
		Logger.logDebug("APIServicesHelper", "updateSettings");
		
		// A null settings object returns null without a request; otherwise the server's copy
		// parsed from the reply is returned.
		if (settings != null)
		{
			Logger.logDebug("APIServicesHelper", "updateSettings for user_id = " + settings.user_id);
			
			JSONObject params = new JSONObject();
			
			try
			{
				// Booleans travel as 1 or 0, and settings.events is sent under the key
				// push_events.
				params.put("push_events", settings.events ? 1 : 0);
				params.put("push_promos", settings.push_promos ? 1 : 0);
				
				params.put("comments", settings.comments ? 1 : 0);
				
				params.put("push_messages", settings.push_messages ? 1 : 0);
				params.put("push_rewards", settings.push_rewards ? 1 : 0);
				
				params.put("push_private_messages", settings.push_private_messages ? 1 : 0);
				params.put("push_public_messages", settings.push_public_messages ? 1 : 0);
				
				params.put("show_location", settings.show_location ? 1 : 0);
				params.put("show_clubs", settings.show_clubs ? 1 : 0);
				
				params.put("post_to_facebook", settings.post_to_facebook ? 1 : 0);
				params.put("comments", settings.comments ? 1 : 0);
				
				params.put("checkins", settings.checkins ? 1 : 0);
				params.put("checkin_reminders", settings.checkin_reminders ? 1 : 0);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
				return null;
			}
			
			try
			{			
				String result = RequestHelper.execute2(APIServicesHelper.userSettingsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.PUT, params.toString());
				Logger.logDebug("APIServicesHelper", result);
				if (ApiResponseParser.isInvalidTokenResponse(context, result))
				{
					Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
					return updateSettings(context, settings, refreshAccessToken(context));
				}
				
				resSettings = ApiResponseParser.parseSettings(result);
			}
			catch (Exception e)
			{
				Logger.logException(e);
				APIServicesHelper.handleException(e);
			}
		}
		
		return resSettings;
	}
	
	//
	//checkout
	//
	
	public static String setCheckout(Context context, Drink drink, int qtyMultiplier, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "setCheckout");
		
		String result = null;
		
		JSONObject params = new JSONObject();
		try
		{
			
			// Return and cancel addresses are fixed values, and the app name from resources is
			// sent as the merchant name.
			params.put("returnurl", "http://checkout.example/return.html");
			params.put("cancelurl", "http://checkout.example/cancel.html");
			params.put("merchant_name", context.getString(R.string.app_name));

			// Amounts are sent as strings. The total multiplies unit price, drink quantity and
			// qtyMultiplier before roundToCents: price 4.50, quantity 2 and multiplier 3 give
			// 27.00, while itemamount stays 4.50 and quantity is sent as 6.
			params.put("amount", ""+(AppUtils.roundToCents(drink.price*drink.quantity*qtyMultiplier)));
			params.put("itemamount", ""+(AppUtils.roundToCents(drink.price)));
			
			params.put("desc", drink.description);
			// universal first carries the rounded price; for a drink without a merchant it is then
			// replaced by the drink id, while a drink with a merchant keeps the price there and
			// sends its id as productId.
			params.put("universal", ""+AppUtils.roundToCents(drink.price));
			
			if(drink.merchant!=null){
				params.put("productId", ""+drink.id);
			}else{
				params.put("universal", ""+drink.id);
			}
			params.put("quantity", ""+drink.quantity*qtyMultiplier);
			
			params.put("name", drink.name);	
		}
		catch (JSONException e)
		{
			Logger.logException(e);
			return null;
		}
		
		try
		{

			String response = RequestHelper.execute2(APIServicesHelper.setCheckoutUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", response);
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return setCheckout(context, drink, qtyMultiplier, refreshAccessToken(context));
			}

			try
			{
				JSONObject jobj = new JSONObject(response);
				
				// The data field is returned as a string; a reply without it goes to throwOnError,
				// and a non-JSON reply is only logged, leaving null.
				if (jobj != null && jobj.has("data") && !jobj.isNull("data"))
				{
					result = jobj.getString("data");
				}
				else
					ApiResponseParser.throwOnError(response);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return result;
	}
	
	/**
	 * Confirms a checkout for the payer and optional gift recipients and returns the id
	 * parseVoucherId reads from the reply, or -1 when nothing was set. The token parameter goes
	 * into the body, while the oauth suffix is built from userId; on rejection the refreshed token
	 * takes userId's place and the body token stays as it was.
	 */
	public static int getCheckoutDetails(Context context, String payerId, String token, List<User> friends, double finalPrice, String userId) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getCheckoutDetails payerId= " + payerId);
		
		JSONObject params = new JSONObject();
		
		int orderId = -1;
		try
		{
			params.put("payerid", payerId);
			params.put("token", token);
			params.put("amount", finalPrice);

			// targetid is sent only when friends is non-empty, as an array of their local ids.
			if(friends!=null && friends.size()>0){
				JSONArray targetIds= new JSONArray();
				
				for (User user : friends)
				{
					targetIds.put(user.id);
				}
				
				params.put("targetid", targetIds);
			}

		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			String response = RequestHelper.execute2(APIServicesHelper.checkoutDetailsUrl + APIServicesHelper.buildAuthQuery(context, userId), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", response);
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getCheckoutDetails(context, payerId, token, friends, finalPrice, refreshAccessToken(context));
			}
	
			orderId = ApiResponseParser.parseVoucherId(response);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return orderId;
	}
	
	//
	//Feedback
	//
	public static void sendFeedback(Context context, String type, String message, int locationId, int date, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "sendFeedback area=" + type);
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("area", type);
			params.put("text", message);
			//optional
			if ((locationId > 0))
				params.put("location_id", locationId);
			
			// date is sent as attendance_date only when positive, as location_id is above.
			if ((date > 0))
				params.put("attendance_date", date);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{			
			String response = RequestHelper.execute2(APIServicesHelper.feedbackUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			Logger.logDebug("APIServicesHelper", response);
			// The reply is checked only for token rejection; no parsed value comes back.
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				sendFeedback(context, type, message, locationId, date, refreshAccessToken(context));
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	//
	//password reset
	//
	public static void requestPasswordReset(String email) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "passwordReset email= " + email);
		
		try
		{			
			// Needs no context or token: the site endpoint receives only the encoded email, and
			// throwOnError turns an error reply into an exception.
			String response = RequestHelper.execute3(APIServicesHelper.passwordResetUrl + "/?email=" + AppUtils.urlEncodeWithCharset(email, "UTF-8"), RequestType.GET);
			Logger.logDebug("APIServicesHelper", response);
			
			ApiResponseParser.throwOnError(response);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	public static ArrayList<Notification> getNotifications(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getNotifications user");
		
		ArrayList<Notification> notifications = null;
		
		try
		{
			
			// Notifications are read from the endpoint that markNotificationAsRead posts to.
			String result = RequestHelper.execute3(APIServicesHelper.notificationsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getNotifications(context, refreshAccessToken(context));
			}
			
			notifications = ApiResponseParser.parseNotifications(result);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return notifications;
	}
	
	//
	//Reports
	//
	public static ArrayList<Report> getReports(Context context, String type, String state, String location, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getReports");
		
		ArrayList<Report> reports = null;
		
		try
		{
			// type and location fall back to empty values when null, but state is always passed to
			// urlEncodeWithCharset, so callers supply it.
			String result = RequestHelper.execute3(APIServicesHelper.reportsUrl + APIServicesHelper.buildAuthQuery(context, token) +
					"&type=" + ((type != null) ? AppUtils.urlEncodeWithCharset(type, "UTF-8") : "") + 
			        "&state=" + AppUtils.urlEncodeWithCharset(state, "UTF-8")+ 
			        "&location=" + ((location != null) ? AppUtils.urlEncodeWithCharset(location, "UTF-8") : ""), RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getReports(context, type, state, location, refreshAccessToken(context));
			}
			
			reports = ApiResponseParser.parseReports(result);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return reports;
	}
	
	public static ArrayList<Report> getSkiReports(Context context, String type, String state, String resort, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getSkiReport");
		
		ArrayList<Report> reports = null;
		
		try
		{
			
			// Same reports endpoint as getReports, with resort in place of location.
			String result = RequestHelper.execute3(APIServicesHelper.reportsUrl + APIServicesHelper.buildAuthQuery(context, token) +
					"&type=" + ((type != null) ? AppUtils.urlEncodeWithCharset(type, "UTF-8") : "") + 
			        "&state=" + AppUtils.urlEncodeWithCharset(state, "UTF-8")+ 
			        "&resort=" + ((resort != null) ? AppUtils.urlEncodeWithCharset(resort, "UTF-8") : ""), RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getSkiReports(context, type, state, resort, refreshAccessToken(context));
			}
			
			reports = ApiResponseParser.parseReports(result);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return reports;
	}
	

	public static ArrayList<MenuGroup> getMenuGroups(Context context, int storeId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getMenuGroups");
		
		String response = null;
		
		// Uses RequestHelper.getText rather than execute3, and throwOnError runs before parsing,
		// so an error reply throws instead of yielding groups.
		String query = APIServicesHelper.menuGroupsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&store_id=" + storeId;
		
		ArrayList<MenuGroup> result = null;
		
		try
		{
			response = RequestHelper.getText(query);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		if (response != null)
		{
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getMenuGroups(context, storeId, refreshAccessToken(context));
			}
			else
			{
				ApiResponseParser.throwOnError(response);
				result = ApiResponseParser.parseMenuGroups(response);	
			}
		}
		return result;
	}
	
	
	
	public static ArrayList<MenuGroup> getMenuGroupsByGroup(Context context, int storeId, int groupId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getMenuGroups");
		
		String response = null;
		
		// group_id narrows the groups beyond the store filter used by getMenuGroups.
		String query = APIServicesHelper.menuGroupsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&store_id=" + storeId + "&group_id=" + groupId;
		
		ArrayList<MenuGroup> result = null;
		
		try
		{
			response = RequestHelper.getText(query);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}

		if (response != null)
		{
			if (ApiResponseParser.isInvalidTokenResponse(context, response.toString()))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getMenuGroupsByGroup(context, storeId, groupId, refreshAccessToken(context));
			}
			else
			{
				ApiResponseParser.throwOnError(response);
				result = ApiResponseParser.parseMenuGroups(response);	
			}
		}
		return result;
	}
	
	public static ArrayList<MenuItem> getMeals(Context context, int storeId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getMeals");
		
		ArrayList<MenuItem> menuItems = null;
		
		try
		{
			
			String result = RequestHelper.execute3(APIServicesHelper.mealsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&store_id=" + storeId, RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getMeals(context, storeId, refreshAccessToken(context));
			}
			else
			{
				ApiResponseParser.throwOnError(result);
				// Parsed with flag 1, where getMenuItems passes 0 to the same parser.
				menuItems = ApiResponseParser.parseMenuItems(result, 1);	
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return menuItems;
	}

	public static MenuOrder getOrder(Context context, int orderId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getOrder");
		
		MenuOrder menuOrder = null;
		
		try
		{
			
			// The order id is appended as id, and throwOnError runs before parseOrder.
			String result = RequestHelper.execute3(APIServicesHelper.orderUrl + APIServicesHelper.buildAuthQuery(context, token) + "&id=" + orderId, RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getOrder(context, orderId, refreshAccessToken(context));
			}
			else
			{
				ApiResponseParser.throwOnError(result);
				menuOrder = ApiResponseParser.parseOrder(result);
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return menuOrder;
	}
	
	/**
	 * Sends the current order's items and options to the suggestions endpoint and returns
	 * parseSuggestion's result. A null order still posts, with an empty body.
	 */
	public static MenuItemSuggestion getSuggestionsForOrder(Context context, MenuOrder menuOrder, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getSuggestionsForOrder");
		
		MenuItemSuggestion menuItemSuggestion = null;
		
		JSONObject params = new JSONObject();
		
		if (menuOrder != null)
		{
			try
			{
				// An existing order's id is sent only when positive, so a new order is sent
				// without one.
				if (menuOrder.id>0){
					params.put("id", menuOrder.id);
				}
				
				params.put("store_id", menuOrder.getStoreId());
				params.put("additional_info", menuOrder.getAdditionalInfo());
				params.put("phone", menuOrder.getPhone());
				params.put("pickup_time", menuOrder.getPickupTime());
				
				JSONArray items = new JSONArray();

				// Only items with a positive id are sent; the cast to MenuItem is there because
				// the loop variable is typed as the base class.
				ArrayList<MenuItem>menuItems = menuOrder.getOrderItems();
				for (MenuOrderItemBase item : menuItems)
				{
					MenuItem menuItem = (MenuItem)item;
						if (menuItem.id > 0)
						{
							JSONObject itemJSON = new JSONObject();
							
							itemJSON.put("item_id", menuItem.id);
							itemJSON.put("item_type", menuItem.getItemType());
							itemJSON.put("quantity", menuItem.getQuantity());
							

							
							//add options
							if (menuItem.getOptionGroups() != null)
							{
								JSONArray options = new JSONArray();
								
								List<MenuOptionGroup> groups = menuItem.getOptionGroups();
								
								for (MenuOptionGroup group : groups)
								{
									if (group.getOptions() != null)
									{
										// A group whose multiply is not 1 contributes at most one
										// option, the first with a positive choice; a group with
										// multiply 1 contributes every option with a positive
										// choice. For choices 0, 2, 1 the first kind sends only
										// the option holding 2, the second sends both.
										if (group.getMultiply() != 1)
										{
											//add only first if not 0
											for (MenuItemOptions mo : group.getOptions())
											{
												if (mo.getChoice() > 0)
												{
													JSONObject opJson = new JSONObject();
													
													opJson.put("option_id", mo.id);
													opJson.put("choice", mo.getChoice());
													
													options.put(opJson);
													
													break;
												}
											}
										}
										else
										{
											for (MenuItemOptions mo : group.getOptions())
											{
												if (mo.getChoice() > 0)
												{
													JSONObject opJson = new JSONObject();
													
													opJson.put("option_id", mo.id);
													opJson.put("choice", mo.getChoice());
													
													options.put(opJson);
												}
											}
										}
									}

									itemJSON.put("options", options);
								}
							}
							
							items.put(itemJSON);
						}
				}
				
				params.put("items", items);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
		}
		
		try
		{
			String result = RequestHelper.execute2(APIServicesHelper.orderSuggestionsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getSuggestionsForOrder(context, menuOrder, refreshAccessToken(context));
			}
			else
			{
				ApiResponseParser.throwOnError(result);
				menuItemSuggestion = ApiResponseParser.parseSuggestion(result);
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return menuItemSuggestion;
	}
	
	
	/**
	 * Places an order and returns the id parseOrderId reads back, or 0 when none was set. The
	 * order type picks the body shape: gift orders list items under gifts, donations under
	 * donations, both as id and quantity only, and every other type, including none, sends full
	 * items with options under items.
	 */
	public static int postOrder(Context context, MenuOrder menuOrder, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "postOrder");
		
		int orderId = 0;
		
		JSONObject params = new JSONObject();
		
		if (menuOrder != null)
		{
			try
			{
				if(menuOrder.id>0){
					params.put("id", menuOrder.id);
				}
				
				// A store id of 0 or below is sent as 0.
				params.put("store_id", (menuOrder.getStoreId()>0)? menuOrder.getStoreId():0);
				params.put("additional_info", menuOrder.getAdditionalInfo());
				params.put("phone", menuOrder.getPhone());
				if(menuOrder.getOrderType()!=null){
					// order_type is lower-cased, and the gift and donation checks compare the
					// lower-cased value, so those matches ignore case.
					params.put("order_type", menuOrder.getOrderType().toLowerCase());
				}
				
				params.put("pickup_time", menuOrder.getPickupTime());
				params.put("pickup_type", menuOrder.getPickupLocation());
				
				if(menuOrder.getOrderType()!=null && menuOrder.getOrderType().toLowerCase().equals("gift")){
					
					JSONArray items = new JSONArray();

					ArrayList<MenuItem>menuItems = menuOrder.getOrderItems();
					for (MenuOrderItemBase item : menuItems)
					{
						MenuItem menuItem = (MenuItem)item;
							if (menuItem.id > 0)
							{
							
							JSONObject itemJSON = new JSONObject();
							
							itemJSON.put("id", menuItem.id);
							itemJSON.put("quantity", menuItem.getQuantity());
							
							items.put(itemJSON);
							}
					}
					
					params.put("gifts", items);
				}else if(menuOrder.getOrderType()!=null && menuOrder.getOrderType().toLowerCase().equals("donation")){
					
					JSONArray items = new JSONArray();

					ArrayList<MenuItem>menuItems = menuOrder.getOrderItems();
					for (MenuOrderItemBase item : menuItems)
					{
						MenuItem menuItem = (MenuItem)item;
							if (menuItem.id > 0)
							{
							
							JSONObject itemJSON = new JSONObject();
							
							itemJSON.put("id", menuItem.id);
							itemJSON.put("quantity", menuItem.getQuantity());
							
							items.put(itemJSON);
							
							
								}
					}
					
					params.put("donations", items);
					
				}else{
				
					JSONArray items = new JSONArray();
					
					ArrayList<MenuItem>menuItems = menuOrder.getOrderItems();
					for (MenuOrderItemBase item : menuItems)
					{
						MenuItem menuItem = (MenuItem)item;
							if (menuItem.id > 0)
							{
								JSONObject itemJSON = new JSONObject();
								
								itemJSON.put("item_id", menuItem.id);
								itemJSON.put("item_type", menuItem.getItemType());
								itemJSON.put("quantity", menuItem.getQuantity());
								

								
								//add options
								if (menuItem.getOptionGroups() != null)
								{
									JSONArray options = new JSONArray();
									
									List<MenuOptionGroup> groups = menuItem.getOptionGroups();
									
									for (MenuOptionGroup group : groups)
									{
										if (group.getOptions() != null)
										{
											// Same option rules as getSuggestionsForOrder, except
											// each option here also carries its group_id.
											if (group.getMultiply() != 1)
											{
												//add only first if not 0
												for (MenuItemOptions mo : group.getOptions())
												{
													if (mo.getChoice() > 0)
													{
														JSONObject opJson = new JSONObject();
														
														opJson.put("option_id", mo.id);
														opJson.put("choice", mo.getChoice());
														
														opJson.put("group_id", group.id);
														
														options.put(opJson);
														
														break;
													}
												}
											}
											else
											{
												//add all if not 0
												
												for (MenuItemOptions mo : group.getOptions())
												{
													if (mo.getChoice() > 0)
													{
														JSONObject opJson = new JSONObject();
														
														opJson.put("option_id", mo.id);
														opJson.put("choice", mo.getChoice());
														
														opJson.put("group_id", group.id);
														
														options.put(opJson);
													}
												}
											}
										}

										itemJSON.put("options", options);
									}
								}
								
								items.put(itemJSON);
							}
					}
					
					params.put("items", items);
				}
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
		}
		
		try
		{
			// throwOnError runs before parseOrderId, so an error reply throws instead of returning
			// an id.
			String result = RequestHelper.execute2(APIServicesHelper.orderUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return postOrder(context, menuOrder, refreshAccessToken(context));
			}
			else
			{
				ApiResponseParser.throwOnError(result);
				orderId = ApiResponseParser.parseOrderId(result);
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return orderId;
	}
	
	
	
	public static ArrayList<MenuOrder> getPastOrders(Context context, int storeId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getPastOrders");
		
		ArrayList<MenuOrder> menuOrders = null;
		
		try
		{
			// The store id is sent as id on the store orders endpoint.
			String result = RequestHelper.execute3(APIServicesHelper.storeOrdersUrl + APIServicesHelper.buildAuthQuery(context, token) + "&id=" + storeId, RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getPastOrders(context, storeId, refreshAccessToken(context));
			}
			else
			{
				ApiResponseParser.throwOnError(result);
				menuOrders = ApiResponseParser.parseOrders(result);
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return menuOrders;
	}
	
	/**
	 * Registers a gateway customer profile id with the backend; a failure while building the body
	 * returns silently without a request.
	 */
	public static void postPaymentProfile(Context context, String token, String profileId) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "postPaymentProfile");
		
		JSONObject params = new JSONObject();
		
		try
		{
			params.put("customer_profile_id", profileId);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
			return;
		}
		
		try
		{
			String result = RequestHelper.execute2(APIServicesHelper.paymentProfileUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				postPaymentProfile(context, refreshAccessToken(context), profileId);
			}
			
			ApiResponseParser.throwOnError(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	
	
	/**
	 * Reports a gateway transaction to the backend; null input is logged and returns without a
	 * request. refId comes from refTransID, which createCardTransaction fills from the request's
	 * refId, and the session token is sent in the body as well as in the query.
	 */
	public static void postPaymentTransaction(Context context, String token, TransactionResponse transactionResponse) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "postPaymentTransaction");
		
		if (transactionResponse == null)
		{
			Logger.logError("APIServicesHelper", "transactionResponse is null");
			return;
		}
		
		JSONObject params = new JSONObject();
		
		try
		{
			params.put("refId", transactionResponse.refTransID);
			params.put("transId", transactionResponse.transId);
			params.put("responseCode", transactionResponse.responseCode);
			params.put("sessionToken", token);
			params.put("avsResultCode", transactionResponse.avsResultCode);
			params.put("cvvResultCode", transactionResponse.cvvResultCode);
			params.put("cavvResultCode", transactionResponse.cavvResultCode);
			params.put("accountNumber", transactionResponse.accountNumber);
			params.put("accountType", transactionResponse.accountType);
			
		}
		catch (JSONException e)
		{
			Logger.logException(e);
			return;
		}
		
		try
		{
			String result = RequestHelper.execute2(APIServicesHelper.paymentTransactionUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, params.toString());
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				postPaymentTransaction(context, refreshAccessToken(context), transactionResponse);
			}
			
			ApiResponseParser.throwOnError(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	public static AuthorizeInfo getAuthorizeInfo(Context context, int storeId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getAuthorizeInfo");
		
		AuthorizeInfo authorizeInfo = null;
		
		try
		{		
			// The store id selects whose gateway settings come back; throwOnError runs before
			// parseAuthorizeInfo.
			String result = RequestHelper.execute3(APIServicesHelper.authorizeInfoUrl + APIServicesHelper.buildAuthQuery(context, token) + "&store_id=" + storeId, RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getAuthorizeInfo(context, storeId, refreshAccessToken(context));
			}
			else
			{
				ApiResponseParser.throwOnError(result);
				authorizeInfo = ApiResponseParser.parseAuthorizeInfo(result);
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return authorizeInfo;
	}
	
	/**
	 * Goes straight to the card gateway with the request's XML and no backend token;
	 * getAuthorizeUrl picks sandbox or live from the request's merchant credentials.
	 */
	public static CreateTransactionResponse createCardTransaction(CreateTransactionRequest createTransactionRequest) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "createCreateTransaction");
		
		String result = null;
		
		try
		{		
			result = RequestHelper.httpPostXml(APIServicesHelper.getAuthorizeUrl(createTransactionRequest), createTransactionRequest.toXML());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			APIServicesHelper.handleException(e);
		}
		
		// Parsing runs after the try; a request failure has already thrown through
		// handleException, so this point is reached only with whatever httpPostXml returned.
		CreateTransactionResponse response = CreateTransactionResponse.parse(result);
		
		if (response != null)
		{
			// Copies the request's refId onto the transaction response so postPaymentTransaction
			// can send it as refId.
			if (response.transactionResponse != null)
				response.transactionResponse.refTransID = createTransactionRequest.refId;
			
			response.errorCheck();
		}
		
		return response;
	}

	/**
	 * Chooses the live gateway only when merchantAuthentication.sandbox is exactly the string 0;
	 * any other value, null, a missing merchantAuthentication or a null request all choose the
	 * sandbox.
	 */
	public static String getAuthorizeUrl(Request request)
	{
		if (request != null && request.merchantAuthentication != null)
		{
			if (!"0".equals(request.merchantAuthentication.sandbox))
				return APIServicesHelper.sandboxAuthorizeUrl;//sandbox
			else
				return APIServicesHelper.authorizeUrl;	
		}
		
		//by default return sandbox
		return APIServicesHelper.sandboxAuthorizeUrl;
	}

	/**
	 * Posts the request XML to the gateway, parses the reply into the given response class and
	 * runs errorCheck on it before returning.
	 */
	public static CreateCustomerPaymentProfileResponse createCustomerPaymentProfile(CreateCustomerPaymentProfileRequest createCustomerPaymentProfileRequest) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "createCustomerPaymentProfile");
		
		String result = null;
		
		try
		{		
			result = RequestHelper.httpPostXml(APIServicesHelper.getAuthorizeUrl(createCustomerPaymentProfileRequest), createCustomerPaymentProfileRequest.toXML());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			APIServicesHelper.handleException(e);
		}
		
		CreateCustomerPaymentProfileResponse response = CreateCustomerPaymentProfileResponse.parse(result, CreateCustomerPaymentProfileResponse.class);
		
		response.errorCheck();
		
		return response;
	}
	
	/**
	 * Same flow as createCustomerPaymentProfile, for removing a stored payment profile.
	 */
	public static DeleteCustomerPaymentProfileResponse deleteCustomerPaymentProfile(DeleteCustomerPaymentProfileRequest deleteCustomerPaymentProfileRequest) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "createCustomerPaymentProfile");
		
		String result = null;
		
		try
		{		
			result = RequestHelper.httpPostXml(APIServicesHelper.getAuthorizeUrl(deleteCustomerPaymentProfileRequest), deleteCustomerPaymentProfileRequest.toXML());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			APIServicesHelper.handleException(e);
		}
		
		DeleteCustomerPaymentProfileResponse response = DeleteCustomerPaymentProfileResponse.parse(result, DeleteCustomerPaymentProfileResponse.class);
		
		response.errorCheck();
		
		return response;
	}
	
	
	/**
	 * Posts and parses like the other gateway calls but returns the parsed response without
	 * errorCheck, leaving inspection of the result to the caller.
	 */
	public static CreateCustomerProfileTransactionResponse createCustomerProfileTransaction(CreateCustomerProfileTransactionRequest createCustomerProfileTransactionRequest) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "createCustomerProfileTransactionRequest");
		
		String result = null;

		try
		{		
			result = RequestHelper.httpPostXml(APIServicesHelper.getAuthorizeUrl(createCustomerProfileTransactionRequest), createCustomerProfileTransactionRequest.toXML());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			APIServicesHelper.handleException(e);
		}
		

		CreateCustomerProfileTransactionResponse response = CreateCustomerProfileTransactionResponse.parse(result);
		
		return response;
	}

	
	/**
	 * Runs duplicationCheck rather than errorCheck on the parsed profile response.
	 */
	public static CreateCustomerProfileResponse createCustomerProfile(CreateCustomerProfileRequest createCustomerProfileRequest) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "CreateCustomerProfileRequest");
		
		String result = null;

		try
		{		
			result = RequestHelper.httpPostXml(APIServicesHelper.getAuthorizeUrl(createCustomerProfileRequest), createCustomerProfileRequest.toXML());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			APIServicesHelper.handleException(e);
		}

		CreateCustomerProfileResponse response = CreateCustomerProfileResponse.parse(result, CreateCustomerProfileResponse.class);
		
		response.duplicationCheck();
		
		return response;
	}
	
	public static MenuItem getMeal(Context context, int mealId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getMeal");
		
		MenuItem menuItem = null;
		
		try
		{
			
			// Reads one meal by id and parses it with flag 1, as getMeals does for the list.
			String result = RequestHelper.execute3(APIServicesHelper.mealUrl + APIServicesHelper.buildAuthQuery(context, token) + "&id=" + mealId, RequestType.GET);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getMeal(context, mealId, refreshAccessToken(context));
			}
			else
			{
				menuItem = ApiResponseParser.parseMenuItem(result, 1);	
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return menuItem;
	}
	
	public static ArrayList<MenuItem> getMenuItems(Context context, int groupId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getMenuItems");
		
		ArrayList<MenuItem> menuItems = null;
		
		try
		{
			
			// Fetched with getText like getMenuGroups and parsed with flag 0, as getMenuItem does.
			String result = RequestHelper.getText(APIServicesHelper.menuItemsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&group_id=" + groupId);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getMenuItems(context, groupId, refreshAccessToken(context));
			}
			else
			{
				menuItems = ApiResponseParser.parseMenuItems(result, 0);	
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return menuItems;
	}
	
	
	public static MenuItem getMenuItem(Context context, int itemId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getMenuItem");
		
		MenuItem menuItem = null;
		
		try
		{
			
			// Same endpoint as getMenuItems, selecting one item with item_id instead of a group.
			String result = RequestHelper.getText(APIServicesHelper.menuItemsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&item_id=" + itemId);
			
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getMenuItem(context, itemId, refreshAccessToken(context));
			}
			else
			{
				menuItem = ApiResponseParser.parseMenuItem(result, 0);	
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return menuItem;
	}
	
	public static ArrayList<String> getReportStates(Context context, String type, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getReportStates");
		
		ArrayList<String> states = null;
		
		try
		{			
			//reports_states
			String result = RequestHelper.execute3(APIServicesHelper.reportStatesUrl + APIServicesHelper.buildAuthQuery(context, token) + "&type=" + AppUtils.urlEncodeWithCharset(type, "UTF-8"), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getReportStates(context, type, refreshAccessToken(context));
			}
			
			states = ApiResponseParser.parseStates(result);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return states;
	}
	
	public static void deviceLogout(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "deviceLogout");
		
		try
		{
			// Logout is a GET on the logout endpoint; on rejection the token is refreshed and the
			// logout repeated with it.
			String response = RequestHelper.execute3(APIServicesHelper.logoutUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", response);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, response))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				deviceLogout(context, refreshAccessToken(context));
			}
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	public static ArrayList<String> getReportLocations(Context context, String type, String state, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getReportLocations");
		
		ArrayList<String> locationNames = null;
		
		try
		{			
			//reports_locations
			String result = RequestHelper.execute3(APIServicesHelper.reportLocationsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&type=" + type + "&state=" + AppUtils.urlEncodeWithCharset(state, "UTF-8") , RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getReportLocations(context, type, state, refreshAccessToken(context));
			}
			
			locationNames = ApiResponseParser.parseLocationNames(result);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return locationNames;
	}
	
	public static ArrayList<Resort> getSkiReportLocations(Context context, String type, String state, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "getSkiReportLocations");
		
		ArrayList<Resort> locationNames = null;
		
		try
		{			
			//reports_locations
			String result = RequestHelper.execute3(APIServicesHelper.reportLocationsUrl + APIServicesHelper.buildAuthQuery(context, token) + "&type=" + type + "&state=" + AppUtils.urlEncodeWithCharset(state, "UTF-8") , RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getSkiReportLocations(context, type, state, refreshAccessToken(context));
			}
			
			locationNames = ApiResponseParser.parseResorts(result);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return locationNames;
	}
	
	public static void markNotificationAsRead(Context context, long targetId, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "markAsReadNotifications id=" + targetId);
		
		JSONObject params = new JSONObject();
		try
		{
			// The id is put into params whatever its value; only a positive targetId lets that
			// body be sent.
			params.put("id", targetId);
		}
		catch (JSONException e)
		{
			Logger.logException(e);
		}
		
		try
		{
			//send no body to mark all notifications as read
			String result = RequestHelper.execute2(APIServicesHelper.notificationsUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST, (targetId > 0) ? params.toString() : null);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				markNotificationAsRead(context, targetId, refreshAccessToken(context));
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	public static int isEmailVerified(Context context, String token)throws APIError{
		// Integer.MIN_VALUE is the starting value; a parsed reply replaces it with the integer
		// parseIntData reads, and a retried call supplies its own result.
		int state = Integer.MIN_VALUE;
		
		try
		{			
			
			String result = RequestHelper.execute3(APIServicesHelper.emailVerifiedUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				state = isEmailVerified(context, refreshAccessToken(context));
			}
			else
				state = ApiResponseParser.parseIntData(result);
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return state;
		
	}
	
	public static void sendVerificationEmail(Context context, String token)throws APIError
	{
		try
		{			
			
			// POST through execute3 with no body; the reply is only checked for token rejection.
			String result = RequestHelper.execute3(APIServicesHelper.sendEmailUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.POST);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				sendVerificationEmail(context, refreshAccessToken(context));
			}	
		}
		catch (Exception e)
		{
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
	}
	
	//
	//latest activity
	//
	
	public static List<LatestActivity> getLatestActivity(Context context, String token) throws APIError
	{
		Logger.logDebug("APIServicesHelper", "get Latest Activity");
		
		List<LatestActivity> activities = null;
		
		try
		{			
			// Reads the activity path through latestActivityUrl and parses it with
			// parseLatestActivities.
			String result = RequestHelper.execute3(APIServicesHelper.latestActivityUrl + APIServicesHelper.buildAuthQuery(context, token), RequestType.GET);
			Logger.logDebug("APIServicesHelper", result);
			
			if (ApiResponseParser.isInvalidTokenResponse(context, result))
			{
				Logger.logDebug("APIServicesHelper", "Token expired, asking new token");
				return getLatestActivity(context, refreshAccessToken(context));
			}
			
			activities = ApiResponseParser.parseLatestActivities(result);

		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return activities;
	}
	
	
	// version 
	public static float getAppVersion() throws APIError 
 	{
		Logger.logDebug("APIServicesHelper", "get App Version");
		
		// -1 is the starting value; the version endpoint takes no auth suffix, which is why no
		// context or token is needed.
		float version = -1;
		
		try
		{
			String result = RequestHelper.execute3(APIServicesHelper.versionUrl, RequestType.GET);

			long startTime = Calendar.getInstance().getTimeInMillis();
			
			Logger.logDebug("APIServicesHelper", "Server response time getVersion (msec): " + (Calendar.getInstance().getTimeInMillis() - startTime));
			
			Logger.logDebug("APIServicesHelper", result);
			
			version = ApiResponseParser.parseVersion(result);
		}
		catch (Exception e)
		{
			Logger.logError("APIServicesHelper", e.getMessage());
			Logger.logException(e);
			APIServicesHelper.handleException(e);
		}
		
		return version;
	}
	
	// builds the oauth query part appended to every authorized endpoint
	private static String buildAuthQuery(Context context, String token)
	{
		// A null token yields an empty string, so callers that add &-parameters need a non-null
		// token for a well-formed query. Otherwise the suffix opens the query itself: token abc
		// gives /?oauth_token=abc&versionapi= followed by the formatted app version. The token is
		// not URL-encoded.
		return token!=null?("/?oauth_token="+token+"&versionapi="+AppUtils.getFormattedVersionNumber(context)):"";
	}
	
	/**
	 * Copies ids in list order, keeping duplicates; a null list throws NullPointerException from
	 * the loop. createClub and updateClub use it to turn admins into an id array.
	 */
	public static ArrayList<Long> getUserIds(ArrayList<User> selectedUsers)
	{
		ArrayList<Long> res = new ArrayList<Long>();
		
		for (User user : selectedUsers)
			res.add(user.id);
		
		return res;
	}
	
	/**
	 * Always throws and never returns, so every catch that calls it ends the method with an
	 * APIError. Timeouts and unknown hosts become one fixed user-facing message; an APIErrorAlert
	 * is rethrown as a new APIErrorAlert with the same message so callers can still tell that type
	 * apart; anything else, including an APIError raised inside the try by throwOnError or a
	 * repeated call, becomes a plain APIError with its message.
	 */
	private static void handleException(Exception e) throws APIError
	{
		// These three types cover a connection that timed out and a host name that did not
		// resolve.
		if (e instanceof SocketTimeoutException 
				|| e instanceof UnknownHostException 
				|| e instanceof ConnectTimeoutException)
			throw new APIError("Server connection error. Please check your internet connection or try again later.");
		
		// A new exception is created rather than rethrowing e, so its stack trace starts here and
		// the original is kept only in the log written by the caller.
		if (e instanceof APIErrorAlert)
			throw new APIErrorAlert(e.getMessage()); 
		else
			throw new APIError(e.getMessage());
	}
}
