/*
 * Robolectric tests drive the rewards, vouchers, points and transactions screens of a logged-in
 * MainScreen built by Flow. Some tests also call APIServicesHelper directly to show that the
 * backend refuses what the screen refuses. Most tests open a section through the drawer, wait for
 * its fragment with Flow.waitForFragment and then read list adapters and text views. The private
 * helpers openBrowsedReward, redeem and push replay the multi-step gestures that several tests
 * share. QR codes are checked by decoding the shown bitmap with ZXing in qrText, so each assertion
 * is on the image that was drawn.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvafen.app.model.Notification;
import com.pelvafen.app.model.Transaction;
import com.pelvafen.app.model.Voucher;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /** Robolectric's media player needs to know the notification sound that a push plays. */
    @Before
    public void notificationSound() {
        // Every data source gets a 100 ms duration and no preparation delay. Without this, a sound
        // played for a push would have no media info, and Robolectric's player fails on such a
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** My Rewards: a voucher opens with its code as a QR code, is redeemed with a store code, and only once. */
    @Test
    public void myRewardsVoucherIsRedeemedOnce() throws Exception {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("My Rewards");
        RewardsFragment rewards = Flow.waitForFragment(main, RewardsFragment.class);
        ListView list = rewards.getView().findViewById(R.id.my_rewards_list);
        // The list is filled asynchronously, so the adapter stays null until the load ends; two is
        // the number of vouchers the seed gives this user.
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Free Taco", ((Voucher) list.getAdapter().getItem(0)).name);
        // Passing a null view, position 0 and id 0 fires the list's item listener as a tap on the
        // first row would.
        list.performItemClick(null, 0, 0);

        VoucherViewFragment voucher = Flow.waitForFragment(main, VoucherViewFragment.class);
        assertEquals("RW2TACO", text(voucher.getView(), R.id.voucher_number));
        // The bar code image must encode the same code that is shown as text, and decoding the
        // bitmap proves this.
        assertEquals("RW2TACO", qrText(voucher.getView().findViewById(R.id.bar_code)));

        // The store code typed here is lowercase and redemption succeeds, which the QRCode dialog
        // opening below shows.
        redeem(main, voucher, "harbor101");
        Flow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("QRCode") != null);
        Fragment qr = main.getSupportFragmentManager().findFragmentByTag("QRCode");
        assertEquals("RW2TACO", qrText(qr.getView().findViewById(R.id.user_bar_code)));
        ((QRCodeDialog) qr).dismiss();

        // The second attempt uses a differently cased code and gets the already-redeemed message,
        // not the wrong-code message from wrongStoreCodeIsRefused, so the refusal comes from the
        // voucher's state.
        redeem(main, voucher, "HARBOR101");
        Flow.waitFor(() -> "This voucher has already been redeemed".equals(toast()));

        main.drawer.onMenuSelected("My Rewards");
        RewardsFragment again = Flow.waitForFragment(main, RewardsFragment.class);
        ListView active = again.getView().findViewById(R.id.my_rewards_list);
        // Reopened, the list holds only the one unredeemed voucher.
        Flow.waitFor(() -> active.getAdapter() != null && active.getAdapter().getCount() == 1);
        again.rightButton.performClick();
        // There is no wait here: after rightButton the same list already shows both vouchers,
        // including the redeemed one.
        assertEquals(2, active.getAdapter().getCount());
    }

    /** A wrong store code is refused and leaves the voucher to redeem. */
    @Test
    public void wrongStoreCodeIsRefused() throws Exception {
        MainScreen main = Flow.loggedIn();
        String token = APIServicesHelper.getAccessToken(main);
        try {
            // Voucher 3 is redeemed through the API with a store code that does not match. The
            // line below fails the test if no APIError is thrown.
            APIServicesHelper.redeemVoucher(main, token, 3, "NOPE");
            fail();
        } catch (APIError e) {
            assertEquals("Wrong store code", e.getMessage());
        }
        // A refused redemption must leave the voucher unredeemed on the backend.
        assertFalse(APIServicesHelper.getVoucher(main, 3, token).isRedeemed);
    }

    /** Browse rewards: a reward is claimed with points; Redeem Now shows the new voucher's QR code. */
    @Test
    public void browsedRewardIsClaimedWithPoints() throws Exception {
        MainScreen main = Flow.loggedIn();
        // Category row 1, item 0 is the 80-point reward the user can afford.
        RewardFragment reward = openBrowsedReward(main, 1, 0);
        assertEquals("Fish Taco", text(reward.getView(), R.id.report_title));
        assertEquals("80", text(reward.getView(), R.id.my_wahoos_pts));
        Flow.click(reward.getView(), R.id.redeem_btn);

        ClaimRewardDialog claimed = Flow.waitForFragment(main, ClaimRewardDialog.class);
        assertEquals("One grilled fish taco", text(claimed.getView(), R.id.voucher_desc));
        // The App's cached user already shows the lowered balance, so the claim updates it without
        // a reload.
        assertEquals(5, ((App) main.getApplication()).getCurrentUser().available_points);
        // The new voucher's number is read from the claim dialog before the QR dialog opens, so
        // the QR code can be compared with it.
        String code = claimed.parentReward.voucher_number;
        Flow.click(claimed.getView(), R.id.view_voucher_btn);
        Fragment qr = main.getSupportFragmentManager().findFragmentByTag("QRCode");
        assertEquals(code, qrText(qr.getView().findViewById(R.id.user_bar_code)));
    }

    /** Too few points: the reward page refuses to claim, and so does the backend. */
    @Test
    public void claimWithTooFewPointsIsRefused() throws Exception {
        MainScreen main = Flow.loggedIn();
        // Category row 2, item 0 is a reward this user cannot afford.
        RewardFragment reward = openBrowsedReward(main, 2, 0);
        Flow.click(reward.getView(), R.id.redeem_btn);
        // The screen refuses on its own with a toast, which is read at once after the click.
        assertTrue(toast().startsWith("You do not have enough points"));

        String token = APIServicesHelper.getAccessToken(main);
        try {
            // Claiming reward 104 through the API skips the screen's check, so this shows the
            // backend enforces the points rule too.
            APIServicesHelper.claimReward(main, token, 104);
            fail();
        } catch (APIError e) {
            assertEquals("You do not have enough points to claim this reward", e.getMessage());
        }
        // The balance is unchanged after the refused claim.
        assertEquals(80, APIServicesHelper.getCurrentUser(main, token).available_points);
    }

    /** Five bucks opens from its push; a promo code joins its club. */
    @Test
    public void fiveBucksAndPromoCode() {
        MainScreen main = Flow.loggedIn();
        // A type 31 push with no parent object is what opens the five-bucks dialog.
        push(main, 31, 0);
        FiveBucksDialog five = Flow.waitForFragment(main, FiveBucksDialog.class);
        // The title is loaded after the dialog appears, so the test waits for it.
        Flow.waitFor(() -> "$5 Bucks".equals(text(five.getView(), R.id.voucher_title)));
        Flow.click(five.getView(), R.id.redeem_later_btn);

        // Selecting "Select Store" with a null bundle opens the promo code dialog.
        main.drawer.onMenuSelectedWithBundle("Select Store", null);
        PromoCodeDialog promo = Flow.waitForFragment(main, PromoCodeDialog.class);
        ((EditText) promo.getView().findViewById(R.id.promo_code)).setText("MISSION");
        Flow.click(promo.getView(), R.id.submitCodeBtn);
        ClubFragment club = Flow.waitForFragment(main, ClubFragment.class);
        // The code "MISSION" must lead to club 12's page.
        assertEquals(12, club.currentClub.id);
    }

    /** Points: the history of earned and spent points under the user's total. */
    @Test
    public void pointsListsHistory() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("My Wahoo's Points");
        WahooPointsFragment points = Flow.waitForFragment(main, WahooPointsFragment.class);
        ListView list = points.getView().findViewById(R.id.points_list);
        // The seed gives three history entries.
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("120", text(points.getView(), R.id.wahoo_points_value));
        // Building row 0 through getView with no convertView gives a view whose text can be read,
        // although the ListView itself is never laid out.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Claimed: Chips & Salsa", text(newest, R.id.desc));
        // The newest entry comes first and shows spent points as a negative number.
        assertEquals("-40", text(newest, R.id.points));
    }

    /** Transactions: a purchase's receipt opens the user's voucher; a type-4 push opens its reward. */
    @Test
    public void transactionReceiptAndRewardPush() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Transactions");
        TransactionsFragment transactions = Flow.waitForFragment(main, TransactionsFragment.class);
        ListView list = transactions.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Beer", ((Transaction) list.getAdapter().getItem(1)).name);
        // The row title adds the remaining count in parentheses after the transaction's name.
        assertEquals("Beer (2 left)", text(list.getAdapter().getView(1, null, list), R.id.transaction_title));
        list.performItemClick(null, 1, 0);

        ReceiptFragment receipt = Flow.waitForFragment(main, ReceiptFragment.class);
        assertEquals("Recipients: Me  &  Ben Friend", text(receipt.getView(), R.id.product_description));
        Flow.click(receipt.getView(), R.id.redeem_btn);
        VoucherViewFragment voucher = Flow.waitForFragment(main, VoucherViewFragment.class);
        Flow.waitFor(() -> "DR11BEER".equals(text(voucher.getView(), R.id.voucher_number)));

        // A type 4 push carries reward 3 as its parent object.
        push(main, 4, 3);
        // The dialog's tag ends with the parent object id, so reward 3 gives "RewardDialog3".
        Flow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("RewardDialog3") != null);
        RewardDialog dialog = (RewardDialog) main.getSupportFragmentManager().findFragmentByTag("RewardDialog3");
        Flow.waitFor(() -> "A dessert of your choice for your birthday".equals(text(dialog.getView(), R.id.voucher_desc)));
        Flow.click(dialog.getView(), R.id.view_voucher_btn);
        RewardFragment reward = Flow.waitForFragment(main, RewardFragment.class);
        assertEquals("Redeem", text(reward.getView(), R.id.redeem_btn));
    }

    /**
     * Opens My Rewards, goes to Browse, and taps item position inside category row group. group
     * must be below 3, the category count the seed gives. Each category row is built through the
     * adapter's getView and holds its own item AdapterView, which is clicked.
     */
    private static RewardFragment openBrowsedReward(MainScreen main, int group, int position) {
        main.drawer.onMenuSelected("My Rewards");
        RewardsFragment rewards = Flow.waitForFragment(main, RewardsFragment.class);
        Flow.click(rewards.getView(), R.id.my_rewards_browse_btn);
        RewardsBrowseFragment browse = Flow.waitForFragment(main, RewardsBrowseFragment.class);
        ListView groups = browse.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        AdapterView<?> items = groups.getAdapter().getView(group, null, groups).findViewById(R.id.reward_category_items_container);
        items.performItemClick(null, position, 0);
        return Flow.waitForFragment(main, RewardFragment.class);
    }

    /**
     * Opens the redeem dialog from the voucher page, types storeCode and submits. It does not wait
     * for the result, so each caller waits for the outcome it expects.
     */
    private static void redeem(MainScreen main, VoucherViewFragment voucher, String storeCode) {
        Flow.click(voucher.getView(), R.id.redeem_btn);
        VoucherRedeemDialog dialog = Flow.waitForFragment(main, VoucherRedeemDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.voucher_redeem_code)).setText(storeCode);
        Flow.click(dialog.getView(), R.id.voucher_redeem_btn);
    }

    /**
     * Builds a Notification that sets only type and parentObjectId and hands it to the App's
     * backup push client, as if a push had arrived. Flow.idle then runs the posted work, so the
     * screens react before the helper returns.
     */
    private static void push(MainScreen main, int type, long parentObjectId) {
        Notification notification = new Notification();
        notification.type = type;
        notification.parentObjectId = parentObjectId;
        ((App) main.getApplication()).getBackupPushClient().onNotification(notification);
        Flow.idle();
    }

    /**
     * Returns null before any toast has been shown. Otherwise it reads only the latest toast, from
     * the toast_message view of the app's own layout, so waiting on a message compares against the
     * newest toast.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.toast_message);
    }

    /**
     * Casts the found view to TextView, so an id that is missing or not a text view throws and
     * fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the QR code that the image view shows. */
    private static String qrText(ImageView view) throws Exception {
        // The drawable must be a BitmapDrawable, or the cast fails the test.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row; for example, a 300 by 300 image needs 90,000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white before QRCodeReader decodes it.
        // If no QR code is found, decode throws and the test fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
