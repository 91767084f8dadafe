/*
 * Routes sliding-menu selections in the main screen to the screen for each section. onMenuSelected
 * logs the section and hides the header buttons. It then ends the session if no user is loaded, or
 * restores a section whose tagged fragment is still on the back stack. Otherwise it matches the
 * section name against string resources and literals and calls the matching ScreenNavigator
 * method. onMenuSelectedWithBundle stores a pending voucher that the next Home selection shows and
 * clears, and the remaining methods toggle the sliding menu, pop back to tagged fragments and look
 * up a club's location for ClubMenuLoader.
 */
package com.pelvafen.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.member.Invited;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.fragments.TwoButtonsDialog;
import com.pelvafen.app.ui.fragments.UsersFragment;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import java.util.List;

public class MenuNavigator {

    MainScreen screen;
    /**
     * When true, a hidden fragment for the chosen section is not restored, and the section is
     * opened again through the name matching below.
     */
    private boolean navigationLocked = false;
    /**
     * Last section passed to a selection method or to setCurrentSection; getCurrentSectionName
     * does not read it but asks the back stack instead.
     */
    private String currentSection;

    public MenuNavigator(MainScreen screen) {
        super();
        this.screen = screen;
    }

    public void onMenuSelected(String section) {
        currentSection = section;
        // The raw section name is used as the analytics event name, so renaming a menu entry also
        // changes the logged event.
        FlurryAgent.logEvent(currentSection);

        // Every selection starts with these four header buttons hidden, so buttons left by the
        // previous screen don't stay visible.
        screen.backButtonRight.setVisibility(View.GONE);
        screen.plusButton.setVisibility(View.GONE);
        screen.submitButtonRight.setVisibility(View.GONE);
        screen.backButtonLeft.setVisibility(View.GONE);

        FragmentManager manager = screen.getSupportFragmentManager();
        User currentUser = ((App)screen.getApplication()).getCurrentUser();

        // Without a loaded user, the last login mode is cleared, the splash screen is opened and
        // this activity is finished, so no section is shown.
        if (currentUser == null) {
            screen.showToast("Current User session is expired or can't load try to login again");
            AppPrefs.setLastLoginMode(screen, null);
            screen.redirectToSplash();
            screen.finish();
        } else if (!navigationLocked && isFragmentHidden(currentSection)) {
            returnToFragment(currentSection);
        } else if (section.equals(screen.getString(R.string.menu_section_create_club))) {
            ScreenNavigator.showCreateSocialClub(screen);
        } else if (section.equals(screen.getString(R.string.menu_section_join_store_club))) {
            ScreenNavigator.showAddStore(screen);
        } else if (section.equals("My Rewards")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showMyRewards(screen);
        } else if (section.equals("Order Now")) {
            // The task checks the user's status off the UI thread; with a null club it starts the
            // order flow when the status allows, and shows email verification otherwise.
            new ClubMenuLoader(screen, null).execute();
        } else if (section.equals("Home")) {
            screen.userSession.setSelectedPosition(1);
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showHome(screen);
            // A new user has the welcome flag set so the first-run welcome shows, and is recorded so
            // that it shows once; invited users never see it.
            if (AppPrefs.isNewUser(screen, currentUser)) {
                AppPrefs.setFirstWelcomeShown(screen, true);
                java.util.ArrayList<String> oldUsers = AppPrefs.getOldUsers(screen);
                if (oldUsers == null) {
                    oldUsers = new java.util.ArrayList<String>();
                }
                oldUsers.add(Long.toString(currentUser.id));
                AppPrefs.setOldUsers(screen, oldUsers);
            }
            if (!currentUser.isInvited && AppPrefs.isFirstWelcomeShown(screen)) {
                ScreenNavigator.showFirstRunWelcome(screen);
            }
            // A voucher stored by onMenuSelectedWithBundle is shown once here and then cleared, so
            // a later Home selection won't show it again.
            if (screen.getPendingVoucher() != null) {
                ScreenNavigator.showRewardDialogForVoucher(screen, screen.getPendingVoucher());
                screen.setPendingVoucher(null);
            }

        } else if (section.equals("Contests")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showContests((ClubScreen) screen, null);
        } else if (section.equals(screen.getString(R.string.menu_section_view_store_clubs))) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showClubs(screen, false);
        } else if (section.equals(screen.getString(R.string.menu_section_view_stores))) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showClubs(screen, true);
        } else if (section.equals("My Wahoo's Points")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showWahooPoints(screen, currentUser);
        } else if (section.equals("Wahoo's Game")) {
            ScreenNavigator.showGameFragment(screen);
        } else if (section.equals("Find a Wahoo's")) {
            ScreenNavigator.popBackStackSafely(manager);
            // The stored location consent picks the path: -1 asks with a dialog, 1 lists merchants
            // and 0 lists states; any other value shows nothing after the pop.
            if (AppPrefs.getAllowUseGpsPos(screen) == -1) {
                showLocationPermissionDialog();
            } else if (AppPrefs.getAllowUseGpsPos(screen) == 1) {
                ScreenNavigator.showMerchants(screen, false);
            } else if (AppPrefs.getAllowUseGpsPos(screen) == 0) {
                ScreenNavigator.popBackStackSafely(manager);
                ScreenNavigator.showStates(screen);
            }
        } else if (section.equals("Settings")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showSettings(screen);
        } else if (section.equals("Messages")) {
            // Opening messages zeroes the badge count and records the messages as seen and read
            // before either screen opens.
            screen.setChatNotificationCount(0);
            AppPrefs.setMessageNotificationsSeen(screen, true);
            AppPrefs.markMessagesRead(screen);

            // A null or empty chat list opens a blank message board titled "New Message" instead
            // of the chat list.
            if (((App) screen.getApplication()).getChats() == null || ((App) screen.getApplication()).getChats().size() == 0) {
                ScreenNavigator.showMessageBoard((ClubScreen) screen, "New Message", null);
            } else {
                ScreenNavigator.showMessages(screen);
            }
        } else if (section.equals("Drinks")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showDrinks(screen);
        } else if (section.equals("Transactions")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showTransactions(screen);
        } else if (section.equals("My Profile")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showProfile((ClubScreen) screen, null, "My Profile");
        } else if (section.equals("Events")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showEvents((ClubScreen) screen, null);
        } else if (section.equals("Wahoo's Surf Report")) {
            ScreenNavigator.popBackStackSafely(manager);
            String state = AppPrefs.getReportsSelectedState(screen);
            String location = AppPrefs.getReportsSelectedLocation(screen);
            // A saved state and a saved location are both needed to open that report directly; if
            // either is missing, the state picker opens on the surf feed.
            if (state != null && location != null) {
                ScreenNavigator.showSurfReport(screen, state, location, true);
            } else {
                ScreenNavigator.showReportStates(screen, "california_surf_feed", 3, null, null);
            }
        } else if (section.equals("Wahoo's Ski Report")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showReportStates(screen, "ski", 3, null, null);
        } else if (section.equals("My Wahoo's Friends")) {
            ScreenNavigator.popBackStackSafely(manager);
            // Choosing a friend in the list opens that user's profile under the "userProfile" tag.
            ScreenNavigator.showUsers((ClubScreen) screen, "My Wahoo's Friends", null,
                    new UsersFragment.UserSelectedListener() {
                        @Override
                        public void onUserSelected(User user) {
                            ScreenNavigator.showProfile(screen, user, "userProfile");
                        }
                    });
        } else if (section.equals("Invite Friends")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showInviteFriends((ClubScreen) screen, "Invite Your Friends", null);
        } else if (section.equals("Tutorial")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showTutorial(screen);
        } else if (section.equals("Feedback")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showFeedback(screen);
        } else if (section.equals("Powered by CircleShout")) {
            ScreenNavigator.popBackStackSafely(manager);
            ScreenNavigator.showPoweredBy(screen);
        }

    }

    public void onMenuSelectedWithBundle(String section, Bundle bundle) {
        currentSection = section;
        FlurryAgent.logEvent(currentSection);

        // An Invited object in the bundle makes its reward the pending voucher; otherwise
        // REWARD_PARAM is used, and if that is absent null is stored, clearing any earlier
        // voucher. A null bundle leaves the pending voucher unchanged.
        Invited invited = null;
        if (bundle != null) {
            invited = (Invited) bundle.getSerializable("INVITED_OBJ");
            if (invited != null) {
                screen.setPendingVoucher(invited.reward);
            } else {
                screen.setPendingVoucher((Voucher) bundle.getSerializable("REWARD_PARAM"));
            }
        }

        if (section.equals("Club Join")) {
            // invited is null here when the bundle was null or held no Invited object.
            ScreenNavigator.showJoinInvitedClub(screen, invited);
        } else if (section.equals("Select Store")) {
            ScreenNavigator.showSelectStoreFirstLaunch(screen);
        }
    }

    /**
     * True only when a fragment with this tag exists and is not visible; an absent fragment gives
     * false, so onMenuSelected builds a new screen.
     */
    public boolean isFragmentHidden(String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment != null && !fragment.isVisible()) {
            return true;
        } else {
            return false;
        }
    }

    public void returnToFragment(String tag) {
        if (isFragmentHidden(tag)) {
            // Flag 0 pops every entry above the one named by tag and keeps that entry, and the
            // immediate form finishes the pop before the visible fragment is looked up below.
            screen.getSupportFragmentManager().popBackStackImmediate(tag, 0);

            Fragment activeFragment = ScreenNavigator.findVisibleFragment(screen);
            if (activeFragment != null && activeFragment.isAdded() && activeFragment.isVisible()) {
                // onResume is called directly so the restored fragment runs its resume logic again
                // after the pop.
                activeFragment.onResume();
            }
        }
    }

    public void enableSlidingMenu() {
        // Toggles both the menu and its sliding; a null screen or menu makes this a no-op, and
        // disableSlidingMenu mirrors it.
        if (screen != null && screen.getSlidingMenu() != null) {
            screen.getSlidingMenu().setEnabled(true);
            screen.getSlidingMenu().setSlidingEnabled(true);
        }
    }

    public void disableSlidingMenu() {
        if (screen != null && screen.getSlidingMenu() != null) {
            screen.getSlidingMenu().setEnabled(false);
            screen.getSlidingMenu().setSlidingEnabled(false);
        }

    }

    public void setBackGestureEnabled(boolean enabled) {
        if (screen != null && screen.getSlidingMenu() != null) {
            screen.getSlidingMenu().setBackGestureEnabled(enabled);
        }
    }

    public String getCurrentSectionName() {
        // Reads the name of the top back stack entry, which can differ from the currentSection
        // field.
        return ScreenNavigator.getTopBackStackName(screen);
    }

    public void setCurrentSection(String currentSection) {
        this.currentSection = currentSection;
    }

    private void showLocationPermissionDialog() {
        final TwoButtonsDialog dialog = TwoButtonsDialog.newInstance("Sunfish Grill would like to use your current location", "Allow", "Decline");
        // The dialog can't be dismissed without a choice, and the chosen answer is stored so later
        // selections of that section skip the dialog.
        dialog.setCancelable(false);
        dialog.show(screen.getSupportFragmentManager(), "TwoButtonsPopup");
        dialog.setOnLeftButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // Allow stores 1, so later selections go straight to the merchant list.
                AppPrefs.setAllowUseGpsPos(screen, 1);
                ScreenNavigator.showMerchants(screen, false);
            }
        });
        dialog.setOnRightButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // Decline stores 0, so later selections go straight to the state list.
                AppPrefs.setAllowUseGpsPos(screen, 0);
                ScreenNavigator.showStates(screen);
            }
        });
        dialog.setOnDialogCancelEvent(new Runnable() {
            @Override
            public void run() {
                // Cancelling falls back to the Home section.
                onMenuSelected("Home");
            }
        });
    }

    public static Location findLocationForClub(FragmentActivity activity, long clubId) {
        List<Location> all = ((App) activity.getApplication()).getLocations();

        // Look for the location that belongs to the given club
        for (Location l : all) {
            // Locations with no club are skipped, the first match in list order wins, and no match
            // returns null.
            if (l.club != null && l.club.id == clubId) {
                return l;
            }
        }
        return null;
    }

}
