/*
 * Static helpers that move the app between screens by running support-library fragment
 * transactions on the host's FragmentManager, plus a few that show DialogFragments, inspect the
 * visible fragments or clear the back stack. Most show methods share one sequence: report a Flurry
 * page view, build the fragment, put it into R.id.main_panel_container or
 * R.id.global_panel_container with add or replace, push a back-stack entry, and commit with
 * commitAllowingStateLoss. The fragment tag and the back-stack name are often the same string, and
 * getTopBackStackName, isQRCodeShowing and dismissQRCodeDialogs read those strings back, so
 * renaming one can break those lookups. The mobile order flow is chained through listeners:
 * startOrderFlow or the location prompt leads to a state list, then to a location chooser, then to
 * startMobileOrder, which opens the meal screen only for an open location. Methods that return the
 * fragment let the caller configure it after the commit has been queued.
 */
package com.pelvafen.app.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvafen.app.model.Activity;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.Photo;
import com.pelvafen.app.model.Report;
import com.pelvafen.app.model.Transaction;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.model.game.GameContest;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.model.member.GameSchedule;
import com.pelvafen.app.model.member.Invited;
import com.pelvafen.app.model.member.Organization;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.model.products.Drink;
import com.pelvafen.app.ui.dialog.EmailVerifyDialog;
import com.pelvafen.app.ui.fragments.AddressBookFragment;
import com.pelvafen.app.ui.fragments.ChooseOrderLocation;
import com.pelvafen.app.ui.fragments.ClaimRewardDialog;
import com.pelvafen.app.ui.fragments.ClubEditFragment;
import com.pelvafen.app.ui.fragments.ClubEditSettingsFragment;
import com.pelvafen.app.ui.fragments.ClubFragment;
import com.pelvafen.app.ui.fragments.ClubJoinFragment;
import com.pelvafen.app.ui.fragments.ClubJoinInvitedFragment;
import com.pelvafen.app.ui.fragments.ClubJoinSuccessDialog;
import com.pelvafen.app.ui.fragments.ClubSocialCreateFragment;
import com.pelvafen.app.ui.fragments.ClubSocialFragment;
import com.pelvafen.app.ui.fragments.ClubSocialInviteFragment;
import com.pelvafen.app.ui.fragments.ClubSocialJoinSuccessDialog;
import com.pelvafen.app.ui.fragments.ClubsFragment;
import com.pelvafen.app.ui.fragments.ClubsSocialSearchFragment;
import com.pelvafen.app.ui.fragments.ContestFragment;
import com.pelvafen.app.ui.fragments.ContestPhotoScreen;
import com.pelvafen.app.ui.fragments.ContestsFragment;
import com.pelvafen.app.ui.fragments.DrinkCountFragment;
import com.pelvafen.app.ui.fragments.DrinkPreviewFragment;
import com.pelvafen.app.ui.fragments.DrinksFragment;
import com.pelvafen.app.ui.fragments.DrinksMenuFragment;
import com.pelvafen.app.ui.fragments.EventEditFragment;
import com.pelvafen.app.ui.fragments.EventRSVPFragment;
import com.pelvafen.app.ui.fragments.EventWhosGoingFragment;
import com.pelvafen.app.ui.fragments.EventsFragment;
import com.pelvafen.app.ui.fragments.FBFriendsListFragment;
import com.pelvafen.app.ui.fragments.FeedbackFragment;
import com.pelvafen.app.ui.fragments.FirstRunRewardsUpdateDialog;
import com.pelvafen.app.ui.fragments.FirstRunWelcomeDialog;
import com.pelvafen.app.ui.fragments.FiveBucksDialog;
import com.pelvafen.app.ui.fragments.FriendsSelectorFragment;
import com.pelvafen.app.ui.fragments.GameFragment;
import com.pelvafen.app.ui.fragments.GetInviteFriendsFragment;
import com.pelvafen.app.ui.fragments.HomeFragment;
import com.pelvafen.app.ui.fragments.ImageViewFragment;
import com.pelvafen.app.ui.fragments.InviteEventMoreDialog;
import com.pelvafen.app.ui.fragments.InviteFriendsFragment;
import com.pelvafen.app.ui.fragments.InviteFriendsSelectorFragment;
import com.pelvafen.app.ui.fragments.InviteViaMailFragment;
import com.pelvafen.app.ui.fragments.LocalFriendsFragment;
import com.pelvafen.app.ui.fragments.LocationDetailsFragment;
import com.pelvafen.app.ui.fragments.MenuFragment;
import com.pelvafen.app.ui.fragments.MenuItemOptionsFragment;
import com.pelvafen.app.ui.fragments.MenuItemsFragment;
import com.pelvafen.app.ui.fragments.MenuMealsFragment;
import com.pelvafen.app.ui.fragments.MenuOrderCardPayFragment;
import com.pelvafen.app.ui.fragments.MenuOrderConfirmationFragment;
import com.pelvafen.app.ui.fragments.MenuOrderFragment;
import com.pelvafen.app.ui.fragments.MenuPastOrder;
import com.pelvafen.app.ui.fragments.MenuPastOrders;
import com.pelvafen.app.ui.fragments.MerchantsFragment;
import com.pelvafen.app.ui.fragments.MessageBoardFragment;
import com.pelvafen.app.ui.fragments.MessagesFragment;
import com.pelvafen.app.ui.fragments.MyMealFragment;
import com.pelvafen.app.ui.fragments.OrganizationFragment;
import com.pelvafen.app.ui.fragments.PaypalFragment;
import com.pelvafen.app.ui.fragments.PoweredByFragment;
import com.pelvafen.app.ui.fragments.ProfileCompleteFragment;
import com.pelvafen.app.ui.fragments.ProfileEditFragment;
import com.pelvafen.app.ui.fragments.ProfileFragment;
import com.pelvafen.app.ui.fragments.PromoCodeDialog;
import com.pelvafen.app.ui.fragments.QRCodeDialog;
import com.pelvafen.app.ui.fragments.ReceiptFragment;
import com.pelvafen.app.ui.fragments.ReportFragment;
import com.pelvafen.app.ui.fragments.ReportSkiFragment;
import com.pelvafen.app.ui.fragments.ReportStatesFragment;
import com.pelvafen.app.ui.fragments.ReportsFragment;
import com.pelvafen.app.ui.fragments.ReportsSkiFragment;
import com.pelvafen.app.ui.fragments.RewardDialog;
import com.pelvafen.app.ui.fragments.RewardFragment;
import com.pelvafen.app.ui.fragments.RewardsBrowseFragment;
import com.pelvafen.app.ui.fragments.RewardsFragment;
import com.pelvafen.app.ui.fragments.SelectClubFragment;
import com.pelvafen.app.ui.fragments.SelectStoreFragment;
import com.pelvafen.app.ui.fragments.SettingsFragment;
import com.pelvafen.app.ui.fragments.StatesFragment;
import com.pelvafen.app.ui.fragments.TransactionsFragment;
import com.pelvafen.app.ui.fragments.TutorialFragment;
import com.pelvafen.app.ui.fragments.TwoButtonsDialog;
import com.pelvafen.app.ui.fragments.UsersFragment;
import com.pelvafen.app.ui.fragments.VoucherRedeemDialog;
import com.pelvafen.app.ui.fragments.VoucherViewFragment;
import com.pelvafen.app.ui.fragments.WahooPointsFragment;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The class holds no fields and every member is static. Callers pass either a ClubScreen or a
 * FragmentActivity, and several methods cast the ClubScreen to FragmentActivity, so a ClubScreen
 * that is not one fails there with ClassCastException.
 */
