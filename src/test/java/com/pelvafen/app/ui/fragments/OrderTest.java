/*
 * Robolectric tests of ordering food, from the drawer's Order Now through the store chooser, menu,
 * item options, checkout, card payment and confirmation, checked against the backend's seed JSON.
 * Each screen test takes the backend from Flow.backend and prepares the user with signedIn. It
 * reaches the screens with the static helpers, which find rows by their visible text and wait for
 * each fragment that a click opens. Store 11 is the store whose saved order items AppPrefs keeps
 * between screens. Two tests check MenuItem and MenuOrder pricing on JSON parsed directly, without
 * any screen.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.app.backend.BackendServer;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.model.menu.MenuOrder;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ApiResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** Order Now, declined by the gateway stand-in, then approved: the order is paid, confirmed and listed as a transaction. */
    @Test
    public void cardPaymentIsDeclinedUntilTheGatewayApproves() throws Exception {
        BackendServer backend = Flow.backend();
        MainScreen main = signedIn(backend);
        MenuOrderFragment order = orderTaco(main, true);
        // Worked price: 4.50 + 1.25 = 5.75, and 5.75 × 1.0775 = 6.1956, shown rounded as $6.20.
        assertEquals("$6.20", text(order.getView(), R.id.order_price)); // 4.50 + 1.25 guacamole, 7.75% tax

        payWith(main, order, "4111 1111 1111 1111", "12", "2031");
        Flow.waitFor(() -> "This transaction has been declined.".equals(toast()));
        // The refused payment leaves the order that this test made, at index 1 of the seed's
        // orders, unpaid, with the order screen still on top.
        assertEquals("new", backend.seed().getJSONArray("orders").getJSONObject(1).getString("status"));
        assertSame(order, Flow.visible(main));

        // With charges approved, a second press of Place Order reuses the card already entered on
        // the same order screen.
        backend.approveCharges(true);
        Flow.click(order.getView(), R.id.place_order_btn);
        MenuOrderConfirmationFragment confirmation = Flow.waitForFragment(main, MenuOrderConfirmationFragment.class);
        Flow.waitFor(() -> confirmation.menuOrder != null);
        JSONObject paid = backend.seed().getJSONArray("orders").getJSONObject(1);
        assertEquals("paid", paid.getString("status"));
        // The number shown on the confirmation must equal the one the backend stored with the paid
        // order.
        assertEquals(paid.getString("confirmation_number"), text(confirmation.getView(), R.id.confirmation_num));
        JSONArray transactions = backend.seed().getJSONArray("transactions");
        assertEquals(6.2, transactions.getJSONObject(transactions.length() - 1).getDouble("totalPrice"), 0.001);
        // Once the order is paid, no saved items remain for store 11, so the next order starts
        // empty.
        assertNull(AppPrefs.getMenuOrderItems(main, 11));
    }

    /** The card screen refuses a malformed number; the gateway refuses an expired card. */
    @Test
    public void malformedOrExpiredCardsAreRefused() throws Exception {
        BackendServer backend = Flow.backend();
        MainScreen main = signedIn(backend);
        backend.approveCharges(true);
        MenuOrderFragment order = orderTaco(main, true);
        Flow.click(order.getView(), R.id.payment_method);
        // A card number too short to be valid is refused on the card screen itself, as an error on
        // its field.
        View form = fillCard(main, "4111-1111", "12", "2031");
        Flow.click(form, R.id.card_pay_done_btn);
        assertEquals("Enter a valid card number", ((EditText) form.findViewById(R.id.card_pay_number)).getError().toString());
        // Back returns to the order screen, which is waited for again before the second attempt.
        main.onBackPressed();

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        payWith(main, Flow.waitForFragment(main, MenuOrderFragment.class), "4111111111111111",
                String.valueOf(lastMonth.get(Calendar.MONTH) + 1), String.valueOf(lastMonth.get(Calendar.YEAR)));
        Flow.waitFor(() -> "The credit card has expired.".equals(toast()));
        assertEquals(2, backend.seed().getJSONArray("transactions").length());
    }

    /** A saved card: the first payment saves it with the gateway, the next one is paid with it. */
    @Test
    public void savedCardPaysTheNextOrder() throws Exception {
        BackendServer backend = Flow.backend();
        MainScreen main = signedIn(backend);
        backend.approveCharges(true);
        MenuOrderFragment order = orderTaco(main, true);
        Flow.click(order.getView(), R.id.payment_method);
        View form = fillCard(main, "4111111111111111", "12", "2031");
        ((CheckBox) form.findViewById(R.id.card_pay_save_card)).setChecked(true);
        place(main, order, form);
        Flow.waitForFragment(main, MenuOrderConfirmationFragment.class);

        // false skips the location question, which is asked only on the first order.
        order = orderTaco(main, false);
        Flow.click(order.getView(), R.id.payment_method);
        MenuOrderCardPayFragment card = Flow.waitForFragment(main, MenuOrderCardPayFragment.class);
        android.widget.RadioGroup cards = card.getView().findViewById(R.id.card_pay_cards_group);
        // The saved card is listed by its last four digits, and only the CVV has to be entered
        // again.
        assertEquals("Card XXXX1111", ((TextView) cards.getChildAt(0)).getText().toString());
        ((EditText) card.getView().findViewById(R.id.card_pay_cvv)).setText("123");
        place(main, order, card.getView());
        Flow.waitForFragment(main, MenuOrderConfirmationFragment.class);
        // One charge per order: the first with the new card, the second with the saved one.
        assertEquals(2, backend.seed().getJSONObject("gateway").getJSONArray("charges").length());
        assertEquals("paid", backend.seed().getJSONArray("orders").getJSONObject(2).getString("status"));
    }

    /** Past orders: a paid order opens from My Order and its items go back into the order. */
    @Test
    public void pastOrderIsOrderedAgain() throws Exception {
        MainScreen main = signedIn(Flow.backend());
        MyMealFragment meal = openHarborStreet(main, true);
        // view_prev opens the list of past orders, which holds one paid order.
        Flow.click(meal.getView(), R.id.view_prev);
        MenuPastOrders past = Flow.waitForFragment(main, MenuPastOrders.class);
        ListView orders = past.getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        orders.performItemClick(null, 0, 0);
        MenuPastOrder order = Flow.waitForFragment(main, MenuPastOrder.class);
        Flow.waitFor(() -> order.menuOrderItemsAdapter != null);
        assertEquals("Fish Taco", order.order.getOrderItems().get(0).getName());
        // Select all marks the past order's items, and the right submit button puts them back into
        // the current order.
        Flow.click(order.getView(), R.id.select_all_btn);
        main.getSubmitButtonRight().performClick();
        MyMealFragment again = Flow.waitForFragment(main, MyMealFragment.class);
        ArrayList<MenuItem> items = AppPrefs.getMenuOrderItems(main, 11);
        assertEquals("Fish Taco", items.get(0).getName());
        assertTrue(again.getView().findViewById(R.id.check_out_btn).isEnabled());
    }

    /** The same item added twice is listed once with both quantities; the order's own lines keep theirs. */
    @Test
    public void repeatedItemIsListedOnceWithBothQuantities() throws Exception {
        MainScreen main = signedIn(Flow.backend());
        // The same item is saved twice for store 11, with quantities 1 and 2.
        for (int quantity = 1; quantity <= 2; quantity++) {
            MenuItem taco = ApiResponseParser.parseMenuItem("{\"data\":{\"id\":101,\"price\":4.5}}", 0);
            taco.setQuantity(quantity);
            AppPrefs.saveMenuOrderItem(main, taco, 11);
        }
        MyMealFragment meal = openHarborStreet(main, true);
        // Both saves count toward the total: 4.50 × (1 + 2) = 13.50.
        assertEquals("$13.50", text(meal.getView(), R.id.food_and_beverage));
        // The order's first line keeps the quantity of its own save.
        assertEquals(1, meal.currMenuOrder.getOrderItems().get(0).getQuantity());
    }

    /** The order's price: option extras add up, a size replaces the item's price, quantities multiply. */
    @Test
    public void orderPriceCountsOptionsSizesAndQuantities() {
        String taco = "{\"data\":{\"id\":101,\"price\":4.5,\"price_type\":0,\"option_groups\":[{\"id\":1,\"option_type\":1,\"multiply\":1,"
                + "\"options\":[{\"id\":11,\"price\":1.25,\"extra_price\":0.75,\"choice\":3},{\"id\":12,\"price\":0.5,\"choice\":2}]}]}}";
        String burrito = "{\"data\":{\"id\":102,\"price\":0,\"price_type\":1,\"option_groups\":[{\"id\":2,\"option_type\":0,\"multiply\":0,"
                + "\"options\":[{\"id\":21,\"price\":7.0,\"choice\":0},{\"id\":22,\"price\":9.0,\"choice\":2}]}]}}";
        MenuItem tacos = ApiResponseParser.parseMenuItem(taco, 0);
        tacos.setQuantity(2);
        MenuItem large = ApiResponseParser.parseMenuItem(burrito, 0);
        // Worked single price with the test's choice values: 4.5 + 1.25 + 0.75 + 0.5 = 7.0.
        assertEquals(7.0, tacos.getSingleItemTotalPrice(), 0.001);
        MenuOrder order = new MenuOrder(11, new ArrayList<>(java.util.Arrays.asList(tacos, large)));
        // 2 tacos × 7.0 = 14.0, so the burrito adds 9.0, the price of its option 22, which takes
        // the place of its base price of 0.
        assertEquals(23.0, order.getTotalPrice(), 0.001);
    }

    // the way through the screens

    static MainScreen signedIn(BackendServer backend) throws Exception {
        MainScreen main = Flow.loggedIn();
        // The user's email is marked verified in the seed after login and before any ordering
        // step.
        backend.seed().getJSONArray("users").getJSONObject(0).put("email_verified", 2);
        // The device is placed near the seeded stores before the store chooser lists them.
        StoreFinderTest.placeDevice(main, 32.72, -117.16);
        return main;
    }

    /** Order Now: the location question (first time), then Harbor Street from the store chooser. */
    static MyMealFragment openHarborStreet(MainScreen main, boolean firstTime) {
        main.drawer.onMenuSelected("Order Now");
        if (firstTime) {
            // The location question appears only on the first order; its left button answers it so
            // the chooser can open.
            Flow.waitFor(() -> StoreFinderTest.locationQuestion(main) != null);
            StoreFinderTest.locationQuestion(main).getDialog().findViewById(R.id.left_button).performClick();
        }
        ChooseOrderLocation chooser = Flow.waitForFragment(main, ChooseOrderLocation.class);
        clickRow(chooser.getView().findViewById(R.id.main_panel_list), "Harbor Street");
        return Flow.waitForFragment(main, MyMealFragment.class);
    }

    /** Adds a fish taco with guacamole from the store's menu and checks out. */
    static MenuOrderFragment orderTaco(MainScreen main, boolean firstTime) {
        MyMealFragment meal = openHarborStreet(main, firstTime);
        Flow.click(meal.getView(), R.id.what_to_eat);
        MenuFragment menu = Flow.waitForFragment(main, MenuFragment.class);
        clickRow(menu.getView().findViewById(R.id.categories_grid), "Tacos");
        MenuItemsFragment items = Flow.waitForFragment(main, MenuItemsFragment.class);
        clickRow(items.getView().findViewById(R.id.main_panel_list), "Fish Taco");
        MenuItemOptionsFragment options = Flow.waitForFragment(main, MenuItemOptionsFragment.class);
        Flow.waitFor(() -> options.item != null);
        ListView optionList = options.getView().findViewById(R.id.options_list);
        // Option group 0's row for Guacamole is clicked through its touch area, taking the item
        // from 4.50 to 5.75.
        optionRow(optionList.getAdapter().getView(0, null, optionList), "Guacamole").findViewById(R.id.touch_area).performClick();
        assertEquals("1x $5.75", text(options.getView(), R.id.price));
        // The right submit button adds the configured item to the order and returns to the meal
        // screen.
        main.getSubmitButtonRight().performClick();
        MyMealFragment withTaco = Flow.waitForFragment(main, MyMealFragment.class);
        Flow.waitFor(() -> withTaco.getView().findViewById(R.id.check_out_btn).isEnabled());
        // Check out is pressed only once enabled, which happens when the order has items.
        Flow.click(withTaco.getView(), R.id.check_out_btn);
        // a suggestion is due on a first order and again after a paid one
        Flow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SuggestionDialog") != null);
        SuggestionDialog suggestion = (SuggestionDialog) main.getSupportFragmentManager().findFragmentByTag("SuggestionDialog");
        assertEquals("Would you like to add Horchata to your order?", text(suggestion.getView(), R.id.title));
        // Declining the suggestion leaves the order unchanged and goes on to the order screen.
        Flow.click(suggestion.getView(), R.id.no_button);
        return Flow.waitForFragment(main, MenuOrderFragment.class);
    }

    static View fillCard(MainScreen main, String number, String month, String year) {
        View form = Flow.waitForFragment(main, MenuOrderCardPayFragment.class).getView();
        // The new-card button shows the entry fields, which are then filled with a fixed CVV and
        // name.
        form.findViewById(R.id.card_pay_new_card).performClick();
        ((EditText) form.findViewById(R.id.card_pay_number)).setText(number);
        ((EditText) form.findViewById(R.id.card_pay_month)).setText(month);
        ((EditText) form.findViewById(R.id.card_pay_year)).setText(year);
        ((EditText) form.findViewById(R.id.card_pay_cvv)).setText("123");
        ((EditText) form.findViewById(R.id.card_pay_first_name)).setText("Anna");
        ((EditText) form.findViewById(R.id.card_pay_last_name)).setText("Tester");
        return form;
    }

    static void payWith(MainScreen main, MenuOrderFragment order, String number, String month, String year) {
        Flow.click(order.getView(), R.id.payment_method);
        place(main, order, fillCard(main, number, month, year));
    }

    /** Done on the card screen, the suggested pickup time in the time picker, then Place Order. */
    static void place(MainScreen main, MenuOrderFragment order, View cardForm) {
        Flow.click(cardForm, R.id.card_pay_done_btn);
        // Done returns to the order screen; the card must show as selected before a pickup time is
        // picked.
        Flow.waitFor(() -> order.isVisible() && order.isCardSelected());
        Flow.click(order.getView(), R.id.order_pickup_time_panel);
        MenuOrderFragment$TimePickerFragment picker = (MenuOrderFragment$TimePickerFragment) main.getSupportFragmentManager().findFragmentByTag("timePicker");
        // The picker is answered with the order's own suggested time, so the pickup time stays as
        // offered.
        picker.onTimeSet(null, order.selectedTime.get(Calendar.HOUR_OF_DAY), order.selectedTime.get(Calendar.MINUTE));
        Flow.click(order.getView(), R.id.place_order_btn);
    }

    /** Taps the list's row that shows the text: the row's own listener, else the list's. */
    static void clickRow(AbsListView list, String text) {
        // Rows are built afresh from the adapter, so a row's own click listener works only where
        // the adapter sets one; otherwise the list's item click is used with the row's position
        // and id.
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Only the first row whose text starts with the given text is clicked; with no match
            // the test fails.
            if (contains(row, text)) {
                if (!row.performClick())
                    list.performItemClick(row, i, adapter.getItemId(i));
                Flow.idle();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    static boolean contains(View view, String text) {
        // Matching is by prefix on any TextView at any depth, checked before the view's children.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (contains(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** The option's row in an option group's view. */
    static View optionRow(View group, String name) {
        // The option's row is one child of option_values whose text starts with the name.
        ViewGroup values = group.findViewById(R.id.option_values);
        for (int i = 0; i < values.getChildCount(); i++)
            if (contains(values.getChildAt(i), name))
                return values.getChildAt(i);
        throw new AssertionError("No option " + name);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The text comes from the app's own toast layout; null means no toast has been shown in
        // this test.
        return toast == null ? null : text(toast.getView(), R.id.toast_message);
    }
}
