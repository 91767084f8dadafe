/*
 * Loads the notification list from the server, shows it in a QuickActionDialog held on MainScreen,
 * and routes each tapped notification by its type. onPreExecute builds the dialog with the current
 * adapter, doInBackground fetches the list, and onPostExecute swaps in a new NotificationAdapter
 * and installs the click listener. State is shared through MainScreen fields: notificationsDialog,
 * notificationAdapter, chatCompanion and chatTitle are written here.
 */
package com.pelvafen.app.wahoos;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.pelvafen.app.adapters.NotificationAdapter;
import com.pelvafen.app.model.Notification;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.dialog.QuickActionDialog;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

class NotificationsTask extends AsyncTask<Void, Void, String> {
    /**
     * Filled by doInBackground and read in onPostExecute; stays null when the fetch fails.
     */
    private ArrayList<Notification> notifications;

    final MainScreen mainScreen;

    NotificationsTask(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A new dialog is created on each run, built with whatever adapter MainScreen already
        // holds, so an earlier list is shown while the refresh loads.
        mainScreen.notificationsDialog = new QuickActionDialog(mainScreen, mainScreen.notificationAdapter);
        mainScreen.notificationsDialog.setHeaderText(R.string.notifications_label);
        mainScreen.notificationsDialog.hideNewMessage();
        mainScreen.notificationsDialog.setHeaderText(mainScreen.headerTitle);
        // The spinner appears only on the first load, when there is no adapter yet to display.
        if (mainScreen.notificationAdapter == null) {
            mainScreen.notificationsDialog.showProgress();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String error = null;
        try {
            String token = APIServicesHelper.getAccessToken(mainScreen);
            notifications = APIServicesHelper.getNotifications(mainScreen, token);
        } catch (APIError aex) {
            Logger.logException(aex);
            error = aex.getMessage();
        }
        return error;
    }

    @Override
    protected void onPostExecute(String error) {
        // An error is shown but does not stop the rest: the dialog is still set up, with the
        // previous adapter if one exists.
        if (error != null) {
            mainScreen.showMessage(error);
        }
        mainScreen.notificationsDialog.disableSwipe();
        // On failure notifications is null, so the adapter from an earlier run is kept; on success
        // a fresh adapter replaces it.
        if (notifications != null) {
            mainScreen.notificationAdapter = new NotificationAdapter(mainScreen, notifications);
        }
        mainScreen.notificationsDialog.setAdapter(mainScreen.notificationAdapter);
        // Progress is hidden in every case, including when showProgress was never called.
        mainScreen.notificationsDialog.hideProgress();
        // A new listener is attached on each run and is called on the UI thread for each tap.
        mainScreen.notificationsDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tapped item is taken from MainScreen's adapter at tap time, matched by list
                // position.
                Notification n = (Notification) mainScreen.notificationAdapter.getItem(pos);
                // Each branch acts on the notification's type; types not listed, such as 3 or 6,
                // fall to default and are only dismissed and marked.
                switch (n.type) {
                    case 1:
                        // Types 1 and 2 only record a "Game" event; no screen is opened.
                        mainScreen.analytics.trackEvent("Game");
                        break;
                    case 2:
                        mainScreen.analytics.trackEvent("Game");
                        break;
                    case 4:
                        // parentObjectId is a long, cast to int for the navigator calls throughout
                        // this switch.
                        ScreenNavigator.showRewardDialogById((FragmentActivity) mainScreen, (int) n.parentObjectId);
                        mainScreen.analytics.trackEvent("Voucher");
                        break;
                    case 5:
                        ScreenNavigator
                                .popBackStackSafely(mainScreen.getSupportFragmentManager());
                        mainScreen.analytics.trackEvent("Winner");
                        break;
                    case 8:
                        // Types 8, 9, 10 and 15 build a chat companion the same way and differ
                        // only in title, companion type and navigation. Its id falls back to
                        // sender_id when parentObjectId is not positive: parentObjectId 0 with
                        // sender_id 42 gives id 42, while parentObjectId 7 gives 7.
                        mainScreen.chatCompanion = new Companion();
                        mainScreen.chatCompanion.id = n.parentObjectId > 0 ? n.parentObjectId : n.sender_id;
                        mainScreen.chatCompanion.chat_id = n.chat_id;
                        mainScreen.chatTitle = "Club chat";
                        mainScreen.chatCompanion.type = 1;
                        // Type 8 opens the club by sender_id before the message board, whereas
                        // types 9, 10 and 15 pop the back stack first instead.
                        ScreenNavigator.showClubById((FragmentActivity) mainScreen, n.sender_id);
                        ScreenNavigator.showMessageBoard(mainScreen, mainScreen.chatTitle, mainScreen.chatCompanion);
                        break;
                    case 9:
                        mainScreen.chatCompanion = new Companion();
                        mainScreen.chatCompanion.id = n.parentObjectId > 0 ? n.parentObjectId : n.sender_id;
                        mainScreen.chatCompanion.chat_id = n.chat_id;
                        mainScreen.chatTitle = "Game chat";
                        mainScreen.chatCompanion.type = 3;
                        ScreenNavigator
                                .popBackStackSafely(mainScreen.getSupportFragmentManager());
                        ScreenNavigator.showMessageBoard(mainScreen, mainScreen.chatTitle, mainScreen.chatCompanion);
                        break;
                    case 10:
                        mainScreen.chatCompanion = new Companion();
                        mainScreen.chatCompanion.id = n.parentObjectId > 0 ? n.parentObjectId : n.sender_id;
                        mainScreen.chatCompanion.chat_id = n.chat_id;
                        mainScreen.chatTitle = "Game chat";
                        mainScreen.chatCompanion.type = 4;
                        ScreenNavigator
                                .popBackStackSafely(mainScreen.getSupportFragmentManager());
                        ScreenNavigator.showMessageBoard(mainScreen, mainScreen.chatTitle, mainScreen.chatCompanion);
                        break;
                    case 11:
                        // Type 11 opens an event by parentObjectId and records no analytics event.
                        ScreenNavigator.showEventById(mainScreen, (int) n.parentObjectId);
                        break;
                    case 12:
                        mainScreen.showChallengeRequest(n);
                        break;
                    case 15:
                        mainScreen.chatCompanion = new Companion();
                        mainScreen.chatCompanion.id = n.parentObjectId > 0 ? n.parentObjectId : n.sender_id;
                        mainScreen.chatCompanion.chat_id = n.chat_id;
                        mainScreen.chatTitle = "Challenge chat";
                        mainScreen.chatCompanion.type = 5;
                        ScreenNavigator
                                .popBackStackSafely(mainScreen.getSupportFragmentManager());
                        ScreenNavigator.showMessageBoard(mainScreen, mainScreen.chatTitle, mainScreen.chatCompanion);
                        break;
                    case 16:
                        // Types 16 to 19 only record analytics events.
                        mainScreen.analytics.trackEvent("Pending of winner of challenge");
                        break;
                    case 17:
                        mainScreen.analytics.trackEvent("Challenge undecided");
                        break;
                    case 18:
                        mainScreen.analytics.trackEvent("Challenge was accepted");
                        break;
                    case 19:
                        mainScreen.analytics.trackEvent("Challenge winner was accepted");
                        break;
                    case 20:
                        ((App)mainScreen.getApplication()).getCurrentUser();
                        mainScreen.analytics.trackEvent("Winner");
                        break;
                    case 21:
                        ScreenNavigator.showReceiptById(mainScreen, (int) n.parentObjectId);
                        mainScreen.analytics.trackEvent("Receipt");
                        break;
                    case 22:
                        // Types 22, 23 and 24 take the same path, passing chat_type along with the
                        // contest id.
                        ScreenNavigator.showContestById(mainScreen, (int) n.parentObjectId, n.chat_type);
                        mainScreen.analytics.trackEvent("Contest");
                        break;
                    case 23:
                        ScreenNavigator.showContestById(mainScreen, (int) n.parentObjectId, n.chat_type);
                        mainScreen.analytics.trackEvent("Contest");
                        break;
                    case 24:
                        ScreenNavigator.showContestById(mainScreen, (int) n.parentObjectId, n.chat_type);
                        mainScreen.analytics.trackEvent("Contest");
                        break;
                    case 25:
                        mainScreen.showNotificationDetails(n);
                        break;
                    case 26:
                        ScreenNavigator.showRewardById((FragmentActivity) mainScreen, (int) n.parentObjectId);
                        break;
                    case 27:
                        ScreenNavigator.showRewardByEvent(mainScreen, (int) n.parentObjectId);
                        break;
                    case 28:
                        // Type 28 refreshes the friends list in the background; the dialog is
                        // dismissed without waiting for it.
                        new FetchSettingsTask(mainScreen).execute();
                        break;
                    case 31:
                        ScreenNavigator.showFiveBucks(mainScreen);
                        break;
                    case 32:
                        // Types 32 and 33 both open the order confirmation for parentObjectId.
                        ScreenNavigator.showOrderConfirmation(mainScreen, (int) n.parentObjectId);
                        break;
                    case 33:
                        ScreenNavigator.showOrderConfirmation(mainScreen, (int) n.parentObjectId);
                        break;
                    case 34:
                        // Types 34 and 35 show a toast with a points warning string.
                        mainScreen.showNotificationToast(mainScreen.getString(R.string.close_max_points_warning));
                        break;
                    case 35:
                        mainScreen.showNotificationToast(mainScreen.getString(R.string.max_points_warning));
                        break;
                    default:
                        break;
                } // end switch
                // the dialog is closed after any notification is tapped
                mainScreen.notificationsDialog.dismiss();
                // Only unread items, with status 0, trigger the server call; the adapter is told
                // to mark the row read in every case.
                if (n.status == 0) {
                    new MarkNotificationTask(mainScreen, n.id).execute();
                }
                mainScreen.notificationAdapter.markRead(pos);
            } // end onItemClick
        });
    } // end method onPostExecute
}
