package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvafen.app.backend.BackendServer;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** Clicks the list's row the way a tap does: the row's own listener, else the list's. */
    static void clickRow(AbsListView list, String text) {
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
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
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (contains(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The innermost view group under root that shows the text. */
    static View row(View root, String text) {
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (contains(child, text))
                    return child instanceof ViewGroup && row(child, text) instanceof ViewGroup ? row(child, text) : child;
            }
        return root;
    }

    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** From Order Now to the order screen with a fish taco with guacamole at Harbor Street. */
    static MenuOrderFragment orderTaco(MainScreen main) throws Exception {
        main.drawer.onMenuSelected("Order Now");
        Flow.waitFor(() -> StoreFinderTest.locationQuestion(main) != null);
        StoreFinderTest.locationQuestion(main).getDialog().findViewById(R.id.left_button).performClick();
        ChooseOrderLocation chooser = Flow.waitForFragment(main, ChooseOrderLocation.class);
        clickRow(chooser.getView().findViewById(R.id.main_panel_list), "Harbor Street");
        MyMealFragment meal = Flow.waitForFragment(main, MyMealFragment.class);
        Flow.click(meal.getView(), R.id.what_to_eat);
        MenuFragment menu = Flow.waitForFragment(main, MenuFragment.class);
        clickRow(menu.getView().findViewById(R.id.categories_grid), "Tacos");
        MenuItemsFragment items = Flow.waitForFragment(main, MenuItemsFragment.class);
        clickRow(items.getView().findViewById(R.id.main_panel_list), "Fish Taco");
        MenuItemOptionsFragment options = Flow.waitForFragment(main, MenuItemOptionsFragment.class);
        Flow.waitFor(() -> options.item != null);
        android.widget.ListView optionList = options.getView().findViewById(R.id.options_list);
        View extras = optionList.getAdapter().getView(0, null, optionList);
        View guacamole = row(extras, "Guacamole");
        guacamole.findViewById(R.id.touch_area).performClick();
        System.out.println("DEBUG price " + ((TextView) options.getView().findViewById(R.id.price)).getText());
        main.getSubmitButtonRight().performClick();
        meal = Flow.waitForFragment(main, MyMealFragment.class);
        MyMealFragment shown = meal;
        Flow.waitFor(() -> shown.getView().findViewById(R.id.check_out_btn).isEnabled());
        Flow.click(meal.getView(), R.id.check_out_btn);
        Flow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SuggestionDialog") != null);
        SuggestionDialog suggestion = (SuggestionDialog) main.getSupportFragmentManager().findFragmentByTag("SuggestionDialog");
        assertEquals("Would you like to add Horchata to your order?", ((TextView) suggestion.getView().findViewById(R.id.title)).getText().toString());
        Flow.click(suggestion.getView(), R.id.no_button);
        return Flow.waitForFragment(main, MenuOrderFragment.class);
    }

    @Test
    public void declinedThenApprovedCardPayment() throws Exception {
        BackendServer backend = Flow.backend();
        MainScreen main = Flow.loggedIn();
        backend.seed().getJSONArray("users").getJSONObject(0).put("email_verified", 2);
        StoreFinderTest.placeDevice(main, 32.72, -117.16);
        MenuOrderFragment order = orderTaco(main);
        assertEquals("$6.20", ((TextView) order.getView().findViewById(R.id.order_price)).getText().toString());
        payWith(main, order, "4111111111111111", "12", "2031", false);
        Flow.waitFor(() -> "This transaction has been declined.".equals(toast()));
        System.out.println("DEBUG orders " + backend.seed().getJSONArray("orders"));
        backend.approveCharges(true);
        Flow.click(order.getView(), R.id.place_order_btn);
        MenuOrderConfirmationFragment confirmation = Flow.waitForFragment(main, MenuOrderConfirmationFragment.class);
        System.out.println("DEBUG orders " + backend.seed().getJSONArray("orders") + " toast " + toast());
    }

    /** Picks a new card on the card screen and the suggested pickup time, then places the order. */
    static void payWith(MainScreen main, MenuOrderFragment order, String number, String month, String year, boolean save) {
        Flow.click(order.getView(), R.id.payment_method);
        MenuOrderCardPayFragment card = Flow.waitForFragment(main, MenuOrderCardPayFragment.class);
        View form = card.getView();
        form.findViewById(R.id.card_pay_new_card).performClick();
        ((EditText) form.findViewById(R.id.card_pay_number)).setText(number);
        ((EditText) form.findViewById(R.id.card_pay_month)).setText(month);
        ((EditText) form.findViewById(R.id.card_pay_year)).setText(year);
        ((EditText) form.findViewById(R.id.card_pay_cvv)).setText("123");
        ((EditText) form.findViewById(R.id.card_pay_first_name)).setText("Anna");
        ((EditText) form.findViewById(R.id.card_pay_last_name)).setText("Tester");
        ((android.widget.CheckBox) form.findViewById(R.id.card_pay_save_card)).setChecked(save);
        Flow.click(form, R.id.card_pay_done_btn);
        Flow.waitFor(() -> order.isVisible() && order.isCardSelected());
        Flow.click(order.getView(), R.id.order_pickup_time_panel);
        MenuOrderFragment$TimePickerFragment picker = (MenuOrderFragment$TimePickerFragment) main.getSupportFragmentManager().findFragmentByTag("timePicker");
        picker.onTimeSet(null, order.selectedTime.get(java.util.Calendar.HOUR_OF_DAY), order.selectedTime.get(java.util.Calendar.MINUTE));
        Flow.click(order.getView(), R.id.place_order_btn);
    }
}
