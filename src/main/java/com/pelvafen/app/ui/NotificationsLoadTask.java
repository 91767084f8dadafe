/*
 * Fetches the notification list in the background and turns it into the screen's badge count.
 * doInBackground gets an access token and the list, and counts entries with status 0 that are not
 * message type. onPostExecute shows any error text as a toast and then sets the badge.
 */
package com.pelvafen.app.ui;

import android.os.AsyncTask;

import com.pelvafen.app.model.Notification;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

class NotificationsLoadTask extends AsyncTask<Void, Void, String> {
	ArrayList<Notification> notifications = null;
	
	final ClubScreen screen;
	
	int unreadCount = 0;
	
	NotificationsLoadTask(ClubScreen screen) {
		this.screen = screen;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return loadNotifications(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}
	
	protected String loadNotifications(Void... params) {
		String resultMessage = null;

		try {
			String accessToken = APIServicesHelper.getAccessToken(screen);
			notifications = APIServicesHelper.getNotifications(screen, accessToken);

			if (notifications != null) {
				for (Notification temp : notifications) {
					if (temp.status == 0 && !temp.isMessageMessageType()) {
						// Example: statuses 0, 0 and 1, where one of the 0 entries is a message
						// type, give an unreadCount of 1.
						unreadCount++;
					}
				}
			}
		} catch (APIError ex) {
			Logger.logException(ex);
			resultMessage = ex.getMessage();
		}

		return resultMessage;
	}
	
	protected void showResult(String resultMessage) {
		if(resultMessage != null) {
			screen.showToast(resultMessage);
		}
		
		// After an APIError or a null list, unreadCount is still 0, so the badge is hidden rather
		// than left at its old value.
		screen.setBadgeCount(unreadCount);
	}
}