public class ScreenNavigator {
   /**
    * Uses add instead of replace, so whatever already sits in the global container stays
    * underneath. Back pops the "Game" entry and removes only this fragment.
    * commitAllowingStateLoss lets the call go through even after the activity has saved its state,
    * but then the step is not part of that saved state.
    */
   public static void showGameFragment(ClubScreen screen) {
      // Reports one page view to Flurry analytics before the transaction is built; most show
      // methods begin with this call.
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, new GameFragment(), "Game");
      transaction.addToBackStack("Game");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The back-stack name stays "MessageBoard" for every conversation, while the tag changes per
    * conversation, so a tag lookup can tell two open boards apart but the back-stack name cannot.
    */
   public static void showMessageBoard(ClubScreen screen, String type, Companion conv) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      // The tag is the localized message-board label with the conversation id appended. For
      // example, id 42 gives the label followed by "42", and a null conv gives the bare label.
      transaction.add(R.id.global_panel_container, MessageBoardFragment.getInstance(type, conv),
                      screen.getString(R.string.message_board_label) + (conv != null ? conv.id : ""));
      transaction.addToBackStack("MessageBoard");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * replace first removes every fragment currently added to the main container and then adds the
    * new one. Because the transaction is on the back stack, Back re-adds the removed fragments.
    */
   public static void showTransactions(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new TransactionsFragment(), "Transactions");
      transaction.addToBackStack("Transactions");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Returns the new fragment so the caller can keep or configure it. The commit only queues the
    * transaction, so the fragment is not attached yet when this returns. The selected list goes
    * through the fragment's factory.
    */
   public static AddressBookFragment showAddressBook(ClubScreen screen, List<User> selected) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      AddressBookFragment fragment = AddressBookFragment.getInstance(selected);
      transaction.add(R.id.global_panel_container, fragment, "AddressBook");
      transaction.addToBackStack("AddressBook");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return  fragment;
   }

   /**
    * Unlike showAddressBook, this uses replace in the global container, so any overlay already in
    * that container is taken out until Back restores it.
    */
   public static FBFriendsListFragment showFacebookFriends(ClubScreen screen, List<User> selected) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      FBFriendsListFragment fragment = FBFriendsListFragment.getInstance(selected);
      transaction.replace(R.id.global_panel_container, fragment, "Facebook Friends");
      transaction.addToBackStack("Facebook Friends");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return fragment;
   }

   /**
    * Activity here is the app's model class from com.pelvafen.app.model, not the Android Activity.
    * The factory takes club before activity, the reverse of this method's parameter order, and
    * gets a fixed true as its fourth argument.
    */
   public static LocalFriendsFragment showLocalFriends(ClubScreen screen, Activity activity, Club club, List<User> selected) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      LocalFriendsFragment fragment = LocalFriendsFragment.getInstance(club, activity, selected, true);
      transaction.replace(R.id.global_panel_container, fragment, "Local Friends");
      transaction.addToBackStack("Local Friends");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return fragment;
   }

   /**
    * Builds the fragment through its constructor instead of a factory and passes both lists
    * straight in. The fragment is returned uncommitted-yet in the same way as the other returning
    * helpers.
    */
   public static FriendsSelectorFragment showFriendsSelector(ClubScreen screen, ArrayList<User> selected, ArrayList<User> all) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      FriendsSelectorFragment fragment = new FriendsSelectorFragment(selected, all);
      transaction.replace(R.id.global_panel_container, fragment, "Friends Selector");
      transaction.addToBackStack("Friends Selector");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return fragment;
   }

   /**
    * The event goes to the fragment's constructor, and the screen replaces the main container
    * under the tag and back-stack name "RSVP".
    */
   public static void showRsvp(ClubScreen screen, Event event) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new EventRSVPFragment(event), "RSVP");
      transaction.addToBackStack("RSVP");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The same as showRsvp, but the fragment is created through newInstance instead of a
    * constructor.
    */
   public static void showWhosGoing(ClubScreen screen, Event event) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, EventWhosGoingFragment.newInstance(event), "WhosGoing");
      transaction.addToBackStack("WhosGoing");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * topShops goes to the constructor. showMerchantsForState uses the same tag and back-stack
    * name, so getTopBackStackName cannot tell the two apart.
    */
   public static MerchantsFragment showMerchants(ClubScreen screen, boolean topShops) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      MerchantsFragment frgment = new MerchantsFragment(topShops);
      transaction.replace(R.id.main_panel_container, frgment, "Merchants");
      transaction.addToBackStack("Merchants");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return frgment;
   }

   /**
    * state may be null. startOrderFlow passes null when location use is allowed and the chosen
    * state otherwise. The returned chooser has no listener yet, and every caller in this class
    * sets one right after this returns.
    */
   public static com.pelvafen.app.ui.fragments.ChooseOrderLocation showOrderLocationChooser(ClubScreen screen, boolean topShops, String state) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      com.pelvafen.app.ui.fragments.ChooseOrderLocation frgment = com.pelvafen.app.ui.fragments.ChooseOrderLocation.getInstance(topShops, state);
      transaction.replace(R.id.main_panel_container, frgment, "OrderLocationsChooser");
      transaction.addToBackStack("OrderLocationsChooser");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return frgment;
   }

   /**
    * The same as showMerchants but with a state passed to the two-argument constructor. It shares
    * the "Merchants" tag and back-stack name.
    */
   public static MerchantsFragment showMerchantsForState(ClubScreen screen, boolean topShops, String state) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      MerchantsFragment frgment = new MerchantsFragment(topShops, state);
      transaction.replace(R.id.main_panel_container, frgment, "Merchants");
      transaction.addToBackStack("Merchants");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return frgment;
   }

   /**
    * The fragment tag is "States" but the back-stack entry is named "Merchants", so
    * getTopBackStackName reports "Merchants" while this screen is on top. The fragment is returned
    * so order-flow callers can attach their state listener.
    */
   public static StatesFragment showStates(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      StatesFragment frgment = new StatesFragment();
      transaction.replace(R.id.main_panel_container, frgment, "States");
      transaction.addToBackStack("Merchants");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return frgment;
   }

   /**
    * Opens the voucher screen from a voucher object. showVoucherById builds the same screen from a
    * numeric id, and both use the tag "Voucher".
    */
   public static void showVoucher(ClubScreen screen, Voucher voucher) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new VoucherViewFragment(voucher), "Voucher");
      transaction.addToBackStack("Voucher");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The id goes to the int constructor of the same fragment class. Both voucher variants produce
    * identical tag and back-stack strings.
    */
   public static void showVoucherById(ClubScreen screen, int id) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new VoucherViewFragment(id), "Voucher");
      transaction.addToBackStack("Voucher");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Placed with add into the global container and pushed on the back stack like a screen, not
    * shown through a DialogFragment show call, so Back removes it by popping the "VoucherRedeem"
    * entry.
    */
   public static void showVoucherRedeemDialog(ClubScreen screen, Voucher voucher) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, VoucherRedeemDialog.newInstance(voucher), "VoucherRedeem");
      transaction.addToBackStack("VoucherRedeem");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Added over the current content of the global container. Back pops the "Email Verify" entry,
    * which takes this fragment away again.
    */
   public static void showEmailVerify(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, new EmailVerifyDialog(), "Email Verify");
      transaction.addToBackStack("Email Verify");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Shown through show(manager, tag). That runs its own transaction under the tag "QRCode" with
    * no back-stack entry, and isQRCodeShowing and dismissQRCodeDialogs match on that tag. Title
    * and info text come from string resources. Nothing here checks for a QR dialog already
    * showing, so callers that want only one can ask isQRCodeShowing first.
    */
   public static void showQRCodeDialog(ClubScreen screen, String qrCode) {
      com.flurry.android.FlurryAgent.onPageView();
      QRCodeDialog dialog = QRCodeDialog.getInstance(screen.getString(R.string.my_wahoo_code_label),
                      screen.getString(R.string.checkin_each_time), qrCode);
      dialog.show(screen.getSupportFragmentManager(), "QRCode");
   }

   /**
    * The same as showQRCodeDialog, but the caller supplies the title and info text instead of the
    * string resources.
    */
   public static void showQRCodeDialogWithText(ClubScreen screen, String title, String infoText, String qrCode) {
      com.flurry.android.FlurryAgent.onPageView();
      QRCodeDialog dialog = QRCodeDialog.getInstance(title, infoText, qrCode);
      dialog.show(screen.getSupportFragmentManager(), "QRCode");
   }

   /**
    * forSlides is passed through to the four-argument factory. The dialog keeps the shared
    * "QRCode" tag, so the QR helpers still find it.
    */
   public static void showQRCodeDialogWithOption(ClubScreen screen, String title, String infoText, String qrCode, boolean forSlides) {
      com.flurry.android.FlurryAgent.onPageView();
      QRCodeDialog dialog = QRCodeDialog.getInstance(title, infoText, qrCode, forSlides);
      dialog.show(screen.getSupportFragmentManager(), "QRCode");
   }

   /**
    * The fragment is tagged "Welcome" but the back-stack entry is named "FirstRunWelcome", so a
    * tag lookup and getTopBackStackName need different strings.
    */
   public static void showFirstRunWelcome(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, new FirstRunWelcomeDialog(), "Welcome");
      transaction.addToBackStack("FirstRunWelcome");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Added on top of the global container like the welcome screen. Here the tag and the back-stack
    * name are the same string.
    */
   public static void showNewRewardsHelp(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, new FirstRunRewardsUpdateDialog(), "NewRewardsHelp");
      transaction.addToBackStack("NewRewardsHelp");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Replaces the main container with a new drinks list. Back restores the screen that was there
    * before.
    */
   public static void showDrinks(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new DrinksFragment(), "Drinks");
      transaction.addToBackStack("Drinks");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Branches on the stored location preference, reading it again in each else-if, so up to three
    * reads happen. A stored value other than -1, 0 or 1 shows no screen at all, even though the
    * page view has already been reported.
    */
   public static void startOrderFlow(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      // -1: not asked yet, 1: location use allowed, 0: declined
      if (AppPrefs.getAllowUseGpsPos(screen) == -1) {
         // The prompt stores the user's answer itself and then opens the matching screens, so this
         // branch does nothing more here.
         showLocationPermissionDialog(screen);
      }
      else if (AppPrefs.getAllowUseGpsPos(screen) == 1) {
         // Passes topShops false and a null state. The setters below run after the commit has been
         // queued but, on the main thread, before the queued transaction executes, so they reach
         // the fragment before it starts.
         com.pelvafen.app.ui.fragments.ChooseOrderLocation locationsChooser = showOrderLocationChooser(screen, false, null);
         // This branch hides the checkbox and turns on the warning. The chooser opened from the
         // permission dialog sets neither and keeps the fragment's defaults.
         locationsChooser.setShowCheckBox(false);
         locationsChooser.setShowWarning(true);
         // Picking a location hands the decision to startMobileOrder, which opens the meal screen
         // or shows a toast.
         locationsChooser.setLocationSelectedListener(new ChooseOrderLocation.LocationSelectedListener() {
            @Override
            public void onLocationSelected(Location selected) {
               startMobileOrder(screen, selected);
            }
         });
      }
      else if (AppPrefs.getAllowUseGpsPos(screen) == 0) {
         // Location use was declined, so the user picks a state first. Both open-only settings are
         // turned off on the states screen before its listener is attached.
         StatesFragment statesFragment = showStates(screen);
         statesFragment.setShowOpenOnly(false);
         statesFragment.setShowOpenOnlyPanel(false);
         statesFragment.setOnStateSelectedListener(new StatesFragment.OnStateSelectedListener() {
            @Override
            public void onStateSelected(String state) {
               // Each state pick pushes a new chooser for that state on top of the states screen,
               // so Back returns to the state list.
               com.pelvafen.app.ui.fragments.ChooseOrderLocation locationsChooser = showOrderLocationChooser(screen, false, state);
               locationsChooser.setShowCheckBox(false);
               locationsChooser.setShowWarning(true);
               locationsChooser.setLocationSelectedListener(new ChooseOrderLocation.LocationSelectedListener() {
                  @Override
                  public void onLocationSelected(Location selected) {
                     startMobileOrder(screen, selected);
                  }
               });
            }
         });
      }
   }

   /**
    * Reports no page view itself; showMyMeal does that on the open path. selected must be non-null
    * because its fields are read at once. An open location opens the meal screen. A closed one
    * with non-empty menu_hours gets a toast naming the hours. A null or empty menu_hours falls to
    * the generic toast.
    */
   public static void startMobileOrder(ClubScreen screen, Location selected) {
      if (selected.isOpened)
         ScreenNavigator.showMyMeal(screen, selected);
      else if (selected.menu_hours != null && selected.menu_hours.length() > 0) {
         // Only the hours message is wrapped. An exception thrown while building or showing it is
         // logged through Logger, and the flow ends without a toast.
         try {
            // For example, a menu_hours of "11:00-15:00" produces "You can only place a mobile
            // order from 11:00-15:00. Please come back between that time to place an order."
            screen.showToastMessage("You can only place a mobile order from " + selected.menu_hours +
                    ". Please come back between that time to place an order.");
         }
         catch (Exception exe) {
            Logger.logException(exe);
         }
      }
      else
         screen.showToastMessage("You can only place a mobile order when store will be open. " +
                                        "Please come back between that time to place an order.");
   }

   /**
    * Works like startMobileOrder, but for an open location it queues two transactions. The meal
    * screen goes first, then the menu page, and both replace the main container, so the menu ends
    * up on top and Back returns to the meal screen.
    */
   public static void startMobileOrderWithMenu(ClubScreen screen, Location selected) {
      if (selected.isOpened) {
         // The order matters: the meal screen must be queued first so it sits below the menu page.
         // If selected.club is null, showMenuPage returns early and only the meal screen appears.
         ScreenNavigator.showMyMeal(screen, selected);
         ScreenNavigator.showMenuPage(screen, selected);
      }
      else if (selected.menu_hours != null && selected.menu_hours.length() > 0) {
         // The same guard as in startMobileOrder. A failure while showing the hours message is
         // logged and not rethrown.
         try {
            screen.showToastMessage("You can only place a mobile order from " + selected.menu_hours +
                                            ". Please come back between that time to place an order.");
         }
         catch (Exception exe) {
            Logger.logException(exe);
         }
      }
      else
         screen.showToastMessage("You can only place a mobile order when store will be open. " +
                                         "Please come back between that time to place an order.");
   }

   /**
    * Replaces the main container under "My Rewards". The browse screen below uses its own name, so
    * the two are told apart in the back stack.
    */
   public static void showMyRewards(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new RewardsFragment(), "My Rewards");
      transaction.addToBackStack("My Rewards");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The same pattern as showMyRewards, for the rewards browsing screen.
    */
   public static void showBrowseRewards(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new RewardsBrowseFragment(), "Browse Rewards");
      transaction.addToBackStack("Browse Rewards");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * In one transaction, this removes the topmost visible fragment from whichever container holds
    * it and replaces the global container with the drinks menu for the given user. The whole
    * transaction is on the back stack, so Back brings the removed fragment back as well.
    */
   public static void showBuyDrink(ClubScreen screen, User selected) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      DrinksMenuFragment dnkFragment = new DrinksMenuFragment(selected);
      // Looks only at fragments already executed. A transaction still queued from an earlier call
      // is not seen yet. The cast requires the ClubScreen to be a FragmentActivity.
      Fragment visible = findVisibleFragment((FragmentActivity) screen);
      if (visible != null)
         transaction.remove(visible);
      transaction.replace(R.id.global_panel_container, dnkFragment, "Buy drink");
      transaction.addToBackStack("Buy drink");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Takes a plain FragmentActivity, so the cancel handler of the location prompt can call it.
    * Home is pushed like any other screen, so Back from it returns to the previous entry.
    */
   public static void showHome(FragmentActivity fragActivity) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new HomeFragment(), "Home");
      transaction.addToBackStack("Home");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Opens the messages list in the main container under the tag and back-stack name "Messages".
    */
   public static void showMessages(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new MessagesFragment(), "Messages");
      transaction.addToBackStack("Messages");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The club goes to the constructor. Any earlier main-container screen comes back with Back.
    */
   public static void showContests(ClubScreen screen, Club club) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ContestsFragment(club), "Contests");
      transaction.addToBackStack("Contests");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The contest and the photo objects both go to the constructor.
    */
   public static void showContestPhoto(ClubScreen screen, GameContest contest, Photo photo) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ContestPhotoScreen(contest, photo), "Contest Photo");
      transaction.addToBackStack("Contest Photo");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds the same photo screen from two ids instead of objects, under the same "Contest Photo"
    * tag.
    */
   public static void showContestPhotoById(ClubScreen screen, int contestId, int contestPhotoId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ContestPhotoScreen(contestId, contestPhotoId), "Contest Photo");
      transaction.addToBackStack("Contest Photo");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Adds the gotoEdit flag as a third constructor argument. The tag and back-stack name match the
    * other two photo variants.
    */
   public static void showContestPhotoByIdWithFlag(ClubScreen screen, int contestId, int contestPhotoId, boolean gotoEdit) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ContestPhotoScreen(contestId, contestPhotoId, gotoEdit), "Contest Photo");
      transaction.addToBackStack("Contest Photo");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds the contest screen from a contest object.
    */
   public static void showContest(ClubScreen screen, GameContest contest) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ContestFragment(contest), "Contest");
      transaction.addToBackStack("Contest");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds the same contest screen from a contest id and a game id. Both contest variants share
    * the "Contest" name.
    */
   public static void showContestById(ClubScreen screen, int id, int gameId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ContestFragment(id, gameId), "Contest");
      transaction.addToBackStack("Contest");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The conditional passes club unchanged in both of its arms, so a null club reaches the
    * constructor as null.
    */
   public static void showEvents(ClubScreen screen, Club club) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new EventsFragment(club == null ? null : club), "Events");
      transaction.addToBackStack("Events");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * reportUrl, title and pointsOnly are handed to the fragment's factory in that order. The
    * screen uses a fixed tag, so only one such entry can be told apart by name.
    */
   public static void showSurfReport(ClubScreen screen, String reportUrl, String title, boolean pointsOnly) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ReportsFragment.getInstance(reportUrl, title, pointsOnly), "Wahoo's Surf Report");
      transaction.addToBackStack("Wahoo's Surf Report");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The parameter vicheleId goes to the factory as given, in second position.
    */
   public static void showReportStates(ClubScreen screen, String reportUrl, int vicheleId, String title, String lang) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ReportStatesFragment.getInstance(reportUrl, vicheleId, title, lang), "Wahoo's Reports States");
      transaction.addToBackStack("Wahoo's Reports States");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * title, url and offset go to the ski list factory. The tag is fixed, unlike the per-report ski
    * screens below.
    */
   public static void showSkiReport(ClubScreen screen, String title, String url, int offset) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ReportsSkiFragment.getInstance(title, url, offset), "Wahoo's Ski Report");
      transaction.addToBackStack("Wahoo's Ski Report");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The tag and back-stack name join "Ski Report" and report.title with no separator. For
    * example, title "Summit" gives "Ski ReportSummit". report must be non-null because its title
    * is read.
    */
   public static void showSkiReportFor(ClubScreen screen, Report report) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ReportSkiFragment.getInstance(report), "Ski Report" +report.title);
      transaction.addToBackStack("Ski Report" +report.title);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The tag and the back-stack name differ. With region "north" and resort "peak", the tag is
    * "Ski Report_north_peak" and the back-stack name is "Ski ReportSki Report_north_peak".
    */
   public static void showSkiReportByRegion(ClubScreen screen, String region, String resort) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ReportSkiFragment.getInstance(region, resort), "Ski Report_" + region + "_" + resort);
      transaction.addToBackStack("Ski Report" + "Ski Report_" + region + "_" + resort);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same naming pattern as showSkiReportFor with the prefix "Report". For example, title "Tide"
    * gives "ReportTide".
    */
   public static void showReport(ClubScreen screen, Report report) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ReportFragment.getInstance(report), "Report" +report.title);
      transaction.addToBackStack("Report" +report.title);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The tag is "Reward" followed by the voucher id. For example, id 15 gives "Reward15".
    * showRewardById with 15 produces the same string, so both entry points share the name for one
    * voucher.
    */
   public static void showReward(FragmentActivity fragActivity, Voucher voucher) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, RewardFragment.getInstance(voucher), "Reward" +voucher.id);
      transaction.addToBackStack("Reward" +voucher.id);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds the reward screen from an id alone, through the int factory.
    */
   public static void showRewardById(FragmentActivity fragActivity, int voucherId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, RewardFragment.getInstance(voucherId), "Reward" +voucherId);
      transaction.addToBackStack("Reward" +voucherId);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Passes 0 as the factory's first argument and the event id as the second, the same pair that
    * showRewardDialog uses. The name is "RewardPageByEvent" followed by the id.
    */
   public static void showRewardByEvent(ClubScreen screen, int eventId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, RewardFragment.getInstance(0, eventId), "RewardPageByEvent" + eventId);
      transaction.addToBackStack("RewardPageByEvent" + eventId);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Shown through show(manager, tag), so it gets no back-stack entry and getTopBackStackName does
    * not see it. The tag is "RewardDialog" plus the event id, the same prefix the voucher variants
    * use, so equal event and voucher numbers give equal tags.
    */
   public static void showRewardDialog(ClubScreen screen, int eventId) {
      com.flurry.android.FlurryAgent.onPageView();
      RewardDialog dialog = RewardDialog.getInstance(0, eventId);
      dialog.show(screen.getSupportFragmentManager(), "RewardDialog" + eventId);
   }

   /**
    * Added over the global container with a fixed "FiveBucks" tag and name.
    */
   public static void showFiveBucks(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, new FiveBucksDialog(), "FiveBucks");
      transaction.addToBackStack("FiveBucks");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Added over the global container. Back removes it by popping "PromoCodeDialog".
    */
   public static void showPromoCode(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, new PromoCodeDialog(), "PromoCodeDialog");
      transaction.addToBackStack("PromoCodeDialog");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Takes a plain FragmentActivity and shows the dialog for a voucher id without a back-stack
    * entry.
    */
   public static void showRewardDialogById(FragmentActivity fragActivity, int voucherId) {
      com.flurry.android.FlurryAgent.onPageView();
      RewardDialog dialog = RewardDialog.getInstance(voucherId);
      dialog.show(fragActivity.getSupportFragmentManager(), "RewardDialog" + voucherId);
   }

   /**
    * Reads voucher.id for the tag, so voucher must be non-null.
    */
   public static void showRewardDialogForVoucher(ClubScreen screen, Voucher voucher) {
      com.flurry.android.FlurryAgent.onPageView();
      RewardDialog dialog = RewardDialog.getInstance(voucher);
      dialog.show(screen.getSupportFragmentManager(), "RewardDialog" + voucher.id);
   }

   /**
    * Unlike the RewardDialog helpers, this one goes through a transaction with add and a
    * back-stack entry. Tag and name both carry the voucher id.
    */
   public static void showClaimReward(ClubScreen screen, Voucher voucher) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, ClaimRewardDialog.getInstance(voucher), "ClaimRewardDialog" + voucher.id);
      transaction.addToBackStack("ClaimRewardDialog" +voucher.id);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Removes the topmost visible fragment and replaces the global container in one back-stack
    * step, as showBuyDrink does. The fourth factory argument is fixed to true.
    */
   public static void showEditEvent(ClubScreen screen, Event event, Club club, GameSchedule schedule) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      EventEditFragment eventFragment = EventEditFragment.getInstance(event, club, schedule, true);
      Fragment found = findVisibleFragment((FragmentActivity) screen);
      if (found != null)
         transaction.remove(found);
      transaction.replace(R.id.global_panel_container, eventFragment, "EditEvent");
      transaction.addToBackStack("EditEvent");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }
   /**
    * Builds the same fragment class from an id, but places it in the main container with replace
    * instead of over the global one.
    */
   public static void showEventById(ClubScreen screen, int eventId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, EventEditFragment.getInstance(eventId), "Event");
      transaction.addToBackStack("Event");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The club and event variants share the "InviteViaMail" name. The type string is passed to the
    * factory beside the club.
    */
   public static void showInviteViaMailForClub(ClubScreen screen, Club club, String type) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, InviteViaMailFragment.getInstance(club, type), "InviteViaMail");
      transaction.addToBackStack("InviteViaMail");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same as the club variant but with an event, still in the global container.
    */
   public static void showInviteViaMailForEvent(ClubScreen screen, Event event, String type) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, InviteViaMailFragment.getInstance(event, type), "InviteViaMail");
      transaction.addToBackStack("InviteViaMail");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Added, not replaced, so the screen underneath in the global container stays.
    */
   public static void showInviteMore(ClubScreen screen, Event event) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, new InviteEventMoreDialog(event), "InviteMore");
      transaction.addToBackStack("InviteMore");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Delegates with isLocal set to true.
    */
   public static void showInviteFriends(ClubScreen screen, String tag, Club selected) {
      showInviteFriendsWithLocal(screen, tag, selected, true);
   }

   /**
    * The fragment tag is fixed at "InviteFriends", but the back-stack name is the caller's tag,
    * which is what getTopBackStackName returns. The flag is set before the commit is queued. The
    * visible-fragment removal works as in showBuyDrink.
    */
   public static void showInviteFriendsWithLocal(ClubScreen screen, String tag, Club selected, boolean isLocal) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      InviteFriendsFragment inviteFragment = InviteFriendsFragment.getInstance(selected);
      inviteFragment.setShowLocalFriendsInvite(isLocal);
      Fragment found = findVisibleFragment((FragmentActivity) screen);
      if (found != null)
         transaction.remove(found);
      transaction.replace(R.id.global_panel_container, inviteFragment, "InviteFriends");
      transaction.addToBackStack(tag);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The listener goes in through the factory, not a setter. The fragment is added on top of the
    * global container.
    */
   public static void showInviteFriendsSelector(ClubScreen screen, Club selected,
                                                InviteFriendsSelectorFragment.OnFriendsSelectedListener listener) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      InviteFriendsSelectorFragment inviteFragment = InviteFriendsSelectorFragment.getInstance(selected, listener);
      transaction.add(R.id.global_panel_container, inviteFragment, "InviteFriendsSelector");
      transaction.addToBackStack("InviteFriendsSelector");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The listener is set before the commit is queued. The fragment is returned to the caller.
    */
   public static GetInviteFriendsFragment showGetInviteFriends(ClubScreen screen, com.pelvafen.app.ui.fragments.GetInviteFriendsFragment.onUsersSelectedListener listener) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      GetInviteFriendsFragment usersFragment = new GetInviteFriendsFragment();
      usersFragment.setOnUsersSelectedListener(listener);
      transaction.replace(R.id.global_panel_container, usersFragment, "GetInvitedFriends");
      transaction.addToBackStack("GetInvitedFriends");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return usersFragment;
   }

   /**
    * Sets no transition, so this switch runs without the open animation the other helpers use. The
    * back-stack name comes from the caller. Activity is the app's model class.
    */
   public static void showGameInviteFriends(ClubScreen screen, String tag, Activity selected) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, InviteFriendsFragment.getInstance(selected), "GameInviteFriends");
      transaction.addToBackStack(tag);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Uses the tag and back-stack name "Profile". showProfile uses whatever tag its caller
    * supplies.
    */
   public static void showProfileComplete(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ProfileCompleteFragment(), "Profile");
      transaction.addToBackStack("Profile");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The target of startMobileOrder and startMobileOrderWithMenu for an open location. loc goes to
    * the factory.
    */
   public static void showMyMeal(ClubScreen screen, Location loc) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MyMealFragment.getInstance(loc), "MyMeal");
      transaction.addToBackStack("MyMeal");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The selected user goes to the factory. The screen replaces the main container under "Wahoo
    * Points".
    */
   public static void showWahooPoints(ClubScreen screen, User selected) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, WahooPointsFragment.getInstance(selected), "Wahoo Points");
      transaction.addToBackStack("Wahoo Points");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Reports no page view, unlike most helpers. The caller's tag serves as both the fragment tag
    * and the back-stack name.
    */
   public static void showProfile(ClubScreen screen, User selected, String tag) {
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ProfileFragment.getInstance(selected), tag);
      transaction.addToBackStack(tag);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Reports no page view. Uses add, so the image overlays the global container. The url is part
    * of the tag and name, so each image has its own entry.
    */
   public static void showImageView(ClubScreen screen, String url) {
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, new ImageViewFragment(url), "ImageView" + url);
      transaction.addToBackStack("ImageView" + url);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Reports no page view. forceShowJoysticks goes through to the factory.
    */
   public static void showEditProfile(ClubScreen screen, User selected, boolean forceShowJoysticks) {
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ProfileEditFragment.getInstance(selected, forceShowJoysticks), "Edit Profile");
      transaction.addToBackStack("Edit Profile");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * A null club returns before the page view, so nothing is reported or shown. The tag is "Club "
    * plus the name. For example, "Harbor" gives "Club Harbor".
    */
   public static void showClub(FragmentActivity fragActivity, Club selected) {
      if (selected == null) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ClubFragment.getInstance(selected), "Club " + selected
              .name);
      transaction.addToBackStack("Club " + selected.name);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Shows the settings fragment for editing. Its names start with "ClubEdit " and carry the club
    * name.
    */
   public static void showClubEdit(ClubScreen screen, Club selected) {
      if (selected == null) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ClubEditSettingsFragment.getInstance(selected), "ClubEdit " + selected
              .name);
      transaction.addToBackStack("ClubEdit " + selected.name);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same tag and name as showClub, but in the global container and with true as the factory's
    * second argument.
    */
   public static void showClubOverlay(FragmentActivity fragActivity, Club selected) {
      if (selected == null) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, ClubFragment.getInstance(selected, true), "Club " + selected.name);
      transaction.addToBackStack("Club " + selected.name);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The null guard makes the call do nothing when there is no club.
    */
   public static void showClubJoinSuccess(ClubScreen screen, Club selected) {
      if (selected == null) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, ClubJoinSuccessDialog.getInstance(selected), "ClubJoinSuccess");
      transaction.addToBackStack("ClubJoinSuccess");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same dialog class, built from a Location, under the same "ClubJoinSuccess" name.
    */
   public static void showClubJoinSuccessForLocation(ClubScreen screen, Location selected) {
      if (selected == null) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, ClubJoinSuccessDialog.getInstance(selected), "ClubJoinSuccess");
      transaction.addToBackStack("ClubJoinSuccess");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The null guard runs before the page view, as in the other join-success helpers.
    */
   public static void showSocialClubJoinSuccess(ClubScreen screen, Club selected) {
      if (selected == null) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, ClubSocialJoinSuccessDialog.getInstance(selected), "SocialClubJoinSuccess");
      transaction.addToBackStack("SocialClubJoinSuccess");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * isStoresOnly goes to the factory.
    */
   public static void showClubs(ClubScreen screen, boolean isStoresOnly) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ClubsFragment.getInstance(isStoresOnly), "Clubs");
      transaction.addToBackStack("Clubs");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Returns the search fragment after its replace is queued in the global container.
    */
   public static ClubsSocialSearchFragment showSearchSocialClubs(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      ClubsSocialSearchFragment clubsFragment = new ClubsSocialSearchFragment();
      transaction.replace(R.id.global_panel_container, clubsFragment, "SearchSocialClubs");
      transaction.addToBackStack("SearchSocialClubs");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return clubsFragment;
   }

   /**
    * The invitation goes to the fragment's constructor.
    */
   public static void showJoinInvitedClub(ClubScreen screen, Invited invited) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, new ClubJoinInvitedFragment(invited), "JoinInvitedClub");
      transaction.addToBackStack("JoinInvitedClub");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Uses the defaults of a new SelectStoreFragment, with no firstLaunch setter call.
    */
   public static void showSelectStore(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, new SelectStoreFragment(), "SelectStore");
      transaction.addToBackStack("SelectStore");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same fragment and name as showSelectStore, but with firstLaunch set before the commit.
    */
   public static void showSelectStoreFirstLaunch(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      SelectStoreFragment storeFragment = new SelectStoreFragment();
      storeFragment.setFirstLaunch(true);
      transaction.replace(R.id.global_panel_container, storeFragment, "SelectStore");
      transaction.addToBackStack("SelectStore");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The name follows the flag. true gives "SelectStore", the same as showSelectStoreFirstLaunch,
    * and false gives "SelectStoreClub".
    */
   public static void showSelectStoreOrClub(ClubScreen screen, boolean firstLaunch) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      SelectStoreFragment storeFragment = new SelectStoreFragment();
      storeFragment.setFirstLaunch(firstLaunch);
      transaction.replace(R.id.global_panel_container, storeFragment, firstLaunch ? "SelectStore" : "SelectStoreClub");
      transaction.addToBackStack(firstLaunch ? "SelectStore" : "SelectStoreClub");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same fragment with firstLaunch false, under the separate name "AddStore".
    */
   public static void showAddStore(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      SelectStoreFragment storeFragment = new SelectStoreFragment();
      storeFragment.setFirstLaunch(false);
      transaction.replace(R.id.global_panel_container, storeFragment, "AddStore");
      transaction.addToBackStack("AddStore");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The listener goes through the constructor, and the fragment is returned.
    */
   public static SelectClubFragment showSelectClub(ClubScreen screen, SelectClubFragment.OnClubsSelectedListener listener) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      SelectClubFragment storeFragment = new SelectClubFragment(listener);
      transaction.replace(R.id.global_panel_container, storeFragment, "SelectClub");
      transaction.addToBackStack("SelectClub");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return storeFragment;
   }

   /**
    * The factory takes the category id first and the location id second.
    */
   public static void showMenu(FragmentActivity fragActivity, int definedCategoryId, int locationId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuFragment.getInstance(definedCategoryId, locationId), "Menu Sub Page");
      transaction.addToBackStack("Menu Sub Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds the options screen from a menu item id. The slideUp flag goes to the factory.
    */
   public static void showMenuItemOptions(FragmentActivity fragActivity, int menuItemId, int locationId, boolean slideUp) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuItemOptionsFragment.getInstance(menuItemId, locationId, slideUp), "Menu Item Options");
      transaction.addToBackStack("Menu Item Options");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same as showMenuItemOptions but from a MenuItem object, under the same name.
    */
   public static void showMenuItemOptionsFor(FragmentActivity fragActivity, MenuItem menuItem, int locationId, boolean slideUp) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuItemOptionsFragment.getInstance(menuItem, locationId, slideUp), "Menu Item Options");
      transaction.addToBackStack("Menu Item Options");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Returns without a page view when the location has no club. The club id is narrowed to int for
    * the one-argument factory.
    */
   public static void showMenuPage(ClubScreen screen, Location selected) {
      if (selected.club == null) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuFragment.getInstance((int) selected.club.id), "Menu Page");
      transaction.addToBackStack("Menu Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The argument order is locationId then categoryId, the reverse of showMenu's, so check the
    * order when calling.
    */
   public static void showMenuItems(FragmentActivity fragActivity, int locationId, int categoryId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuItemsFragment.getInstance(locationId, categoryId), "Menu Items Page");
      transaction.addToBackStack("Menu Items Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The location id goes to the factory.
    */
   public static void showMealsPage(ClubScreen screen, int locationId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuMealsFragment.getInstance(locationId), "Meals Page");
      transaction.addToBackStack("Meals Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The order object goes to the factory. The screen replaces the main container.
    */
   public static void showMenuOrder(FragmentActivity fragActivity, MenuOrder menuOrder) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuOrderFragment.getInstance(menuOrder), "Menu Order Page");
      transaction.addToBackStack("Menu Order Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Returns the card payment fragment after queuing it with the order and the authorization data.
    */
   public static MenuOrderCardPayFragment showCardPay(ClubScreen screen, MenuOrder menuOrder, AuthorizeInfo authorizeInfo) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      MenuOrderCardPayFragment fragment = MenuOrderCardPayFragment.getInstance(menuOrder, authorizeInfo);
      transaction.replace(R.id.main_panel_container, fragment, "credit card select");
      transaction.addToBackStack("credit card select");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return fragment;
   }

   /**
    * menuId goes to the confirmation factory.
    */
   public static void showOrderConfirmation(ClubScreen screen, int menuId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuOrderConfirmationFragment.getInstance(menuId), "Order confirmation");
      transaction.addToBackStack("Order confirmation");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * page goes to the past-orders factory.
    */
   public static void showPastOrders(ClubScreen screen, int page) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuPastOrders.getInstance(page), "Menu Past Orders");
      transaction.addToBackStack("Menu Past Orders");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds the single past-order screen from an order id.
    */
   public static void showPastOrder(ClubScreen screen, int orderId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, MenuPastOrder.getInstance(orderId), "Menu Past Order");
      transaction.addToBackStack("Menu Past Order");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The tag "Clubs" is the same one showClubs uses, but the back-stack entry is "Join Club".
    */
   public static void showJoinClub(ClubScreen screen, Location selectedLoc) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ClubJoinFragment(selectedLoc), "Clubs");
      transaction.addToBackStack("Join Club");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Ids of zero or less are ignored. The name is "Club Id " plus the id. For example, 7 gives
    * "Club Id 7".
    */
   public static void showClubById(FragmentActivity fragActivity, int id) {
      if (id <= 0) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ClubFragment.getInstance(id), "Club Id " + id);
      transaction.addToBackStack("Club Id " + id);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same guard and the same "Club Id " naming as showClubById, but with a different fragment
    * class, so either screen may sit under that name.
    */
   public static void showSocialClubById(FragmentActivity fragActivity, int id) {
      if (id <= 0) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, ClubSocialFragment.getInstance(id), "Club Id " + id);
      transaction.addToBackStack("Club Id " + id);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * A clubId of zero or less shows nothing. Both lists and the id go to the factory, and the
    * screen goes into the global container.
    */
   public static void showAddClubMembers(FragmentActivity fragActivity, ArrayList<User> initial, ArrayList<User> selected, int clubId) {
      if (clubId <= 0) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, ClubSocialInviteFragment.getInstance(initial, selected, clubId), "Add Club Members");
      transaction.addToBackStack("Add Club Members");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * location.id is read for the names, so location must be non-null. The fragment is returned.
    */
   public static LocationDetailsFragment showLocationDetails(FragmentActivity fragActivity, Location location) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      LocationDetailsFragment frag = LocationDetailsFragment.getInstance(location);
      transaction.replace(R.id.main_panel_container, frag, "Location Id " + location.id);
      transaction.addToBackStack("Location Id " + location.id);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return frag;
   }

   /**
    * The join-button flag is set on the fragment before the commit is queued.
    */
   public static void showClubWithJoinButton(FragmentActivity fragActivity, int id, boolean withJoinButton) {
      if (id <= 0) return;
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = fragActivity.getSupportFragmentManager().beginTransaction();
      ClubFragment fragment = ClubFragment.getInstance(id);
      fragment.setShowJoinButton(withJoinButton);
      transaction.replace(R.id.main_panel_container, fragment, "Club Id " + id);
      transaction.addToBackStack("Club Id " + id);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Replaces the main container with the tutorial under the fixed name "Tutorial".
    */
   public static void showTutorial(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new TutorialFragment(), "Tutorial");
      transaction.addToBackStack("Tutorial");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Replaces the main container with the feedback screen.
    */
   public static void showFeedback(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new FeedbackFragment(), "Feedback");
      transaction.addToBackStack("Feedback");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Replaces the main container with a fixed-name screen.
    */
   public static void showPoweredBy(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new PoweredByFragment(), "PoweredBy");
      transaction.addToBackStack("PoweredBy");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * title becomes both the tag and the back-stack name. Join-club buttons and the search panel
    * are turned on before the commit.
    */
   public static void showUsers(ClubScreen screen, String title, ArrayList<User> users, UsersFragment.UserSelectedListener listener) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();

      UsersFragment usersFragment = new UsersFragment(users);
      usersFragment.setUserSelectedListener(listener);
      usersFragment.setShowJoinClubButtons(true);
      usersFragment.setShowSearchPanel(true);
      transaction.replace(R.id.main_panel_container, usersFragment, title);
      transaction.addToBackStack(title);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same as showUsers, plus the local-invite flag.
    */
   public static void showUsersWithLocalInvite(ClubScreen screen, String title, ArrayList<User> users, boolean showInviteLocal, UsersFragment.UserSelectedListener listener) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();

      UsersFragment usersFragment = new UsersFragment(users);
      usersFragment.setUserSelectedListener(listener);
      usersFragment.setShowJoinClubButtons(true);
      usersFragment.setShowSearchPanel(true);
      usersFragment.setShowLocalFriendsInvite(showInviteLocal);
      transaction.replace(R.id.main_panel_container, usersFragment, title);
      transaction.addToBackStack(title);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Uses the three-argument constructor with false and true, calls neither the join nor the
    * search setters, and goes into the global container.
    */
   public static void showUsersInGlobalPanel(ClubScreen screen, String title, ArrayList<User> users, UsersFragment.UserSelectedListener listener) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();

      UsersFragment usersFragment = new UsersFragment(users, false, true);
      usersFragment.setUserSelectedListener(listener);
      transaction.replace(R.id.global_panel_container, usersFragment, title);
      transaction.addToBackStack(title);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds the list from a club instead of a user list, turns on showing the current user, and
    * turns on the search panel.
    */
   public static void showClubUsers(ClubScreen screen, String title, Club club, UsersFragment.UserSelectedListener listener) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();

      UsersFragment usersFragment = new UsersFragment(club);
      usersFragment.setShowSelf(true);
      usersFragment.setUserSelectedListener(listener);
      usersFragment.setShowSearchPanel(true);
      transaction.replace(R.id.main_panel_container, usersFragment, title);
      transaction.addToBackStack(title);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Edit mode passes the club and false, and uses replace. showCreateClub uses the same
    * "EditClub" name.
    */
   public static void showEditClub(ClubScreen screen, Club editedClub) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      ClubEditFragment clubEditFragment = ClubEditFragment.getInstance(editedClub, false);
      transaction.replace(R.id.global_panel_container, clubEditFragment, "EditClub");
      transaction.addToBackStack("EditClub");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Create mode passes null and true, and adds over the global container instead of replacing it.
    */
   public static void showCreateClub(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      ClubEditFragment clubEditFragment = ClubEditFragment.getInstance(null, true);
      transaction.add(R.id.global_panel_container, clubEditFragment, "EditClub");
      transaction.addToBackStack("EditClub");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * A new fragment built with no club. Both create variants use the "CreateSocialClub" name.
    */
   public static void showCreateSocialClub(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      ClubSocialCreateFragment clubEditFragment = new ClubSocialCreateFragment();
      transaction.add(R.id.global_panel_container, clubEditFragment, "CreateSocialClub");
      transaction.addToBackStack("CreateSocialClub");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Same as showCreateSocialClub, but the fragment is built from a club.
    */
   public static void showCreateSocialClubFor(ClubScreen screen, Club club) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      ClubSocialCreateFragment clubEditFragment = ClubSocialCreateFragment.getInstance(club);
      transaction.add(R.id.global_panel_container, clubEditFragment, "CreateSocialClub");
      transaction.addToBackStack("CreateSocialClub");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The organization goes to the factory, and the fragment is added and returned.
    */
   public static OrganizationFragment showCreateOrganization(ClubScreen screen, Organization organization) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      OrganizationFragment organizationFragment = OrganizationFragment.getInstance(organization);
      transaction.add(R.id.global_panel_container, organizationFragment, "CreateOrganization");
      transaction.addToBackStack("CreateOrganization");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
      return organizationFragment;
   }

   /**
    * Replaces the main container with the settings screen.
    */
   public static void showSettings(ClubScreen screen) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new SettingsFragment(), "Settings");
      transaction.addToBackStack("Settings");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }


   /**
    * The tag is "Drink preview" but the back-stack name is "Drink preview Page".
    */
   public static void showDrinkPreview(ClubScreen screen, Drink drink, List<User> users) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container,
              new DrinkPreviewFragment(drink, users), "Drink preview");
      transaction.addToBackStack("Drink preview Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The three receipt helpers share the "Receipt Page" name and differ only in the constructor:
    * voucher, transaction or id.
    */
   public static void showReceipt(ClubScreen screen, Voucher voucher) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ReceiptFragment(voucher), "Receipt Page");
      transaction.addToBackStack("Receipt Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The parameter is the app's model Transaction, not a FragmentTransaction, even though it is
    * named voucher.
    */
   public static void showTransactionReceipt(ClubScreen screen, Transaction voucher) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ReceiptFragment(voucher), "Receipt Page");
      transaction.addToBackStack("Receipt Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds the receipt from a voucher id alone.
    */
   public static void showReceiptById(ClubScreen screen, int voucherId) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_panel_container, new ReceiptFragment(voucherId), "Receipt Page");
      transaction.addToBackStack("Receipt Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * drink and users go to the constructor, and the screen replaces the global container.
    */
   public static void showDrinkCount(ClubScreen screen, Drink drink, List<User> users) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.global_panel_container, new DrinkCountFragment(drink, users), "Drink quantity");
      transaction.addToBackStack("Drink quantity");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Uses add, so the screen below in the global container remains.
    */
   public static void showPaypal(ClubScreen screen, Drink drink, List<User> users) {
      com.flurry.android.FlurryAgent.onPageView();
      FragmentTransaction transaction = screen.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.global_panel_container, new PaypalFragment(drink, users), "PayPal Page");
      transaction.addToBackStack("PayPal Page");
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Walks the manager's fragment list from its last entry back to the first, skipping null slots.
    * With a list of [home (visible), null, dialog (visible)], it returns the dialog. An empty list
    * returns null.
    */
   public static Fragment findVisibleFragment(FragmentActivity fragActivity) {
      // topmost visible fragment, or null if none is visible
      Fragment visibleFragment = null;
      FragmentManager fm = fragActivity.getSupportFragmentManager();
      if ( fm.getFragments().size() > 0 ) {
         for (int i=fm.getFragments().size()-1; i>=0; i--) {
            Fragment frag = fm.getFragments().get(i);
            if ( frag != null && frag.isVisible() ) {
               visibleFragment = frag;
               break;
            }
         }
      }
      return visibleFragment;
   }

   /**
    * Returns true when any visible fragment carries the tag "QRCode", which only the QR dialog
    * helpers here assign, and stops at the first match. Hidden or detached fragments with that tag
    * do not count.
    */
   public static boolean isQRCodeShowing(FragmentActivity activity) {
      boolean result = false;
      FragmentManager fm = activity.getSupportFragmentManager();
      if ( fm.getFragments().size() > 0 ) {
         for (Fragment frag : fm.getFragments()) {
            if ( frag != null && frag.isVisible()) {
               if ( "QRCode".equals(frag.getTag()) ) {
                  result = true;
                  break;
               }
            }
         }
      }
      return result;
   }

   /**
    * Dismisses every visible fragment tagged "QRCode", so two stacked QR dialogs are both closed.
    * Each match is cast to DialogFragment, and a fragment of another type under that tag would
    * throw ClassCastException.
    */
   public static void dismissQRCodeDialogs(FragmentActivity activity) {
      FragmentManager fm = activity.getSupportFragmentManager();
      if ( fm.getFragments().size() > 0 ) {
         for (Fragment frag : fm.getFragments()) {
            if ( frag != null && frag.isVisible()) {
               if ( "QRCode".equals(frag.getTag()) ) {
                  ((DialogFragment)frag).dismiss();
               }
            }
         }
      }
   }

   /**
    * Returns the name of the newest back-stack entry, or "" when the stack is empty. For example,
    * right after showSettings it returns "Settings", and after showStates it returns "Merchants".
    */
   public static String getTopBackStackName(ClubScreen screen) {
      String result = "";
      FragmentManager fm = screen.getSupportFragmentManager();
      if ( fm.getBackStackEntryCount() >= 1 ) {
         result= fm.getBackStackEntryAt(fm.getBackStackEntryCount()-1).getName();
      }
      return result;
   }

   /**
    * A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, not run at
    * once. When the state has already been saved, the IllegalStateException is swallowed and
    * nothing is popped.
    */
   public static void popBackStackFromActivity(FragmentActivity activity) {
      FragmentManager fm = activity.getSupportFragmentManager();
      if ( fm != null ) {
            try {
               fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            catch (IllegalStateException exe) {
               // ignored
            }
      }
   }

   /**
    * The same full pop as popBackStackFromActivity, taking the manager directly. A null manager is
    * skipped.
    */
   public static void popBackStackSafely(FragmentManager fragmentManager) {
      if ( fragmentManager != null ) {
            try {
               fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            catch (IllegalStateException exe) {
               // ignored
            }
      }
   }

   /**
    * Shows the allow/decline prompt as a non-cancelable dialog. The button handlers are attached
    * after show, which works because show only queues the transaction. Each handler stores the
    * answer so later startOrderFlow calls skip this prompt.
    */
   private static void showLocationPermissionDialog(final ClubScreen screen) {
      final TwoButtonsDialog dlg = TwoButtonsDialog.newInstance("Wahoo's would like to use your current location", "Allow", "Decline");
      dlg.setCancelable(false);
      dlg.show(screen.getSupportFragmentManager(), "TwoButtonsPopup");
      dlg.setOnLeftButtonClickEvent(new Runnable() {
         @Override
         public void run() {
            // Closes the prompt before the next screen is queued.
            dlg.dismiss();
            // Stores 1 so startOrderFlow goes straight to the chooser next time.
            AppPrefs.setAllowUseGpsPos(screen,1);
            // This chooser gets no checkbox or warning setters, unlike the one in startOrderFlow,
            // so it keeps the fragment's defaults.
            com.pelvafen.app.ui.fragments.ChooseOrderLocation locationsChooser = showOrderLocationChooser(screen, false, null);
            locationsChooser.setLocationSelectedListener(new ChooseOrderLocation.LocationSelectedListener() {
               @Override
               public void onLocationSelected(Location selected) {
                  startMobileOrder(screen, selected);
               }
            });
         }
      });
      dlg.setOnRightButtonClickEvent(new Runnable() {
         @Override
         public void run() {
            dlg.dismiss();
            // Stores 0 so later runs of the order flow open the state list directly.
            AppPrefs.setAllowUseGpsPos(screen, 0);
            // The full pop is queued before showStates commits, and queued actions run in order,
            // so the states screen becomes the only back-stack entry.
            popBackStackSafely(screen.getSupportFragmentManager());
            // Unlike the declined branch in startOrderFlow, the open-only settings are left at the
            // fragment's defaults.
            StatesFragment statesFragment = showStates(screen);
            statesFragment.setOnStateSelectedListener(new StatesFragment.OnStateSelectedListener() {
               @Override
               public void onStateSelected(String state) {
                  com.pelvafen.app.ui.fragments.ChooseOrderLocation locationsChooser = showOrderLocationChooser(screen, false, state);
                  locationsChooser.setLocationSelectedListener(new ChooseOrderLocation.LocationSelectedListener() {
                     @Override
                     public void onLocationSelected(Location selected) {
                        startMobileOrder(screen, selected);
                     }
                  });
               }
            });
         }
      });
      // On the dialog's cancel event, the stack is cleared and home is pushed, again in queue
      // order. The cast requires the screen to be a FragmentActivity.
      dlg.setOnDialogCancelEvent(new Runnable() {
         @Override
         public void run() {
            popBackStackSafely(screen.getSupportFragmentManager());
            showHome((FragmentActivity)screen);
         }
      });
   }
}
