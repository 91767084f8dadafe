/*
 * Exercises giving and redeeming drinks through the UI of a logged-in main screen, along with the
 * PayPal checkout that ends a purchase. Tests reach screens by menu entries and clicks, wait for
 * each fragment with Flow, and find list rows by a text anywhere in the row through row, find and
 * contains. The checkout tests use the backend's seed object from Flow.backend to switch PayPal
 * approval on and to count stored transactions. They follow the checkout page's redirect by hand
 * over HTTP, then give the resulting URL to the web view client as if the page had navigated
 * there.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvafen.app.backend.BackendServer;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.products.Drink;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs under Robolectric, which lets shadows report the web view's last loaded URL and its client.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinksTest {

    static String text(View root, int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of the list's adapter whose texts include the text (waits for the list to fill). */
    static int row(ListView list, String text) {
        // find runs twice: inside the wait until it succeeds, then once more for the result,
        // because the lambda can only return a boolean.
        Flow.waitFor(() -> list.getAdapter() != null && find(list, text) >= 0);
        return find(list, text);
    }

    private static int find(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // Scans from position 0 and returns the first matching row, or -1 when none matches. Each
        // row is inflated fresh with a null convertView.
        for (int i = 0; i < adapter.getCount(); i++)
            if (contains(adapter.getView(i, null, list), text))
                return i;
        return -1;
    }

    private static boolean contains(View view, String text) {
        // This is a substring match, so a row reading "From: X" matches both "From: X" and "X". A
        // text found in several rows resolves to the first of them.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        // Searches the children depth-first. For views that are not groups, the loop condition is
        // false from the start.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (contains(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** Drinks: the unredeemed drinks with their givers, the redeemed ones, and a drink opened as a voucher. */
    @Test
    public void drinksListOpensAVoucher() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Drinks");
        DrinksFragment drinks = Flow.waitForFragment(main, DrinksFragment.class);
        ListView list = drinks.getView().findViewById(R.id.main_panel_list);
        // The unredeemed list shows who gave each drink. Its single row's position is kept and
        // reused after switching tabs, to open that drink.
        int beer = row(list, "From: Anna");
        assertEquals(1, list.getAdapter().getCount());
        // The buy panel shows only on the unredeemed tab and is gone on the redeemed one, as
        // checked below.
        assertEquals(View.VISIBLE, drinks.getView().findViewById(R.id.buy_drink_panel).getVisibility());

        // The right button switches to redeemed drinks, whose rows name the recipient with "For:".
        drinks.rightButton.performClick();
        Flow.idle();
        assertTrue(contains(list.getAdapter().getView(row(list, "Wine"), null, list), "For: Anna"));
        assertEquals(View.GONE, drinks.getView().findViewById(R.id.buy_drink_panel).getVisibility());

        drinks.leftButton.performClick();
        Flow.idle();
        // A drink row's join_button opens that drink as a voucher showing its number.
        list.getAdapter().getView(beer, null, list).findViewById(R.id.join_button).performClick();
        VoucherViewFragment voucher = Flow.waitForFragment(main, VoucherViewFragment.class);
        assertEquals("DR11BEER", text(voucher.getView(), R.id.voucher_number));
    }

    /** From Drinks' buy button: a bar's drink for two friends, two each; the preview totals price x 2 x 2. */
    @Test
    public void buyABarsDrinkForTwoFriends() {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Drinks");
        DrinksFragment drinks = Flow.waitForFragment(main, DrinksFragment.class);
        Flow.click(drinks.getView(), R.id.buy_drink_btn);
        DrinksMenuFragment menu = Flow.waitForFragment(main, DrinksMenuFragment.class);
        // Clicking the bar's row opens that bar's menu. row() then waits for a menu item to
        // appear, and the right button takes the bar's name.
        menu.list.performItemClick(null, row(menu.list, "Harbor Street"), 0);
        row(menu.list, "Happy hour");
        assertEquals("Harbor Street", menu.rightButton.getText().toString());

        Flow.click(menu.getView(), R.id.select_friend_btn);
        LocalFriendsFragment friends = Flow.waitForFragment(main, LocalFriendsFragment.class);
        ListView people = friends.getView().findViewById(R.id.local_friends_list);
        // The boxes are checked on row views that the test inflates, not the list's own. The
        // selection therefore has to be recorded by the check itself for the done button to see
        // both friends.
        for (String name : new String[] {"Ben", "Anna"})
            ((CheckBox) people.getAdapter().getView(row(people, name), null, people).findViewById(R.id.is_checked)).setChecked(true);
        Flow.click(friends.getView(), R.id.local_friends_done_btn);
        DrinksMenuFragment again = Flow.waitForFragment(main, DrinksMenuFragment.class);
        assertTrue(text(again.getView(), R.id.for_user_name).contains("Ben"));

        Flow.click(again.getView(), R.id.next_btn_right);
        DrinkCountFragment count = Flow.waitForFragment(main, DrinkCountFragment.class);
        ((Spinner) count.getView().findViewById(R.id.quantity_list)).setSelection(1);
        Flow.click(count.getView(), R.id.next_btn_right);
        DrinkPreviewFragment preview = Flow.waitForFragment(main, DrinkPreviewFragment.class);
        assertEquals("Beer", text(preview.getView(), R.id.product_name));
        assertEquals("4 drinks", text(preview.getView(), R.id.product_count));
        assertEquals("$16.00", text(preview.getView(), R.id.product_total_price));
    }

    /** The checkout page that the PayPal screen loads, once its token has come. */
    static PaypalFragment paypal(MainScreen main) {
        // The fragment is found by its tag, and the wait then requires a URL loaded in its web
        // view, which happens only once the checkout token has arrived.
        Flow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PayPal Page") != null);
        PaypalFragment paypal = (PaypalFragment) main.getSupportFragmentManager().findFragmentByTag("PayPal Page");
        Flow.waitFor(() -> paypal.getView() != null && shadowOf(web(paypal)).getLastLoadedUrl() != null);
        return paypal;
    }

    static WebView web(PaypalFragment paypal) {
        return paypal.getView().findViewById(R.id.web_view);
    }

    /** Where PayPal's stand-in sends the buyer from the page that the screen loaded. */
    static String redirect(PaypalFragment paypal) throws Exception {
        // The page is requested directly with redirects turned off, so the 302's Location, where
        // checkout sends the buyer, can be read instead of followed.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web(paypal)).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    static JSONArray transactions(BackendServer backend) throws Exception {
        // The seed object holds the backend's current data: completed purchases add transactions,
        // and edits such as paypal.approve change how the backend answers.
        return backend.seed().getJSONArray("transactions");
    }

    /** A friend's profile: a drink paid with PayPal; unpaid (the default) it steps back, paid the friend gets it. */
    @Test
    public void buyAFriendADrinkWithPaypal() throws Exception {
        BackendServer backend = Flow.backend();
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("My Wahoo's Friends");
        UsersFragment users = Flow.waitForFragment(main, UsersFragment.class);
        ListView list = users.getView().findViewById(R.id.users_list);
        list.getAdapter().getView(row(list, "Ben"), null, list).performClick();
        ProfileFragment profile = Flow.waitForFragment(main, ProfileFragment.class);
        Flow.click(profile.getView(), R.id.user_profile_buy_drink_btn);
        DrinksMenuFragment menu = Flow.waitForFragment(main, DrinksMenuFragment.class);
        assertEquals("Ben Friend", text(menu.getView(), R.id.for_user_name));
        // The left button switches from the bar menu to the all-bars price list.
        Flow.click(menu.getView(), R.id.left_button);
        row(menu.list, "All bars price");
        Flow.click(menu.getView(), R.id.next_btn_right);
        DrinkCountFragment count = Flow.waitForFragment(main, DrinkCountFragment.class);
        Flow.click(count.getView(), R.id.next_btn_right);
        DrinkPreviewFragment preview = Flow.waitForFragment(main, DrinkPreviewFragment.class);
        // $5.00 is one drink for one friend at the all-bars price, with the count left at its
        // default.
        assertEquals("$5.00", text(preview.getView(), R.id.product_total_price));

        Flow.click(preview.getView(), R.id.check_out_btn);
        PaypalFragment unpaid = paypal(main);
        // The loaded URL is the backend's express checkout path with an EC- token, so checkout is
        // served by the test backend.
        assertTrue(shadowOf(web(unpaid)).getLastLoadedUrl().startsWith(backend.url() + "/gateway/cgi-bin/webscr?cmd=_express-checkout&token=EC-"));
        String cancel = redirect(unpaid);
        assertTrue(cancel, cancel.startsWith("http://checkout.example/cancel.html"));
        // The cancel URL makes the client return false, so the web view loads it itself. The app
        // steps back to the very same preview instance.
        assertFalse(shadowOf(web(unpaid)).getWebViewClient().shouldOverrideUrlLoading(web(unpaid), cancel));
        assertSame(preview, Flow.waitForFragment(main, DrinkPreviewFragment.class));
        // The seed holds two transactions, and a cancelled checkout must not add a third.
        assertEquals(2, transactions(backend).length());

        // Turning approval on makes the next checkout redirect to the return page with a PayerID.
        backend.seed().getJSONObject("paypal").put("approve", true);
        Flow.click(preview.getView(), R.id.check_out_btn);
        PaypalFragment paid = paypal(main);
        String back = redirect(paid);
        assertTrue(back, back.matches("http://checkout.example/return.html\\?token=EC-\\w+&PayerID=\\w+"));
        // For the return URL the client returns true, meaning the app handles it itself and goes
        // on to the receipt.
        assertTrue(shadowOf(web(paid)).getWebViewClient().shouldOverrideUrlLoading(web(paid), back));
        ReceiptFragment receipt = Flow.waitForFragment(main, ReceiptFragment.class);
        Flow.waitFor(() -> "Beer".equals(text(receipt.getView(), R.id.product_name)));
        assertEquals("Ben Friend", text(receipt.getView(), R.id.redeemed_by));
        JSONObject bought = transactions(backend).getJSONObject(2);
        // for_users holds only the friend's user id, and totalPrice equals the previewed $5.00.
        assertEquals("[2]", bought.getJSONArray("for_users").toString());
        assertEquals(5.0, bought.getDouble("totalPrice"), 0.001);
    }

    /** The return page is taken once per token (paid, with the total for every friend); without a payer it closes. */
    @Test
    public void checkoutReturnIsTakenOncePerToken() throws Exception {
        BackendServer backend = Flow.backend();
        MainScreen main = Flow.loggedIn();
        backend.seed().getJSONObject("paypal").put("approve", true);
        Drink beer = new Drink();
        beer.id = 1;
        beer.name = "Beer";
        beer.price = 5.0;
        beer.quantity = 2;
        ArrayList<User> friends = new ArrayList<>(Arrays.asList(new User(1), new User(2)));
        // showPaypal starts checkout directly with a Drink built here and two users, skipping the
        // menu screens.
        ScreenNavigator.showPaypal(main, beer, friends);
        PaypalFragment paypal = paypal(main);
        String back = redirect(paypal);
        // The first call with the return URL takes the payment and returns true. A second call
        // with the same URL and the flag set returns false.
        assertTrue(paypal.processTransactionResult(back, false));
        assertFalse(paypal.processTransactionResult(back, true));
        Flow.waitForFragment(main, ReceiptFragment.class);
        JSONObject bought = transactions(backend).getJSONObject(2);
        assertEquals("[1,2]", bought.getJSONArray("for_users").toString());
        // The total is price x quantity x friends: 5.0 x 2 x 2 = 20.0.
        assertEquals(20.0, bought.getDouble("totalPrice"), 0.001);
        Flow.idle();
        // After idling there are still three transactions, so the repeated return added none.
        assertEquals(3, transactions(backend).length());

        ScreenNavigator.showPaypal(main, beer, friends);
        PaypalFragment other = paypal(main);
        // A return URL with a token but no PayerID is refused, and the PayPal screen then removes
        // itself.
        assertFalse(other.processTransactionResult("http://checkout.example/return.html?token=EC-A", false));
        Flow.waitFor(() -> !other.isAdded());
    }
}
