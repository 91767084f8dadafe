/*
 * Builds the app's main screen. onCreate inflates the layout, gives the menu adapter to the side
 * menu list and wires the menu and notification buttons. It then opens the "Home" section and,
 * when the launching intent carries GOTO_PAGE_TITLE, opens that page over it with the
 * GOTO_PAGE_PARAMS bundle. Side menu taps go through onSideMenuItem, which routes by entry type,
 * and the notifications button runs showNotifications. Back first closes an open side menu, then
 * leaves the app when the fragment back stack is nearly empty.
 */
package com.pelvafen.app.wahoos;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.pelvafen.app.adapters.MainMenuAdapter;
import com.pelvafen.app.adapters.NotificationAdapter;
import com.pelvafen.app.model.Notification;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.MenuNavigator;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.SideMenu;
import com.pelvafen.app.ui.dialog.QuickActionDialog;
import com.pelvafen.app.ui.menu.items.ClubMenuItem;
import com.pelvafen.app.ui.menu.items.FriendMenuItem;
import com.pelvafen.app.ui.menu.items.MenuEntry;
import com.pelvafen.app.ui.menu.items.MenuSection;
import com.pelvafen.app.utils.AppUtils;

/**
 * The main activity: the header, the side menu (MainMenuAdapter routed through MenuNavigator), the
 * notifications popup and the fragment panels that every section opens in.
 */
public class MainScreen extends ClubScreen {

    public QuickActionDialog notificationsDialog;
    public NotificationAdapter notificationAdapter;
    public CharSequence headerTitle;
    public final Analytics analytics = new Analytics();
    public Companion chatCompanion;
    public String chatTitle;
    public boolean versionChecked = false;

    private Voucher pendingVoucher;

    /** Reports the sections opened from notifications to the analytics service. */
    public static class Analytics {
        public void trackEvent(String event) {
            FlurryAgent.logEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the menu_list lookup below, since findViewById searches
        // the inflated view tree and finds nothing without it.
        setContentView(R.layout.main_screen);
        initViews();

        // The header starts with the notifications label text.
        headerTitle = getText(R.string.notifications_label);
        // The adapter and navigator are created before the list gets the adapter and before "Home"
        // is selected, because both of those steps use them.
        userSession = new MainMenuAdapter(this);
        drawer = new MenuNavigator(this);

        ListView menuList = (ListView) findViewById(R.id.menu_list);
        slidingMenu = new SideMenu(menuList);
        menuList.setAdapter(userSession);
        // The click position indexes userSession, the same adapter that onSideMenuItem reads the
        // entry back from.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSideMenuItem(position);
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotifications();
            }
        });

        // Home opens first, so a page named by the launching intent opens on top of it and Back
        // can return to Home.
        drawer.onMenuSelected("Home");
        String pageTitle = getIntent().getStringExtra("GOTO_PAGE_TITLE");
        if (pageTitle != null) {
            drawer.onMenuSelectedWithBundle(pageTitle, getIntent().getBundleExtra("GOTO_PAGE_PARAMS"));
        }

        new MainScreenCheckTask(this).execute();
        new FetchSettingsTask(this).execute();
        refreshNotifications(false);
        refreshBadge(false);
    }

    /** Sections go to MenuNavigator; a club opens its page and a friend the profile. */
    void onSideMenuItem(int position) {
        // Every adapter item is cast to MenuEntry. A MenuSection is a header, so tapping it
        // returns before the menu closes or the selection moves.
        MenuEntry entry = (MenuEntry) userSession.getItem(position);
        if (entry instanceof MenuSection) {
            return;
        }
        // Closing the menu and marking the selection happens before navigating, for clubs, friends
        // and sections alike.
        slidingMenu.setMenuOpen(false);
        userSession.setSelectedPosition(position);
        if (entry instanceof ClubMenuItem) {
            ScreenNavigator.showClub(this, ((ClubMenuItem) entry).getClub());
        } else if (entry instanceof FriendMenuItem) {
            ScreenNavigator.showProfile(this, ((FriendMenuItem) entry).getUser(), "userProfile");
        } else {
            // Any other entry is routed by its title, the same title-keyed routing that onCreate
            // uses for "Home".
            drawer.onMenuSelected(entry.getTitle());
        }
    }

    /**
     * Loads the notifications into the popup under the header button; once they are seen they are
     * marked read and the widget is refreshed.
     */
    void showNotifications() {
        // The popup is shown right after the task starts, without waiting for it, and the badge
        // drops to 0 at once.
        new NotificationsTask(this).execute();
        notificationsDialog.show(notificationsButton);
        setBadgeCount(0);
        new RefreshWidgetTask(this).execute();
    }

    @Override
    public void onBackPressed() {
        // Back closes the side menu only when it is open and its back gesture is enabled;
        // otherwise handling falls through to the back stack.
        if (slidingMenu.isMenuOpen() && slidingMenu.isBackGestureEnabled()) {
            slidingMenu.setMenuOpen(false);
            return;
        }
        // The last screen leaves the app rather than showing an empty panel.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
            return;
        }
        // With two or more back stack entries, the default handling pops the top one.
        super.onBackPressed();
    }

    public Voucher getPendingVoucher() {
        return pendingVoucher;
    }

    public void setPendingVoucher(Voucher pendingVoucher) {
        this.pendingVoucher = pendingVoucher;
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showNotificationToast(String message) {
        showToastMessage(message);
    }

    public void showChallengeRequest(Notification notification) {
        // Only the notification's header is shown in the alert, not its message.
        AppUtils.showAlertMessage(this, notification.header);
    }

    public void showNotificationDetails(Notification notification) {
        AppUtils.showAlertMessage(this, notification.header);
    }
}
