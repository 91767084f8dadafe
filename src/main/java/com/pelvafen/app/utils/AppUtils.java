/*
 * Static helpers shared across the app: they look up entries in the application's cached chat
 * list, build device and version identifiers, format strings, numbers and phone numbers, handle
 * the keyboard and window, render QR codes, and launch other apps through intents. The only shared
 * state is lastSoundTime. playNotificationSound writes it, and both that method and vibrate2 read
 * it, so a sound attempt also suppresses vibration for ten seconds. getDeviceUuid computes an
 * identifier once and stores it through AppPrefs, and later calls return the stored value.
 * showQrCode runs through dpToPx, createQrBitmap and getEncodingHint. downloadFile hands off to
 * downloadFileLegacy below API 9, and both call the callback at once when the target file already
 * exists.
 */
package com.pelvafen.app.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.dialog.AlertWindowDialog;
import com.pelvafen.app.ui.fragments.BaseFragment;
import com.pelvafen.app.ui.fragments.TwoButtonsDialog;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AppUtils {

	/**
	 * Millisecond timestamp of the last notification-sound attempt. Zero means no attempt yet, so
	 * the first ten-second check always passes, because the current time minus zero is far above
	 * 10000.
	 */
	private static long lastSoundTime = 0;

	/**
	 * Returns the club names in list order. A null list gives an empty array rather than null, so
	 * callers can read length without a null check.
	 */
	public static String[] clubNames(List<Club> clubs) {
		String[] result;
		
		if (clubs != null) {
			result = new String[clubs.size()];
			
			for (int i = 0; i < clubs.size(); i++) {
				result[i] = clubs.get(i).name;
			}
		} else {
			result = new String[0];
		}
		
		return result;
	}
	
	/**
	 * Scans the App's chat list linearly and returns the first chat whose companion id matches.
	 * Chats with a null companion are skipped. Returns null when the list is null or nothing
	 * matches; the application object must be an App or the cast throws.
	 */
	public static Chat findChatByCompanionId(Activity context, long companionId) {
		Chat result = null;
		
		ArrayList<Chat> chats = ((App) context.getApplication()).getChats();
		
		if (chats != null) {
			for (Chat chat : chats) {
				if (chat.companion != null && chat.companion.id == companionId) {
					result = chat;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reverse of findChatByCompanionId: the first chat with the given id supplies its companion
	 * id. Returns -1 when the list is null, when no chat has that id, or when the matched chat has
	 * no companion.
	 */
	public static long getCompanionIdByChatId(Activity context, long id) {
		long result = -1;
		
		ArrayList<Chat> chats = ((App) context.getApplication()).getChats();
		
		if (chats != null) {
			for (Chat chat : chats) {
				if (chat.id == id) {
					result = chat.companion != null ? chat.companion.id : -1;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * True only for the press of Enter, not its release, so a listener that reacts to it fires
	 * once per keystroke rather than twice.
	 */
	public static boolean isEnterKeyDown(KeyEvent event) {
		return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN);
	}
	
	public static void playNotificationSound(Context context) {
		// Play at most once every 10 seconds
		if (System.currentTimeMillis() - lastSoundTime < 10000) {
			return;
		}
		
	    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    
	    try {
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(context, notification);
			
			// The data source is set regardless, but playback is prepared and started only when
			// the notification stream volume is above zero.
			if (manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
			}
		}
	    catch (IOException e) {
			Logger.logException(e);
		}
	    
	    // The timestamp is updated after every attempt that passed the throttle, including muted
	    // attempts and ones that failed with IOException. Either way, both this method and
	    // vibrate2 stay quiet for the next ten seconds.
	    lastSoundTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns the text unchanged when its default-charset encoding is at most 100 bytes. Otherwise
	 * it copies the first 99 bytes into a 100-byte buffer whose last byte stays zero, and decodes
	 * that buffer with the default charset. Example: a 150-character ASCII string becomes its
	 * first 99 characters followed by a NUL character, length 100.
	 */
	public static String truncateToBytes(String text) {
		String result = null;
		
		if (text == null) {
			result = null;
		} else if (text.getBytes().length > 100) {

			byte[] tempArray = new byte[100];
			System.arraycopy(text.getBytes(), 0, tempArray, 0, 99);

			result = new String(tempArray);
		} else {
			result = text;
		}

		return result;
	}
	
	public static void moveCursorToEnd(EditText edit) {
		if (edit != null && edit.getText() != null) {
			edit.setSelection(edit.getText().length());
		}
	}
	
	/**
	 * Returns the stored install UUID when one exists. Otherwise it derives one from device
	 * identifiers, stores it and returns it, so the identifiers are read only while storage is
	 * empty.
	 */
	public static String getDeviceUuid(Context context) {
		String result = AppPrefs.getAppInstallUuid(context);
		
		if (result == null) {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		    final String deviceId = tm != null ? tm.getDeviceId() : null;
		    final String macAddress = (getMacAddress(context) + "").replaceAll(":", "");
		    final String androidId = getAndroidId(context);
		    final String deviceSerial = getDeviceSerial();

		    // The build serial is preferred, and the Android ID is used only when reflection could
		    // not read SERIAL. Appending "" turns a null into the text "null", so hashCode below
		    // never sees null; a null deviceId likewise concatenates as "null".
		    String uuidLineFirstPart = deviceSerial == null ? (androidId + "") : (deviceSerial + "");
		    String uuidLineSecondPart = deviceId + macAddress;

		    Logger.logDebug("Utils", "uuidLineFirstPart: " + uuidLineFirstPart);
		    Logger.logDebug("Utils", "uuidLineSecondPart: " + uuidLineSecondPart);
		    
		    // Each part's 32-bit hashCode is shifted into the high half of its long, leaving both
		    // low halves zero. Example: a hashCode of 1 yields most-significant bits
		    // 0x0000000100000000, so the hyphen-free result starts "0000000100000000". The result
		    // is always 32 hex characters.
		    UUID deviceUuid = new UUID((long) uuidLineFirstPart.hashCode() << 32,
		            (long) uuidLineSecondPart.hashCode() << 32);
		    
		    result = deviceUuid.toString().replaceAll("-", "");
		    
		    AppPrefs.setAppInstallUuid(context, result);
		    Logger.logDebug("Utils", "uuid: " + result);
		}

		return result;
	}

	/**
	 * Reads Build.SERIAL by reflection, so a missing or inaccessible field yields null instead of
	 * an exception; getDeviceUuid then falls back to the Android ID.
	 */
	public static String getDeviceSerial() {
		String result;
		
		try {
			result = (String) Build.class.getDeclaredField("SERIAL").get(null);
		} catch (NoSuchFieldException ignored) {
			result = null;
		} catch (IllegalAccessException ignored) {
			result = null;
		}
		
		return result;
	}
	
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Returns an empty string when there is no Wi-Fi service or no connection info. getDeviceUuid
	 * appends "" to the result and strips colons before using it.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
		return wifiInfo != null ? wifiInfo.getMacAddress() : "";
	}
	
	/**
	 * Plays the bundled fallbackring resource once, ignoring both the lastSoundTime throttle and
	 * the ringer mode.
	 */
	public static void playFallbackRing(Context context) {
		MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.fallbackring);
		mediaPlayer.start();
	}
	
	/**
	 * Vibrates for 500 ms unless the ringer is silent. It does not update lastSoundTime, so
	 * repeated calls outside the sound window each vibrate. Any exception, for example from a
	 * missing service, is only printed.
	 */
	public static void vibrate2(Context context) {
		// Skip vibration if the notification sound played within the last 10 seconds
		if (System.currentTimeMillis() - lastSoundTime < 10 * 1000) {
			return;
		}
		
		try {
			AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			if (manager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hex SHA-1 of the string's default-charset bytes. On any exception it falls back to the
	 * decimal hashCode; null in gives null out.
	 */
	public static String sha1(String s) {
		String result;
		
		if (s != null) {
			try {
				// Create SHA-1 Hash
				MessageDigest crypt = MessageDigest.getInstance("SHA1");
				crypt.reset();

				crypt.update(s.getBytes());
				byte[] sha1Hash = crypt.digest();

				result = "";

				for (int i = 0; i < sha1Hash.length; i++) {
					// Each byte is masked to 0..255 and 0x100 is added so the hex form always has
					// three digits; dropping the first keeps two digits with a leading zero.
					// Example: byte 0x0A gives 266, then "10a", then "0a". Twenty bytes give 40
					// characters.
					result += Integer.toString((sha1Hash[i] & 0xff) + 0x100, 16).substring(1);
				}
			} catch (Exception ex) {
				result = Integer.toString(s.hashCode());
			}
		} else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Opens the store's web listing for this app's package with ACTION_VIEW. A failure to start
	 * the activity is only logged.
	 */
	public static void openAppStoreListing(Context context) {
		final String appPackageName = context.getPackageName();
		
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	public static void showUpdateDialog(final FragmentActivity activity) {
		// The left button ("Update") dismisses the dialog and opens the store listing; the right
		// button ("Later") only dismisses it.
		final TwoButtonsDialog dialog = TwoButtonsDialog.newInstance(
				"A new version is available! Please update your app.", "Update", "Later");
		dialog.show(activity.getSupportFragmentManager(), "TwoButtonsPopup");
		dialog.setOnLeftButtonClickEvent(new Runnable() {
			
			@Override
			public void run() {
				dialog.dismiss();
				openAppStoreListing(activity);
			}
		});
		
		dialog.setOnRightButtonClickEvent(new Runnable() {
			
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns "n/a" when this package's own info cannot be found.
	 */
	public static String getVersionName(Context context) {
		String result = "n/a";
		
		try {
			result = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch(PackageManager.NameNotFoundException ignore) {
			
		}
		
		return result;
	}
	
	public static String getFormattedVersionNumber(Context context) {
		String result = "0.0";
		
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			
			// Divides versionCode by 10000 and formats it with one decimal in the US locale, so
			// the separator is always a dot. Example: versionCode 12345 gives 1.2345, which prints
			// as "1.2". Returns "0.0" when the lookup fails.
			result = String.format(Locale.US, "%.1f", ((float) packageInfo.versionCode / 10000));
		} catch(PackageManager.NameNotFoundException ignore) {
			
		}
		
		return result;
	}
	
	/**
	 * The raw versionCode as text, or "0" when the lookup fails.
	 */
	public static String getVersionCode(Context context) {
		String result = "0";
		
		try {
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode + "";
		} catch(PackageManager.NameNotFoundException ignore) {
			
		}
		
		return result;
	}
	
	public static String stripHtmlTags(String dirty) {
		// The non-greedy pattern removes each "<...>" span up to its first ">", so "<b>Hi</b>"
		// becomes "Hi". Because "." does not match a line break, a tag split across lines is left
		// in place.
		return dirty.replaceAll("\\<.*?>", "");
	}
	
	/**
	 * Removes only hyphens and parentheses; spaces, dots and plus signs stay. Example: "(555)
	 * 123-4567" becomes "555 1234567". Null or empty input is returned as is.
	 */
	public static String removePhoneFormatting(String phone) {
		String result;
		
		if (phone != null && phone.length() > 0) {
			result = phone;
			result = result.replaceAll("[-]", "");
			result = result.replaceAll("[(]", "");
			result = result.replaceAll("[)]", "");
		} else {
			result = phone;
		}

		return result;
	}
	
	/**
	 * Formats only strings of exactly 10 characters: "5551234567" becomes "(555)123-4567", with no
	 * space after the parenthesis. Every other length, including an already formatted 13-character
	 * number, is returned unchanged.
	 */
	public static String formatPhoneNumber(String phone) {
		String result;
		
		if (phone != null && phone.length() == 10) {
			result = "(" + phone.substring(0, 3) + ")"
					+ phone.substring(3, 6) + "-"
					+ phone.substring(6, phone.length());
		} else {
			result = phone;
		}
		
		return result;
	}
	
	/**
	 * Rounds to cents first, then prints exactly two fraction digits using the device locale's
	 * grouping and decimal separators, with "$" in front. Example: 1234.5 gives "$1,234.50" in a
	 * US locale.
	 */
	public static String formatCurrency(double value) {
		String result;
		
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		result = "$" + formatter.format(roundToCents(value));
		
		return result;
	}

	/**
	 * Scales to cents, rounds to the nearest long, and scales back. Example: 1.006 becomes 100.6,
	 * then 101, then 1.01.
	 */
	public static double roundToCents(double value) {
		return Math.round(value * 100) / (double) 100;
	}
	
	/**
	 * applyDimension multiplies by the display density, and the cast truncates toward zero.
	 * Example: 10 dp at density 1.5 gives 15 px; 3 dp gives 4.5, truncated to 4.
	 */
	public static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * setBackgroundResource can replace the view's padding with the drawable's own padding. The
	 * four values are therefore read before the change and reapplied after it.
	 */
	public static void setBackgroundKeepPadding(View view, int resourceId) {
		int  paddingTop = view.getPaddingTop();
		int  paddingLeft = view.getPaddingLeft();
		int  paddingRight = view.getPaddingRight();
		int  paddingBottom = view.getPaddingBottom();
		
		view.setBackgroundResource(resourceId);
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	/**
	 * The cast is unchecked: a wrong T at the call site fails with ClassCastException where the
	 * result is assigned, not inside this method.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T findView(View containerView, int resId) {
		return (T) containerView.findViewById(resId);
	}
	
	/**
	 * Besides null and empty, also rejects the literal text "null" in any letter case.
	 */
	public static boolean isNonEmptyString(String val) {
		return val != null && val.length() > 0
				&& !val.equalsIgnoreCase("null");
	}
	
	/**
	 * Pan shifts the window so the focused field stays visible above the keyboard; setAdjustResize
	 * instead shrinks the layout to fit the space left.
	 */
	public static void setAdjustPan(Activity context) {
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public static void setAdjustResize(Activity context) {
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". With no dot, lastIndexOf
	 * gives -1, so the substring starts at 0 and the whole name comes back, e.g. "README".
	 */
	public static String getFileExtension(String fileName) {
		return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
	}
	
	/**
	 * Cuts at the last dot, e.g. "a.tar.gz" gives "a.tar" and ".bashrc" gives "". With no dot, the
	 * cut point becomes the full length, so the name is returned whole.
	 */
	public static String removeFileExtension(String fileName) {
		String result;
		int lastIndexOfDot = fileName.lastIndexOf(".");
		
		if (lastIndexOfDot < 0) {
			lastIndexOfDot = fileName.length();
		}
		
		result = fileName.substring(0, lastIndexOfDot);
		
		return result;
	}
	
	/**
	 * Issues both the window-token and the input-method-token hide calls. Exceptions are
	 * swallowed, and nothing happens when the context or view is null.
	 */
	public static void hideKeyboard(Context context, TextView view) {
		if (context != null && view != null) {
			try {
				InputMethodManager imm = (InputMethodManager) 
						context.getSystemService(Activity.INPUT_METHOD_SERVICE);
				
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
			} catch (Exception ignored) {
				
			}
		}
	}
	
	/**
	 * Same as hideKeyboard but targets whichever view currently holds focus; does nothing when no
	 * view is focused.
	 */
	public static void hideKeyboardForFocusedView(Activity activity) {
		if (activity != null) {
			try {
				View view = activity.getCurrentFocus();
				
				if (view != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) 
							activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					inputMethodManager.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
				}
			} catch (Exception ignored) {
				
			}
		}
	}
	
	public static void showQrCode(Context context, String codeText, ImageView targetView,
										int widthAndHeightInDp) {
		try {
			// The requested size is converted from dp to px and used for both sides, so the code
			// is square. A null bitmap from createQrBitmap clears the image view; a
			// WriterException is only logged.
			final int WIDTH_HEIGHT = AppUtils.dpToPx(context, widthAndHeightInDp);
			Bitmap qrBitmap = createQrBitmap(codeText, BarcodeFormat.QR_CODE, WIDTH_HEIGHT, WIDTH_HEIGHT);
			targetView.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Returns null for null contents or when the writer rejects the format with
	 * IllegalArgumentException. Without hints, the writer falls back to its default character set.
	 */
	private static Bitmap createQrBitmap(String contentsToEncode, BarcodeFormat format,
										  		int imageWidth, int imageHeight) throws WriterException {
		if (contentsToEncode == null) {
			return null;
		}

		Map<EncodeHintType, Object> hints = null;
		String encoding = getEncodingHint(contentsToEncode);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		
		try {
			result = writer.encode(contentsToEncode, format, imageWidth, imageHeight, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		
		// The bitmap dimensions come from the returned matrix rather than the requested size.
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so (x, y) lives at y*width+x; this layout matches
				// the stride of width passed to setPixels. RGB_565 has no alpha, which two opaque
				// colors do not need.
				pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * Requests UTF-8 only when some character is above 0xFF, i.e. outside Latin-1; otherwise
	 * returns null. Example: "café" (é is 0xE9) gives null, and "€" (0x20AC) gives "UTF-8".
	 */
	private static String getEncodingHint(CharSequence contentsToEncode) {
		for (int i = 0; i < contentsToEncode.length(); i++) {
			if (contentsToEncode.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		
		return null;
	}
	
	/**
	 * Builds a directions URL from the start and destination coordinates, each followed by a label
	 * in parentheses, and pins the intent to the maps app's activity class so no chooser appears.
	 * If that app is missing, a centered toast is shown; nothing happens when either location is
	 * null.
	 */
	public static void openMapsDirections(Context context, Location userLocation,
										  com.pelvafen.app.model.Location location) {
		if (userLocation != null && location != null) {
			try {
			     Intent mapIntent = new Intent(
			          android.content.Intent.ACTION_VIEW, 
			          Uri.parse("http://maps.google.com/maps?saddr="
			                  + userLocation.getLatitude() + ","
			                  + userLocation.getLongitude() + " (Current location)"
			                  + "&daddr=" + location.latitude + ","
			                  + location.longitude + " (" + location.name + ")"
							+ "&hl=en&route=0"
			                  + "&sensor=false&mode=driving"));

			     mapIntent.setClassName("com.google.android.apps.maps", 
			          "com.google.android.maps.MapsActivity"); 
			    context.startActivity(mapIntent);
			} catch(ActivityNotFoundException e) { 
			    e.printStackTrace();
			    Toast toast = Toast.makeText(context,
			          "Google Maps Application not found", Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();
			}
		}
	}
	
	/**
	 * Same URL and error handling as openMapsDirections, but filled from the club's coordinates
	 * and name. A change to one copy has to be repeated in the other.
	 */
	public static void openMapsDirectionsToClub(Context context, Location userLocation, Club club) {
		if (userLocation != null && club != null) {
			try {
			     Intent mapIntent = new Intent(
			          android.content.Intent.ACTION_VIEW, 
			          Uri.parse("http://maps.google.com/maps?saddr="
			                  + userLocation.getLatitude() + ","
			                  + userLocation.getLongitude() + " (Current location)"
			                  + "&daddr=" + club.latitude + ","
			                  + club.longitude + " (" + club.name + ")"
							+ "&hl=en&route=0"
			                  + "&sensor=false&mode=driving"));

			     mapIntent.setClassName("com.google.android.apps.maps", 
			          "com.google.android.maps.MapsActivity"); 
			    context.startActivity(mapIntent);
			} catch(ActivityNotFoundException e) { 
			    e.printStackTrace();
			    Toast toast = Toast.makeText(context,
			          "Google Maps Application not found", Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();
			}
		}
	}
	
	/**
	 * Returns null when the activity is null or finishing, so no dialog is attached to a closing
	 * window. The result can go straight to dismissProgressDialog, which accepts null. The custom
	 * layout replaces the default content after show.
	 */
	public static ProgressDialog showProgressDialog(Activity activity) {
		ProgressDialog result = null;
		
		if (activity != null && !activity.isFinishing()) {
			result = ProgressDialog.show(activity, null, null);
			result.setContentView(R.layout.progress_dialog);
		}
		
		return result;
	}
	
	public static void dismissProgressDialog(ProgressDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	public static void hideSoftInput(InputMethodManager imm, EditText edit) {
		if (imm != null && edit != null) {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}
	
	/**
	 * The field is made focusable in touch mode and given focus first, because showSoftInput acts
	 * only on the view that holds focus.
	 */
	public static void showSoftInput(InputMethodManager imm, EditText edit) {
		if (imm != null && edit != null) {
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			imm.showSoftInput(edit, 0);
		}
	}
	
	/**
	 * Returns the screen width scaled by density on API level 10 and lower,
	 * and the raw pixel width otherwise.
	 */
	public static int getScreenWidthDp(Activity activity) {
		return Build.VERSION.SDK_INT <= 10 ? getScreenWidthDpValue(activity) : getScreenWidthPx(activity);
	}
	
	/**
	 * Returns the screen height scaled by density on API level 10 and lower,
	 * and the raw pixel height otherwise.
	 */
	public static int getScreenHeightDp(Activity activity) {
		return Build.VERSION.SDK_INT <= 10 ? getScreenHeightDpValue(activity) : getScreenHeightPx(activity);
	}
	
	/**
	 * The smaller of the two values below; on API 11 and higher both are pixel counts, so the
	 * result is in pixels there.
	 */
	public static int getScreenSmallestWidthDp(Activity activity) {
		return Math.min(getScreenWidthDp(activity), getScreenHeightDp(activity));
	}
	
	public static int getScreenWidthDpValue(final Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float heightDp = heightPixels / scaleFactor;

		// Pixels divided by density, truncated. Example: 1080 px at density 3.0 gives 360.
		return (int)(widthPixels / metrics.density);
	}
	
	public static int getScreenHeightDpValue(final Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        
		return (int)(heightPixels / metrics.density);
	}
	
	public static int getScreenWidthPx(final Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

		return widthPixels;
	}
	
	public static int getScreenHeightPx(final Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        
		return heightPixels;
	}
	
	public static String capitalize(String str) {
	    if(str.length() == 0) {
	    	return str;
	    }
	    // Uppercases only the first character using the default locale, e.g. "hello" becomes
	    // "Hello". An empty string is returned unchanged.
	    return str.substring(0, 1).toUpperCase() + str.substring(1);
	}
	
	/**
	 * A null uri throws Exception("File not found"); it is not an ActivityNotFoundException, so it
	 * passes the catch unchanged. A missing PDF handler is logged and rethrown wrapped, so callers
	 * must handle a checked Exception in both cases.
	 */
	public static void openPdfUri(Context context, Uri uri) throws Exception {
		try {
			if (uri == null) {
				throw new Exception("File not found");
			}
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(uri, "application/pdf");
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Logger.logException(e);
			throw new Exception(e);
		}
	}
	
	/**
	 * Opens the online document viewer with pdfUri appended as its url parameter. Nothing is
	 * caught, so a missing browser surfaces as ActivityNotFoundException in the caller.
	 */
	public static void openPdfViaGoogleDocs(Context context, String pdfUri) {
		String googleDocsUrl = "https://docs.google.com/gview?embedded=true&url=";
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(googleDocsUrl + pdfUri));
		context.startActivity(intent);
	}
	
	/**
	 * Skips bitmaps that are already recycled, so calling this twice on the same bitmap is
	 * harmless.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	/**
	 * Starts the camera, storing the picture in a file in the cache directory,
	 * and returns the name of that file.
	 */
	public static String startCameraForResult(BaseFragment context, int result) {
		String tempFileName = null;
		
		try {
			File directory = CacheStorage.getCacheDirectory(context.getActivity());

			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The name is unique per millisecond, and the camera writes to this EXTRA_OUTPUT file,
			// so the caller needs the returned name to find the photo in its result handler. The
			// name is assigned before the launch, so it is returned even when no camera app
			// exists.
			tempFileName = "camera_photo_" + System.currentTimeMillis() + ".jpg";
			Uri output = Uri.fromFile(new File(directory, tempFileName));
			i.putExtra(MediaStore.EXTRA_OUTPUT, output);

			context.startActivityForResult(i, result);
		} catch (ActivityNotFoundException e) {
			if (context != null && !context.getActivity().isFinishing()) {
				context.showToast("Camera not found");
			}
		}
		
		return tempFileName;
	}
	
	/**
	 * Form-encodes the text as UTF-8, so spaces become "+". Null in gives null out, and an
	 * encoding failure returns the input unchanged.
	 */
	public static String urlEncode(String url) {
		String result;
		
		if (url != null) {
			try {
				result = URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				Logger.logException(ex);
				result = url;
			}
		} else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * URL-encodes a path, keeping common path characters and
	 * stripping a leading and trailing slash.
	 */
	public static String urlEncodePath(String path) {
		String result;

		try {
			// The pattern removes only one slash at each end, so "//a" becomes "/a".
			path = path.replaceAll("(^/|/$)", ""); // Hack if you have leading/trailing slashes.
			// The encoder form-encodes, turning spaces into "+" and "/" into %2F. The replacements
			// then write spaces as %20 and restore the listed characters. Example: "/docs/my
			// file.pdf/" becomes "docs/my%20file.pdf". A literal "+" in the path is already %2B at
			// this point, so it is not touched by the "+" replacement.
			result = URLEncoder.encode(path, "utf-8");
			result = result.replace("+", "%20").replace("%2F", "/").replace("%3A", ":").replace("%3D", "=").replace("%3F", "?");
			result = result.replace("%28", "(").replace("%29", ")").replace("%5F", "_").replace("%60", "`").replace("%23", "#");
			result = result.replace("%24", "$").replace("%2A", "*").replace("%2D", "-");
		} catch (UnsupportedEncodingException ex) {
			Logger.logException(ex);
			result = path;
		}

		return result;
	}
	
	public static void sendSms(Context context, String message, String toPhoneNumber) {
		 Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		 // The number goes into the "sms:" URI, and the message body goes into the sms_body extra
		 // that messaging apps read.
		 sendIntent.setData(Uri.parse("sms:" + toPhoneNumber));
		 sendIntent.putExtra("sms_body", message); 
		 context.startActivity(sendIntent);
	}
	
	/**
	 * Checks whether an app that can view PDF files is installed.
	 */
	public static boolean isPdfViewerAvailable(Context context) {
		boolean result = false;
		
		// Probes with a file URI in the downloads directory. The file need not exist, because only
		// intent resolution is queried; MATCH_DEFAULT_ONLY limits the match to activities that
		// accept the default category.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(context
				.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf")),
				"application/pdf");
		
		List<ResolveInfo> infoList = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		if (infoList.size() > 0) {
			result = true;
		}
		
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void downloadFile(final Context context, String downloadUri, final DownloadCallback callback) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			downloadFileLegacy(context, downloadUri, callback);
		} else {
			// The file name is everything after the last "/", so a query string stays part of the
			// name. An existing file is delivered at once without downloading. When callback is
			// null, an existing file is downloaded again.
			final String fileName = downloadUri.substring(downloadUri.lastIndexOf("/") + 1);
			final File file = new File(context.getExternalFilesDir(
					Environment.DIRECTORY_DOWNLOADS), fileName);

			if (file.exists() && callback != null) {
				callback.onDownloadComplete(file);
			} else {
				Toast toast = Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				Uri uri = Uri.parse(downloadUri);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setDestinationInExternalFilesDir(context,
						Environment.DIRECTORY_DOWNLOADS, fileName);

				final DownloadManager systemService = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				// A one-element array lets the anonymous receiver read an id that is assigned only
				// after the receiver is created. Completions for other downloads never carry -1,
				// so they are ignored.
				final long[] enqueuedId = {-1};

				// Receive download complete event when downloaded
				BroadcastReceiver receiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context ctx, Intent intent) {
						// Completion broadcasts for other downloads are ignored. The receiver
						// unregisters once this file's download completes.
						long downloadId = intent.getLongExtra(
								DownloadManager.EXTRA_DOWNLOAD_ID, -1);
						if (downloadId != enqueuedId[0]) {
							return;
						}
						ctx.unregisterReceiver(this);
						// The callback runs only when the status is STATUS_SUCCESSFUL; a failed
						// download ends without calling it. The cursor is closed either way.
						Cursor c = systemService.query(new DownloadManager.Query().setFilterById(downloadId));
						
						if (c != null) {
							if (c.moveToFirst()) {
								int status = c.getInt(c.getColumnIndex(
										DownloadManager.COLUMN_STATUS));
								
								if (status == DownloadManager.STATUS_SUCCESSFUL && callback != null) {
									callback.onDownloadComplete(file);
								}
							}
							
							c.close();
						}
					}
				};
				
				// The receiver is registered before the download is enqueued, so a download that
				// finishes immediately still delivers its broadcast.
				context.registerReceiver(receiver, new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				enqueuedId[0] = systemService.enqueue(request);
			}
		}
	}
	
	/**
	 * Downloads into the cache directory without DownloadManager.
	 */
	public static void downloadFileLegacy(final Context context, final String downloadUri,
										  final DownloadCallback callback) {
		// Checks and writes the cache directory, not the external downloads directory that
		// downloadFile uses, so a file fetched by one path is not found by the other.
		final File directory = CacheStorage.getCacheDirectory(context);
		final String fileName = downloadUri.substring(downloadUri.lastIndexOf("/") + 1);
		final File file = new File(directory, fileName);

		if (file.exists() && callback != null) {
			callback.onDownloadComplete(file);
		} else {
			new FileDownloadTask(context, callback).execute(downloadUri);
		}
	}

	public static int randomInt(int min, int max) {
		// For a non-negative min, the result lies in [min, max), because Math.random never reaches
		// 1 and the cast truncates. Example: min 1, max 3 gives 1 or 2.
		return (int) (Math.random() * (max - min) + min);
	}

	/**
	 * Result lies in [min, max).
	 */
	public static float randomFloat(float min, float max) {
		return (float) (Math.random() * (max - min) + min);
	}

	/**
	 * Returns "" for a null value or an unknown charset name. This differs from urlEncode, which
	 * returns null or the raw input in those cases.
	 */
	public static String urlEncodeWithCharset(String value, String charset) {
		String result = "";
		
		try {
			if (value != null) {
				result = URLEncoder.encode(value, charset);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public static void showAlertMessage(FragmentActivity context, String alertMessage) {
		FragmentManager fm = context.getSupportFragmentManager();
		AlertWindowDialog dialog = new AlertWindowDialog();
		dialog.setMessage(alertMessage);
		// The dialog is shown under the tag "alert_message" with no submit action attached.
		dialog.setOnSubmit((Runnable)null);
		dialog.show(fm, "alert_message");
	}
}
