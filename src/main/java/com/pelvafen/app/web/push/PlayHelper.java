package com.pelvafen.app.web.push;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;

import java.io.IOException;

/**
 * Push registration: whether push is available, and the registration id that the backend sends
 * pushes to, kept in AppPrefs.
 */
public class PlayHelper
{
	/** The same sender id that UpdateOrBootBroadcastReceiver registers with. */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static boolean checkPlayServices(Context context)
	{
		// Push counts as available whenever a GoogleCloudMessaging instance is returned.
		return GoogleCloudMessaging.getInstance(context) != null;
	}

	/**
	 * Returns the stored registration id, registering first when there is none. Blocks on the
	 * network: call it off the main thread. Returns null when registration fails.
	 */
	public static String getRegistrationId(Context context)
	{
		String regId = AppPrefs.getAppInstallRegId(context);
		// Null and empty both count as not yet registered.
		if (regId == null || regId.length() == 0)
		{
			try
			{
				regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
				// Stored so that later calls skip the network.
				AppPrefs.setAppInstallRegId(context, regId);
			}
			catch (IOException e)
			{
				Logger.logError("PlayHelper", e.getMessage());
				Logger.logException(e);
			}
		}
		// After a failed registration, the stored value is returned, which may be null or empty.
		return regId;
	}
}
